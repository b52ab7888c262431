package com.ti.ccstudio.scripting.ui;

import com.ti.ccstudio.scripting.environment.ScriptingException;
import com.ti.ccstudio.scripting.ui.action.IMenuAction;
import com.ti.ccstudio.scripting.ui.action.IToolbarAction;
import com.ti.ccstudio.scripting.ui.service.IService;
import com.ti.ccstudio.scripting.ui.view.IEditor;
import com.ti.ccstudio.scripting.ui.view.IView;

/**
 * Interface for interacting with a platform specific workbench window. 
 */
public interface IWorkbenchWindow extends IActivatable {
	
	/**
	 * Search toolbar defined in the platform-specific {@link ScriptingPlugin}.
	*/
	public static final String SEARCH_TB = "Search";	
	
	/**
	 * Open File menu item defined in the platform-specific {@link ScriptingPlugin}.
	 */
	public static final String FILE_OPEN_MM = "File/Open File...";
	/**
	 * Menu item to create a new project.
	 */
	public static final String FILE_NEW_PROJECT_MM = "File/New/Project...";
	/**
	 * Macro to create new managed build project.
	 */
	public static final String FILE_NEW_MANAGED_BUILD_PROJ_MM = "File/New/CCS Project";
	/**
	 * Macro to create new CCS project.
	 */
	public static final String FILE_NEW_CCS_PROJ_MM = "File/New/CCS Project";
	/**
	 * Macro to create new target configuration file.
	 */
	public static final String FILE_NEW_TARGET_CONFIG_MM = "File/New/Target Configuration File";
	/**
	 * Open Other menu item defined in the platform-specific {@link ScriptingPlugin}.
	 */
	public static final String FILE_NEW_OTHER_MM = "File/New/Other...";
	/**
	 * Open Import menu item defined in the platform-specific {@link ScriptingPlugin}.
	 */
	public static final String FILE_IMPORT_MM = "File/Import...";
	/**
	 * Save menu item defined in the platform-specific {@link ScriptingPlugin}.
	 */
	public static final String FILE_SAVE_MM = "File/Save";
	/**
	 * Cut menu item defined in the platform-specific {@link ScriptingPlugin}.
	 */
	public static final String EDIT_CUT_MM = "Edit/Cut";
	/**
	 * Copy menu item defined in the platform-specific {@link ScriptingPlugin}.
	 */
	public static final String EDIT_COPY_MM = "Edit/Copy";
	/**
	 * Paste menu item defined in the platform-specific {@link ScriptingPlugin}.
	 */
	public static final String EDIT_PASTE_MM = "Edit/Paste";
	/**
	 * Delete menu item defined in the platform-specific {@link ScriptingPlugin}.
	 */
	public static final String EDIT_DELETE_MM = "Edit/Delete";
	/**
	 * Find/Replace menu item in Edit menu of main menu defined in the platform-specific {@link ScriptingPlugin}.
	 */
	public static final String EDIT_FIND_REPLACE_MM = "Edit/Find"+CommonConstants.FS+"Replace...";
	/**
	 * GoTo Back menu item defined in the platform-specific {@link ScriptingPlugin}.
	 */
	public static final String NAVIGATE_GOTO_BACK_MM = "Navigate/Go To/Back";
	/**
	 * Build Automatically menu item defined in the platform-specific {@link ScriptingPlugin}.
	 */
	public static final String PROJECT_BUILDAUTOMATICALLY_MM = "Project/Build Automatically";	
	/**
	 * Terminate menu item defined in the platform-specific {@link ScriptingPlugin}.
	 */
	public static final String RUN_TERMINATE_MM = "Run/Terminate";
	/**
	 * Debug configurations menu item defined in the platform-specific {@link ScriptingPlugin}.
	 */
	public static final String RUN_DEBUG_CONFIGURATIONS_MM = "Run/Debug Configurations...";
	/**
	 * Debug menu item defined in the platform-specific {@link ScriptingPlugin}.
	 */
	public static final String RUN_DEBUG_MM = "Run/Debug";
	/**
	 * Menu item to connect the debugger to the target.
	 */
	public static final String RUN_CONNECT_TARGET_MM = "Run/Connect Target";
	/**
	 * Macro for automatically finding the project and program to reload.
	 */
	public static final String RUN_RELOAD_PROGRAM_MM = "Run/Load/Reload Program";
	/**
	 * Macro for automatically finding the project and program to load.
	 */
	public static final String RUN_LOAD_PROGRAM_MM = "Run/Load/Load Program...";
	/**
	 * Macro for loading a program's symbols. Only symbols will be loaded; the 
	 * rest of the program will be left alone.
	 */
	public static final String RUN_LOAD_SYMBOLS_MM = "Run/Load/Load Symbols...";
	/**
	 * Macro for add a program's symbols. Only symbols will be added; the 
	 * rest of the program will be left alone.
	 */
	public static final String RUN_ADD_SYMBOLS_MM = "Run/Load/Add Symbols...";
	/**
	 * Macro for removing all program symbols.
	 */
	public static final String RUN_REMOVE_ALL_SYMBOLS_MM = "Run/Load/Remove All Symbols";
	/**
	 * Suspend menu ("Suspend", not "Halt") item in order to halt the processor.
	 */
	public static final String RUN_HALT_MM = "Run/Suspend";	
	/**
	 * Search menu item in Search menu of main menu defined in the platform-specific {@link ScriptingPlugin}.
	 */
	public static final String SEARCH_SEARCH_MM = "Search/Search...";
	/**
	 * Debug History item defined in the platform-specific {@link ScriptingPlugin}.
	 */
	public static final String TARGET_DEBUG_HISTORY_MM = "Target/Debug History";	
	/**
	 * Preference menu item defined in the platform-specific {@link ScriptingPlugin}.
	 */
	public static final String WINDOW_PREFERENCES_MM = "Window/Preferences";
	/**
	 * New Window menu item defined in the platform-specific {@link ScriptingPlugin}.
	 */
	public static final String WINDOW_NEWWINDOW_MM = "Window/New Window";
	/**
	 * Reset Perspective menu item defined in the platform-specific {@link ScriptingPlugin}.
	 */
	public static final String WINDOW_RESETPERSPECTIVE_MM = "Window/Reset Perspective...";
	
