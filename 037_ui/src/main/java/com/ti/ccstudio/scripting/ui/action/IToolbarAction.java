package com.ti.ccstudio.scripting.ui.action;

import com.ti.ccstudio.scripting.environment.ScriptingException;

/**
 * <p>
 * Provides a set of functions to determine and execute an action which resides
 * in an toolbar item.
 * </p>
 */
public interface IToolbarAction extends IAction {

	/**
	 * Retrieves menu action from tool bar control's context menu for specified
	 * menu path.
	 * 
	 * @param menuPath
	 *            Specifies menu path to retrieve the action.
	 * 
	 * @return Action on specified menu path or <code>null</code> if action was
	 *         not found.
	 * 
	 * @exception ScriptingException
	 *                If the operation fails.
	 * 
	 * @see IMenuAction
	 */
	public IMenuAction getMenuAction(String menuPath) throws ScriptingException;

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
	 * Waits until the action is checked.
	 * 
	 * @param checked
	 *            If <code>true</code> then waits until the action is checked.
	 *            Otherwise, waits until the action is unchecked.
	 * 
	 * @exception ScriptingException
	 *                If the operation fails.
	 */
	public void waitUntilChecked(boolean checked) throws ScriptingException;
}
