package com.ti.ccstudio.scripting.ui.action;

import com.ti.ccstudio.scripting.environment.ScriptingException;

/**
 * <p>
 * Base class for control actions, executing various actions on a corresponding
 * control.
 * </p>
 */
public interface IAction {
	/**
	 * Executes the action.
	 * 
	 * @exception ScriptingException
	 *                If the operation fails.
	 */
	public void run() throws ScriptingException;

	/**
	 * Retrieves whether the action is enabled.
	 * 
	 * @return true if enabled or false if not enabled.
	 * 
	 * @exception ScriptingException
	 *                If the operation fails.
	 */
	public boolean isEnabled() throws ScriptingException;

	/**
	 * Retrieves whether the action is checked.
	 * 
	 * @return true if checked of false if not checked.
	 * 
	 * @exception ScriptingException
	 *                If the operation fails.
	 */
	public boolean isChecked() throws ScriptingException;
}