	/**
 	 * Maximize or un-maximize the window.
	 *
	 * @param enabled True to maximize, else un-maximize the window.
 	 *
	 * @throws ScriptingException
	 */
	public void maximize(boolean enabled) throws ScriptingException;

	/**
	 * Restore the window size if minimize or maximize
	 * @throws ScriptingException
	 */
	public void restoreSize() throws ScriptingException;

	/**
	 * Close this window.
 	 * @throws ScriptingException
	 */
	public void close() throws ScriptingException;

	/**
 	 * Close all editors in this window.
	 * @throws ScriptingException
 	 */
	public void closeAllEditor() throws ScriptingException;

	/**
 	 * Close the editor with the given name.
	 *
	 * @param name Name of the editor.
	 * @param save True to save the editor.
 	 *
	 * @throws ScriptingException
 	 */
	public void closeEditor(String name, boolean save) throws ScriptingException;

	/**
	 * Get the open editor with the given name.
	 *
	 * @param name Name of the editor.
	 * @return IEditor interface
	 * @throws ScriptingException
	 */
	public IEditor findOpenEditor(String name) throws ScriptingException;

	/**
	 * Open a new window.
	 * @return IWorkbenchWindow interface
	 * @throws ScriptingException
	 */
	public IWorkbenchWindow openNew() throws ScriptingException;

	/**
	 * Opens a view part or brings it to front if already opened.
	 *
	 * @param viewId Platform specific view id. eg: "org.eclipse.ui.navigator.ProjectExplorer".
	 * @return instance of a concrete implementation of {@link IView}.
	 * @throws ScriptingException
	 */
	public IView openView(String viewId) throws ScriptingException;

	/**
	 * Opens a view part or brings it to front if already opened.
	 *
	 * @param viewId Platform specific view id. eg: "org.eclipse.ui.navigator.ProjectExplorer".
	 * @param secondaryId Platform specific secondary id. Used for multiple instances of a view part. eg: "org.eclipse.tee.memory.view.View"
	 * @param mode Open mode for a view part.
	 * @return instance of a concrete implementation of {@link IView}.
	 * @throws ScriptingException
	 */
	public IView openView(String viewId, String secondaryId, int mode) throws ScriptingException;

	/**
	 * Open an editor; 
	 *
	 * @param path Workspace path of the file to open.
	 * @param alwaysOpen  true causes the editor window to open, and raise it to the top.
	 *             false causes the editor to be raised to top only if window is already open.
	 * If false is passed, but the window isn't already open, then this method returns null.
	 * @return instance of a concrete implementation of {@link IEditor}.
	 * @throws ScriptingException
	 */
	public IEditor openEditor(String path, boolean alwaysOpen) throws ScriptingException;

