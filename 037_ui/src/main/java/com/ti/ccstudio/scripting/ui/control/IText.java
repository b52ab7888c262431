package com.ti.ccstudio.scripting.ui.control;

import com.ti.ccstudio.scripting.environment.ScriptingException;

/**
 * The definition of the text interface.
 *
 */
public interface IText extends IControl
{
    // Font style constants
    public final static int ITALIC = 1 << 1;
    /**
     * BOLD is 1 and ITALIC is 2. They combine by OR, so BOLD | ITALIC is 3, which is the style
     * value that waitUntilCharacterHasStyle accepts for bold italic text.
     */
    public final static int BOLD   = 1 << 0;

    /**
     * Set the new text for the text field.
     *
     * @param text The new text that is to be set for the text field.
     *
     * @throws ScriptingException
     */
    public void setText (String text) throws ScriptingException;

    /**
     * Scrolls the text field to display the requested line at the top.
     *
     * @param line The line that is to be displayed at the top.
     *
     * @throws ScriptingException
     */
    public void setTopIndex (int line) throws ScriptingException;

    /**
     * Get the top line of the text field.
     * This ignores any wrapping that has occurred. For example if
     * there is too much text to show on one line in the visible area
     * and this spills onto other lines (due to the wrapping) this is
     * not considered.
     *
     * @throws ScriptingException
     */
    public int getTopIndex () throws ScriptingException;

    /**
     * Get the line of the caret (the insert cursor shown as a bar between
     * characters. When you type, the typing happens at the caret location).
     *
     * @throws ScriptingException
     */
    public int getCaretLine () throws ScriptingException;

    /**
     * Set the text selection in the text field.
     *
     * @param line The line of the text we want to select.
     * @param column The column of the text we want to start selecting from.
     * @param length The number of characters to select after the starting point.
     *
     * @throws ScriptingException
     */
    public void setSelection (int line, int column, int length) throws ScriptingException;

    /**
     * Get the selected text from the text field.
     *
     * @throws ScriptingException
     */
    public String getSelection () throws ScriptingException;

    /**
     * Get the number of lines in the text field.
     * This is not the number of lines of text visible, rather the total number of lines
     * of text in the entire text field.
     *
     * @throws ScriptingException
     */
    public int getLineCount () throws ScriptingException;

    /**
     * Returns the text of the text field at the specified line.
     *
     * @param lineNum The line we want to get the text from.
     *
     * @throws ScriptingException
     */
    public String getLineText (int lineNum) throws ScriptingException;

    /**
     * Wait until a certain line of text contains a certain text.
     *
     * @param lineNum The line that we are waiting for.
     * @param text The text that is expected to appear in <code>lineNum</code>.
     *
     * @throws ScriptingException
     */
    public void waitUntilLineHasText (int lineNum, String text) throws ScriptingException;

    /**
     * Wait until the text is visible in the range from the start offset to the end offset.
     *
     * @param startOffset
     * @param endOffset
     * @param text  The text to wait for.
     *
     * @throws ScriptingException
     */
    public void waitUntilTextIsInRange (int startOffset, int endOffset, String text) throws ScriptingException;

    /**
     * Wait until the text appears before continuing (uses a default timeout)
     * Throws an exception if the timeout is reached and the text is not present.
     *
     * @param text The text we are expecting to be shown in the text field.
     *
     * @throws ScriptingException
     */
    public int waitUntilTextAppears (String text) throws ScriptingException;

    /**
     * Wait until the text appears before continuing.
     * Throws an exception if the timeout is reached before the other criteria is met.
     *
     * @param text The text we are expecting to be shown in the text field.
     * @param timeout
     *
     * @throws ScriptingException
     */
    public int waitUntilTextAppears (String text, int timeout) throws ScriptingException;

    /**
     * Wait until the number of line equal to the specified number.
     *
     * @param lineCount
     *
     * @throws ScriptingException
     */
    public void waitUntilLineCountEqual (int lineCount) throws ScriptingException;

    /**
     * Wait until the last not-empty line contains a certain text before continuing.
     * Returns the line number of the line containing the expected text.
     * Throws an exception if the timeout is reached.
     *
     * @param text The text we are expecting to be shown in the last line.
     *
     * @throws ScriptingException
     */
    public int waitUntilLastNotEmptyLineHasText (String text) throws ScriptingException;

    /**
     * Wait until the last not-empty line contains a certain text before continuing.
     * Returns the line number of the line that contains the expected text.
     * Throws an exception if the timeout is reached.
     *
     * @param text The text we are expecting to be shown in the last line.
     * @param timeout
     *
     * @throws ScriptingException
     */
    public int waitUntilLastNotEmptyLineHasText (String text, int timeout) throws ScriptingException;

    /**
     * Wait until the character at a specific offset has a specific style.
     * Throws an exception if the timeout is reached.
     *
     * @param offset The offset to the character we're interested in.
     * @param length Number of characters we're interested in.
     * @param style The text style we expect to see: BOLD, ITALIC or BOLD | ITALIC.
     *
     * @throws ScriptingException
     */
    public void waitUntilCharacterHasStyle (int offset, int length, int style) throws ScriptingException;

    /**
     * Wait until the number of lines in the text field
     * are greater than a certain number.
     *
     * @param lineLimit The minimum number of lines in the text
     *                  field we are waiting for.
     *
     * @throws ScriptingException
     */
    public void waitUntilLineCountGreaterThan (int lineLimit) throws ScriptingException;
}
