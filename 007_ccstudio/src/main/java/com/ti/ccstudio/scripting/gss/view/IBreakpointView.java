package com.ti.ccstudio.scripting.gss.view;

import com.ti.ccstudio.scripting.environment.ScriptingException;
import com.ti.ccstudio.scripting.gss.IDebugContext;
import com.ti.ccstudio.scripting.ui.control.ITree;
import com.ti.ccstudio.scripting.ui.view.IView;

/**
 * Scripted access to the Breakpoints view, addressed by its workbench view ID; the string
 * constants below are the visible labels that menu and toolbar lookups match against.
 */
public interface IBreakpointView extends IView
{
	/**
	 * This must equal the ID the workbench registers for the Breakpoints view, or the view cannot
	 * be found or opened.
	 */
	public static final String ID = "org.eclipse.debug.ui.BreakpointView";
	
	/* View Toolbar and Menu item names */
	public static final String NEW_BREAKPOINT_VT = "New Breakpoint (Code Composer Studio)";
	/**
	 * The labels from here on must match the UI text exactly, because they are plain strings with
	 * no "<regexp>" prefix.
	 */
	public static final String REMOVE_VT = "Remove Selected Breakpoints";
	public static final String REMOVE_ALL_VT = "Remove All Breakpoints";
	public static final String GOTO_FILE_VT = "Go to File for Breakpoint";
	public static final String SKIP_ALL_VT = "Skip All Breakpoints";
	
	/* View Context menu item names */
	public static final String PROPERTIES_CM = "Breakpoint Properties...";
	/**
	 * The trailing ellipsis is part of the menu label, so dropping it breaks the match.
	 */
	public static final String IMPORT_CM = "Import Breakpoints...";
	public static final String EXPORT_CM = "Export Breakpoints...";
	public static final String RESOLVE_PATH_CM = "Resolve Path";
	/**
	 * Also matched literally, including the capitalisation and the ellipsis.
	 */
	public static final String ATTACH_DEBUG_CONTEXT_CM = "Attach Breakpoint To Debug Context...";
	public static final String REMOVE_CM = "Remove";
	public static final String REMOVE_ALL_CM = "Remove All";
	public static final String GOTO_FILE_CM = "Go to File";
	public static final String ENABLE_CM = "Enable";
	public static final String DISABLE_CM = "Disable";
	public static final String SELECT_ALL_CM = "Select All";
	
	/* Providers of breakpoints */
	public static final String NEW_BREAKPOINT_VTM = "Breakpoint";
	/**
	 * These provider names are the values accepted by newBreakpoint(type).
	 */
	public static final String NEW_HWBREAKPOINT_VTM = "Hardware Breakpoint";
	public static final String NEW_WATCHPOINT_VTM = "Hardware Watchpoint";
	public static final String NEW_COUNTEVENT_VTM = "Count Event";
	public static final String NEW_CONTEXT_BP_VTM = "Context Breakpoint";
	
	/* Other views and preference menu items */
	public static final String SHOW_FULL_PATHS_VM = "Show Full Paths";
	/**
	 * This menu label has to be kept in step with the product's own wording.
	 */
	public static final String APPLY_FOR_ALL_CONTEXTS_VM = "Apply For All CCS Debug Contexts";
	public static final String SELECT_COLUMNS_VM = "Layout/Select Columns...";
	
	/* Tree selection groups */
	public static final String GROUP_BREAKPOINT = "Breakpoints";
	/**
	 * These group labels are the values accepted by selectGroup(group).
	 */
	public static final String GROUP_BREAKPOINT_TYPE = "Breakpoint Types";
	public static final String GROUP_FILES = "Files";
	public static final String GROUP_PROJECTS = "Projects";
	public static final String GROUP_DEBUG_CONTEXT = "Debug Contexts";

	/**
	 * The breakpoint list is exposed as a tree because items can be nested under the selected
	 * grouping.
	 */
	ITree getControl() throws ScriptingException;

	/**
	 * Create a new breakpoint. This will fail if the active part is not the Disassembly view
	 * or an Editor.
	 * 
	 * @param type a string indicating the type of breakpoint, one of the VTMs of this interface
	 * @throws ScriptingException
	 */
	void newBreakpoint(String type) throws ScriptingException;

	/**
	 * Remove the breakpoint displayed as matching text
	 * 
	 * @param breakpointText
	 * @throws ScriptingException
	 */
	void removeBreakpoint(String breakpointText) throws ScriptingException;

	/**
	 * Remove all breakpoints
	 * 
	 * @throws ScriptingException
	 */
	void removeAllBreakpoints() throws ScriptingException;

	/**
	 * Select a tree sub-group of breakpoints in the list.
	 * 
	 * @param group one of the GROUP strings for this interface
	 * @throws ScriptingException
	 */
	void selectGroup(String group) throws ScriptingException;

	/**
	 * Modify one of a breakpoint's properties. This method requires that the breakpoint's
	 * property page is open. If there is any ambiguity, it will fail.
	 * 
	 * @param breakpointText Select breakpoint based on this Regex
	 * @param property 	Choose property to edit. The property must be present in the
	 * 							Breakpoint Properties Page
	 * @param value 	Set the property to this value
	 * @throws ScriptingException
	 */
	void modifyBreakpointProperty(String breakpointText, String property, String value) throws ScriptingException;
	
	/**
	 * Modify one of a breakpoint's properties. This method requires that the breakpoint's
	 * property page is open. 
	 *
	 * @param itemIndex Index of the item in the tree
	 * @param propertyText  Property to modify
	 * @param value	Value that is to be set
	 * @throws ScriptingException
	 */
	void modifyBreakpointProperty(int itemIndex,String propertyText, String value) throws ScriptingException;

	/**
	 * Set the "Skip All Breakpoints" check-box.
	 * 
	 * @param set new state of the check-box
	 * @throws ScriptingException
	 */
	void setSkipAll(boolean set) throws ScriptingException;

	/**
	 * Set the "Show Full Paths" check-box.
	 * 
	 * @param set new state of the check-box
	 * @throws ScriptingException
	 */
	void setFullPath(boolean set) throws ScriptingException;
	
	/**
	 * Get the breakpoint Install Location information. This method returns a string
	 * containing information about the selected breakpoint. It requires a Debug Context
	 * to be selected so that the information is appropriate for that context. The
	 * regular expression passed in is then used to pull out the specific information
	 * from it that you're looking for.
	 * 
	 * Throws an exception if more or less than one breakpoint is selected.
	 * 
	 * @param context Debug Context the information is taken for
	 * @param breakpointPattern Capture group (content between parentheses) used to extract the
	 * 					install location information of the selected breakpoint. 
	 * 					Eg. "(0x[0-9a-zA-Z]+)"
	 * @return text matching pattern
	 * @throws ScriptingException
	 */
	String getInstallLocationText(IDebugContext context, String breakpointPattern) throws ScriptingException;
}
