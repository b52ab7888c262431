package com.ti.ccstudio.scripting.gss.view;

import com.ti.ccstudio.scripting.environment.ScriptingException;
import com.ti.ccstudio.scripting.ui.action.IRulerBreakpointActions;
import com.ti.ccstudio.scripting.ui.control.IRulerText;
import com.ti.ccstudio.scripting.ui.view.IView;

/**
 * Scripted access to the Disassembly view, which also provides ruler breakpoint actions through
 * IRulerBreakpointActions.
 */
public interface IDisassemblyView extends IView, IRulerBreakpointActions
{
	/* View ID */
	String ID = "org.eclipse.cdt.dsf.debug.ui.disassembly.view";
	
	/* View Menu and Toolbar item names */
	public static final String ACTION_ADDRESS_TEXT_VT = "ComboBoxAction";
	/**
	 * This pattern has no wildcards, so it only matches text equal to "Show Source".
	 */
	public static final String TOGGLE_TO_MIXED_MODE_VT = "<regexp>Show Source";
	public static final String GO_TO_PROGRAM_COUNTER_VT = "<regexp>.*Go to Current Program Counter.*";
	
	/* View Context menu item names */
	public static final String PROPERTIES_CM = "Breakpoint Properties...";
	public static final String TOGGLE_BREAKPOINT_CM = "Toggle Breakpoint";
	/**
	 * The part before "/" names the submenu, and the part after it names the item.
	 */
	public static final String NEW_BREAKPOINT_CM = "Breakpoint (Code Composer Studio)/Breakpoint";
	public static final String NEW_HWBREAKPOINT_CM = "Breakpoint (Code Composer Studio)/Hardware Breakpoint";
	/**
	 * One pattern covers both the Enable and the Disable label, so it still matches after the
	 * breakpoint's state flips.
	 */
	public static final String DISABLE_ENABLE_BREAKPOINT_CM = "<regexp>.*(Enable|Disable).*Breakpoint";
	public static final String CONFIGURE_CM = "Configure...";
	public static final String SELECT_ALL_CM = "Select All";
	public static final String COPY_CM = "Copy";
	/**
	 * Two alternatives are given so that both capitalisations of "to" match.
	 */
	public static final String RUN_TO_LINE_CM = "<regexp>.*Run To Line.*|.*Run to Line.*";
	public static final String MOVE_TO_LINE_CM = "<regexp>.*Move To Line.*";
	public static final String RESUME_AT_LINE_CM = "<regexp>.*Resume At Line.*";
	public static final String DISASSEMBLY_STYLE_CM = "Disassembly Style...";
	public static final String SHOW_ADDRESSES_CM = "Show Addresses";
	public static final String GO_TO_PC_CM = "Go to Program Counter";
	
	/**
	 * The view content is a text control with a ruler, which is where the breakpoint actions act.
	 */
	IRulerText getControl() throws ScriptingException;

	/**
	 * Sets the current memory address text in the view. This also causes mixed
	 * mode to get disabled. This is to address an issue where setting an
	 * address but not disabling mixed mode causes the disassembly window to go
	 * into an infinite spin updating source where none is present. You must
	 * call setMixedMode(true) after calling this method. This method waits
	 * until the address appears.
	 * 
	 * @param text
	 * @throws ScriptingException
	 */
	void setAddress(String text) throws ScriptingException;

	/**
	 * Used to turn mixed mode on or off.
	 * 
	 * @param mixed 'true' for mixed mode, 'false' for disassembly mode
	 * @throws ScriptingException
	 */
	void setMixedMode(boolean mixed) throws ScriptingException;

	/**
	 * Gets the current memory address text in the view's TreeCombo.
	 * 
	 * @return text
	 * @throws ScriptingException
	 */
	String getAddressText() throws ScriptingException;
	
	/**
	 * Sets the current memory address text in the view without waiting for it to appear. This also causes mixed
	 * mode to get disabled. This is to address an issue where setting an
	 * address but not disabling mixed mode causes the disassembly window to go
	 * into an infinite spin updating source where none is present. You must
	 * call setMixedMode(true) after calling this method.
	 * 
	 * @param text
	 * @throws ScriptingException
	 */
	void setAddressWithOutWaiting(String text) throws ScriptingException;

	/**
	 * Select the entire disassembly tree
	 * 
	 * @throws ScriptingException
	 */
	void selectAll() throws ScriptingException;

	/**
	 * Copy the active selection into the clipboard.
	 * 
	 * @return the contents of the clipboard
	 * @throws ScriptingException
	 */
	String copySelectionToClipboard() throws ScriptingException;
	
	/**
	 * The returned value is a line number in the view, comparable with the lineNumber arguments
	 * below.
	 */
	int getCurrentLineOfExecution() throws ScriptingException;
	
	/**
	 * Set the address ruler column to visible, i.e. the column that provides
	 * addresses for assembly lines
	 * 
	 * @param on
	 * @throws ScriptingException
	 */
	void setAddressColumnVisible(boolean on) throws ScriptingException;
	
	/**
	 * This method navigates the disassembly view to show the address remembered
	 * as the Program Counter. This is a persistent value reported by the debugger
	 * regardless of what the user does to the view.
	 * 
	 * @throws ScriptingException
	 */
	void goToPCLocation() throws ScriptingException;
	
	/**
	 * Set the "Run To Line" command at a specified line. By default it will use the 
	 * given context
	 * 
	 * @param lineNumber line number to run to
	 * @param priority
	 * @throws ScriptingException
	 */
	void runToLine(int lineNumber, final boolean priority) throws ScriptingException;
	
	/**
	 * Set the "Move To Line" command at a specified line.
	 * 
	 * @param lineNumber line number to move to
	 * @throws ScriptingException
	 */
	void moveToLine(int lineNumber) throws ScriptingException;
	
	/**
	 * Set the "Resume At Line" command at a specified line.
	 * 
	 * @param lineNumber line number to resume at
	 * @throws ScriptingException
	 */
	void resumeAtLine(int lineNumber) throws ScriptingException;
	
	/**
	 * Get entire line from TreeCombo
	 * 
	 * @param lineNumber which line to get
	 * @return Requested line
	 * @throws ScriptingException
	 */
	String getFullLine(int lineNumber) throws ScriptingException;
	
	/**
	 * Get address
	 * 
	 * @param lineNumber
	 * @return the Address of the line
	 * @throws ScriptingException
	 */
	String getAddressOnLine(int lineNumber) throws ScriptingException;
	
	/**
	 * This method returns the first line number where specified text appears.
	 * 
	 * @param text Text to find
	 * @return line number:number of line or -1 if not found
	 * @throws ScriptingException
	 */
	int getLineNumber(String text) throws ScriptingException;
	
	/**
	 * Get the number of lines in the disassembly view
	 * 
	 * @return lineCount:Number of lines in the disassembly view
	 * @throws ScriptingException
	 */
	int getLineCount() throws ScriptingException;
	
	/**
	 * Gets notified when specific text appears in the statusbar.
	 * @param text
	 * @throws ScriptingException
	 */
	void waitUntilTextAppears(String text) throws ScriptingException;
	
	/**
	 * Gets notified when specific text appears in specific location.
	 * @param lineNumber
	 * @param text
	 * @throws ScriptingException
	 */
	void waitUntilLineHasText(int lineNumber, String text) throws ScriptingException;
}
