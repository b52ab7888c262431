/*
 * Source-editor contract: it narrows getControl to a ruler text control, adds ruler breakpoint
 * actions and defines the context-menu labels that scripts pass as menu paths.
 */
package com.ti.ccstudio.scripting.ui.view;

import com.ti.ccstudio.scripting.environment.ScriptingException;
import com.ti.ccstudio.scripting.ui.action.IRulerBreakpointActions;
import com.ti.ccstudio.scripting.ui.control.IRulerText;

/**
 * Interface for all source code editors
 */
public interface ISourceEditor extends IEditor, IRulerBreakpointActions {

	public static final String NEW_BREAKPOINT_MAIN_CM = "Breakpoint (Code Composer Studio)";
	
	/**
	 * Sub-menu paths join the parent label and the item with '/', so NEW_BREAKPOINT_CM is
	 * NEW_BREAKPOINT_MAIN_CM followed by "/Breakpoint".
	 */
	public static final String NEW_BREAKPOINT_CM = NEW_BREAKPOINT_MAIN_CM + "/" + "Breakpoint"; 
	public static final String NEW_HWBREAKPOINT_CM = NEW_BREAKPOINT_MAIN_CM + "/" + "Hardware Breakpoint"; 
	public static final String NEW_WATCHPOINT = NEW_BREAKPOINT_MAIN_CM + "/" + "Watchpoint"; 
	public static final String NEW_WATCHPOINT_READ_ACCESS_CM = NEW_BREAKPOINT_MAIN_CM + "/" + "Watchpoint with Read Access";
	public static final String NEW_WATCHPOINT_WRITE_ACCESS_CM = NEW_BREAKPOINT_MAIN_CM + "/" + "Watchpoint with Write Access";
	public static final String BREAKPOINT_PROPERTIES_CM = "Breakpoint Properties...";
	

	public static final String TOGGLE_BREAKPOINT_CM = "Toggle Breakpoint";
	public static final String DISABLE_BREAKPOINT_CM = "Disable Breakpoint";
	public static final String ENABLE_BREAKPOINT_CM = "Enable Breakpoint";

	
	
	/**
	 * After the "<regexp>" prefix comes a regular expression that matches labels containing Enable
	 * or Disable followed by Breakpoint.
	 */
	public static final String DISABLE_ENABLE_BREAKPOINT_CM = "<regexp>.*(Enable|Disable).*Breakpoint";
	public static final String LOCATE_SOURCE_FILE_BTN = "Locate File...";
	

	/**
	 * Overrides IEditor.getControl with the narrower IRulerText return type.
	 */
	public IRulerText getControl() throws ScriptingException;
	
}
