package com.ti.ccstudio.scripting.ui.action;

import com.ti.ccstudio.scripting.environment.ScriptingException;

/**
 * <p>
 * Provides a set of functions to determine and execute an action which resides
 * in an menu item.
 * </p>
 */
public interface IMenuAction extends IAction {

	/**
	 * Waits until the action is enabled or disabled.
	 * 
	 * @param enable
	 *            If <code>true</code> then waits until the action is enabled.
	 *            Otherwise, waits until the action is disabled.
	 * 
	 * @exception ScriptingException
	 *                If the operation fails.
	 */
	public void waitUntilEnabled(boolean enable) throws ScriptingException;

	/**
	 * Waits until the action is checked or unchecked.
	 * 
	 * @param check
	 *            If <code>true</code> then waits until the action is checked.
	 *            Otherwise, waits until the action is unchecked.
	 * 
	 * @exception ScriptingException
	 *                If the operation fails.
	 */
	public void waitUntilChecked(boolean check) throws ScriptingException;

}
