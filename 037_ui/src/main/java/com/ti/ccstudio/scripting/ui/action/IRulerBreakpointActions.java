package com.ti.ccstudio.scripting.ui.action;

import com.ti.ccstudio.scripting.environment.ScriptingException;

/**
 * <p>
 * Provides a set of functions to execute breakpoint related action which reside
 * in source viewer's ruler vertical ruler.
 * </p>
 */
public interface IRulerBreakpointActions {

	/**
	 * Toggles a software breakpoint on a specific line.
	 * 
	 * @param line
	 *            Specified line number.
	 * 
	 * @exception ScriptingException
	 *                If the operation fails.
	 * 
	 * @see IRulerContextMenuAction
	 */
	public void toggleSoftwareBreakpoint(int line) throws ScriptingException;

	/**
	 * Toggles a hardware breakpoint on a specific line.
	 * 
	 * @param line
	 *            Specified line number.
	 * 
	 * @exception ScriptingException
	 *                If the operation fails.
	 * 
	 * @see IRulerContextMenuAction
	 */
	public void toggleHardwareBreakpoint(int line) throws ScriptingException;

	/**
	 * Enables/disables a breakpoint on a specific line.
	 * 
	 * @param line
	 *            Specified line number.
	 * @param enabled
	 *            If <code>true</code> then breakpoint will set to enabled,
	 *            otherwise breakpoint will set to disabled.
	 * 
	 * @exception ScriptingException
	 *                If the operation fails.
	 * 
	 * @see IRulerContextMenuAction
	 */
	public void enableBreakpoint(int line, boolean enabled)
			throws ScriptingException;

	/**
	 * Toggles a breakpoint on a specific line.
	 * 
	 * @param line
	 *            Specified line number.
	 * 
	 * @exception ScriptingException
	 *                If the operation fails.
	 * 
	 * @see IRulerContextMenuAction
	 */
	public void toggleBreakpoint(int line) throws ScriptingException;
}
