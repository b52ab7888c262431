package com.ti.ccstudio.scripting.ui.action;

import com.ti.ccstudio.scripting.environment.ScriptingException;

/**
 * <p>
 * Provides a set of functions to determine and execute an action which resides
 * in an text box.
 * </p>
 */
public interface IToolbarTextAction extends IToolbarAction {

	/**
	 * Sets the text to control's text box.
	 * 
	 * @param value
	 *            Specifies value to set to the text box.
	 * 
	 * @exception ScriptingException
	 *                If the operation fails.
	 */
	public void setText(String value) throws ScriptingException;

	/**
	 * Gets the text from control's text box.
	 * 
	 * @return Control's text box value.
	 * 
	 * @exception ScriptingException
	 *                If the operation fails.
	 */
	public String getText() throws ScriptingException;
}
