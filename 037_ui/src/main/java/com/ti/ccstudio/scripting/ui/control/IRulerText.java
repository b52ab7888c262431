package com.ti.ccstudio.scripting.ui.control;

import com.ti.ccstudio.scripting.environment.ScriptingException;
import com.ti.ccstudio.scripting.ui.action.IMenuAction;

/**
 * The definition of the RulerText interface.
 *
 */
public interface IRulerText extends IText
{
    // Flag bit constants for breakpoints
    public final static Integer bp_enabled_bit             = (1 <<  0);
    /**
     * Each flag is a distinct power of two, so one int can carry several flags at once. Test a
     * value from getBreakpointRulerTextType with a bitwise AND against these constants. For
     * example, 3 (1 | 2) means both the enabled and hardware bits are set.
     */
    public final static Integer bp_hardware_bit            = (1 <<  1);
    public final static Integer bp_intrusive_bit           = (1 <<  2);
    public final static Integer bp_counter_bit             = (1 <<  3);
    public final static Integer bp_watchpoint_bit          = (1 <<  4);
    /**
     * The read and write watchpoint bits are separate from bp_watchpoint_bit. A value can combine
     * them, for example 16 | 32 | 64 = 112.
     */
    public final static Integer bp_watchpoint_read_bit     = (1 <<  5);
    public final static Integer bp_watchpoint_write_bit    = (1 <<  6);
    public final static Integer bp_nonDefaultAction_bit    = (1 <<  7);
    public final static Integer bp_condition_bit           = (1 <<  8);
    /**
     * Bits 9 through 20 are not assigned here. This constant starts a new group at 1 << 21 =
     * 2097152.
     */
    public final static Integer bp_hit_bit                 = (1 << 21);
    public final static Integer bp_triggered_bit           = (1 << 22);
    /**
     * 1 << 30 = 1073741824 is the highest bit that stays positive in a 32-bit int, because 1 << 31
     * would be negative. The constants are boxed Integer, so they unbox when used in int
     * arithmetic.
     */
    public final static Integer bp_any_breakpoint_bit      = (1 << 30);

    /**
     * Get the context menu item for the ruler text at the specified position in the ruler.
     * 
     * @param position The position of text for which we want a context menu item.
     * @param menuItem The name of the menu item we want to get.
     * 
     * @return The IMenuAction control representing the context menu item.
     * 
     * @throws ScriptingException 
     */
    public IMenuAction getRulerContextMenuAction (int position, String menuItem) throws ScriptingException;

    /**
     * Get the text that is in the ruler at the specified position.
     * 
     * @param position The position for which we want the ruler's text
     * 
     * @return A String array containing the text the user requested.
     * 
     * @throws ScriptingException 
     */
    public String[] getRulerText (int position) throws ScriptingException;

    /**
     * Waits until the ruler text at the specified position contains a certain text
     * before continuing.
     * 
     * @param position The position for which we want the ruler's text.
     * @param text The text to wait for in the ruler at the specified position.
     * 
     * @throws ScriptingException 
     */
    public void waitUntilRulerHasText (int position, String text) throws ScriptingException;

    /**
     * Waits until the there is a certain number of ruler texts before continuing.
     * 
     * @param position The position of the text in the ruler.
     * @param textCount The number of text we are waiting for.
     * 
     * @throws ScriptingException 
     */
    public void waitUntilRulerTextCountEquals (int position, int textCount) throws ScriptingException;

    /**
     * Get the type of breakpoint at the specified ruler position.
     * Each value in the returned array is the type of the text
     * at that position, and can be compared with the \c bp_* constants
     * using simple bitwise AND operator (&.)
     * 
     * @param lineNum The line number we want the breakpoint present at.
     * 
     * @return An int array containing the breakpoint type
     *         at the specified position.
     * 
     * @throws ScriptingException 
     */
    public int[] getBreakpointRulerTextType (int lineNum) throws ScriptingException;

    /**
     * Wait until the ruler at the specified line position
     * has a particular type of breakpoint (passed, enabled, etc).
     * 
     * @param lineNum
     * 
     * @param type The breakpoint type we are waiting for.
     * 
     * @throws ScriptingException 
     * @see #getBreakpointRulerTextType
     */
    public void waitUntilBreakpointRulerTextHasType (int lineNum, int type) throws ScriptingException;

    /**
     * Wait until the breakpoint ruler text does not have the specified
     * type of breakpoint.
     * 
     * @param lineNum The line number we would like to operate on.
     * 
     * @param noType The type of breakpoint we do not want.
     * 
     * @throws ScriptingException 
     * @see #getBreakpointRulerTextType
     */
    public void waitUntilBreakpointRulerTextDoesNotHaveType (int lineNum, int noType) throws ScriptingException;

    /**
     * Replace the text at the specified position with something else.
     * 
     * @param line The line number of the character we want to replace.
     * @param column The column number in the line of the character we want to replace.
     * @param count The number of characters we wish to replace.
     * @param text The text we want to replace that characters with.
     * 
     * @throws ScriptingException 
     */
    public void replaceText (int line, int column, int count, String text) throws ScriptingException;
}