	/**
	 * Finds and returns the toolbar action with the specified name.
	 * @param toolbarPath The text of the toolbar action. 
	 * 
	 * @return IToolbarAction 
	 * @throws ScriptingException if action not found.
	 */
	public IToolbarAction getToolbarAction(String toolbarPath) throws ScriptingException;
	/**
	 * Finds and returns the menu item with the specified path.
	 * @param menuPath The path of the menu item using the character defined by MENU_PATH_SEPARATOR as a separator character. 
	 * Example POSIX path for Project > Clean... is "Project/Clean..." 
	 * 
	 * @return IMenuAction 
	 * @throws ScriptingException if action not found.
	 */	
	public IMenuAction getMenuAction(String menuPath) throws ScriptingException;

	/**
	 * Wait until the first dialog opens.
	 * @return The concrete representation of the dialog.
	 * @throws ScriptingException Exception caused while waiting.
	 */
	public IDialog waitUntilDialogOpens() throws ScriptingException;
	
	
	/**
	 * Wait until a dialog with the specified title opens.
	 * @param text Title of the dialog to wait for.
	 * @return The concrete representation of the dialog.
	 * @throws ScriptingException Exception caused while waiting.
	 */
	public IDialog waitUntilDialogOpens(final String text) throws ScriptingException;
	
	/**
	 * Wait until a dialog with the specified title or text is opened. 
	 * @param text Title or text of the dialog to wait for.
	 * @param checkText Check title if false. Check text if true.
	 * @return The concrete representation of the dialog.
	 * @throws ScriptingException Exception caused while waiting.
	 */
	public IDialog waitUntilDialogOpens(final String text, boolean checkText) throws ScriptingException;

	/**
	 * Wait until a shell with the specified title is opened. 
	 * @param text Title or text of the dialog to wait for.
	 * @return The concrete representation of the shell.
	 * @throws ScriptingException Exception caused while waiting.
	 */
	public IDialog waitUntilShellOpens(final String text) throws ScriptingException;

	/**
	 * Get the dialog that is currently topmost. 
	 * @return The concrete representation of the shell.
	 * @throws ScriptingException Exception caused while waiting.
	 */
	public IDialog getTopMostDialog() throws ScriptingException;
	
	/**
	 * Wait until an editor is opened.
	 * @param name Name of the editor to wait for.
	 * @return IEditor An abstract representation of the editor.
	 * @throws ScriptingException Exception caused while opening the editor.
	 */
	public IEditor waitUntilEditorOpens(final String name) throws ScriptingException;
	
	/**
	 * Wait until a view is opened.
	 * @param name Name of the view to wait for.
	 * @return IView An abstract representation of the view.
	 * @throws ScriptingException Exception caused while opening the view.
	 */
	public IView waitUntilViewOpens(final String name) throws ScriptingException;	
	
	/**
	 * Wait until a window is opened.
	 * @return IWorkbenchWindow 
	 * @throws ScriptingException Exception caused while waiting.
	 */
	public IWorkbenchWindow waitUntilWindowOpens() throws ScriptingException;
	
	
	/**
	 * Finds and open views with the specified id. 
	 * @param viewId view id
	 * @return An array of all opened Views including a newly opened one.
	 * @throws ScriptingException Exception caused while opening the view.
	 */	
	public IView[] findOpenedView(String viewId) throws ScriptingException;
	
	/**
	 * Create a new auto button clicker. 
	 * The auto button clickers allow you to define which dialogs and buttons to click automatically.
	 */
	public IDialogBtnAutoClicker createBtnAutoClicker() throws ScriptingException;

	/**
	 * Notify listeners that the specified file was opened.
	 * @param name Full path of the the opened file.
	 */
	void openFile(String name) throws ScriptingException;

	/**
	 * Non-blocking call to open a service registered with this window.
	 * The caller is responsible to close the service once finished with it.
	 * Use {@link IService#close()} to close the service.
	 * @param serviceName Name of the service to open.
	 * @return IService instance of a concrete service.
	 */
	public IService getService(String serviceName) throws ScriptingException;

	/**
	 * Wait until the perspective with the specified id is activated.
	 * @param perspectiveId Id of the perspective to wait for.
	 */
	public void waitUntilPerspectiveActivated(String perspectiveId)
			throws ScriptingException;

}
