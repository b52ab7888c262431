package com.ti.ccstudio.scripting.gss.view;

import com.ti.ccstudio.scripting.environment.ScriptingException;
import com.ti.ccstudio.scripting.ui.control.ITree;
import com.ti.ccstudio.scripting.ui.view.IView;

/**
 * Scripted access to the Outline view, used for toggling method breakpoints.
 */
public interface IOutlineView extends IView
{
	/**
	 * This must equal the workbench ID of the Outline view.
	 */
	String ID = "org.eclipse.ui.views.ContentOutline";

	/* View Context menu item names */
	public static final String TOGGLE_BREAKPOINT_CM = "Toggle Breakpoint";
	/**
	 * The part before "/" names the submenu holding the breakpoint kinds.
	 */
	public static final String NEW_BREAKPOINT_CM = "Breakpoint (Code Composer Studio)/Breakpoint";
	public static final String NEW_HWBREAKPOINT_CM = "Breakpoint (Code Composer Studio)/Hardware Breakpoint";
	
	/**
	 * The outline entries are exposed as a tree.
	 */
	ITree getControl() throws ScriptingException;

	/**
	 * Toggles software breakpoint on provided method (if possible).
	 * 
	 * @param method Method on which breakpoint is to be toggled
	 * @throws ScriptingException
	 * @pre Call made to this method must generate a valid string for a method.
	 * 	Ex. "<regexp>.*_main.*" 
	 */
	void toggleSoftwareMethodBreakpoint(String method) throws ScriptingException;

	/**
	 * Toggles 'hardware' breakpoint on provided method (if possible).
	 * 
	 * @param method Method on which breakpoint is to be toggled
	 * @throws ScriptingException
	 * @pre Call made to this method must generate a valid string for a method.
	 * 	Ex. "<regexp>.*_main.*" 
	 */
	void toggleHardwareMethodBreakpoint(String method) throws ScriptingException;
	
	/**
	 * Toggles a breakpoint on provided method (if possible).
	 * 
	 * @param pattern Method on which breakpoint is to be toggled
	 * @throws ScriptingException
	 * @pre Call made to this method must generate a valid string for a method.
	 * 	Ex. "<regexp>.*_main.*" 
	 */
	void toggleMethodBreakpoint(String pattern) throws ScriptingException;
}
