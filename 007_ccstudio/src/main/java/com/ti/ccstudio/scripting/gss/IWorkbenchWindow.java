package com.ti.ccstudio.scripting.gss;

import com.ti.ccstudio.scripting.environment.ScriptingException;
import com.ti.ccstudio.scripting.gss.service.IServiceProvider;
import com.ti.ccstudio.scripting.gss.view.IResourceExplorer;
import com.ti.ccstudio.scripting.ui.IDialog;

/**
 * Interface representation of GSS specific window containing CCS UI.
 */
public interface IWorkbenchWindow extends IServiceProvider,
        com.ti.ccstudio.scripting.ui.IWorkbenchWindow {
    // -----------------
    // MENU ITEM
    // -----------------
    /**
     * Load menu toolbar item.
     * */
    public static final String LOAD_TB = "Load";

    /**
     * Reload menu toolbar item.
     * */
    public static final String RELOAD_PROGRAM_TB = "Reload Program";

    /**
     * Enable OS Aware Debugging item. Target/Advanced Submenu
     * */
    public static final String TARGET_ENABLE_OS_DEBUGGING_MM = "Target/Advanced/Enable OS Debugging";

    /**
     * Debug Active Project menu item in Target menu.
     */
    public static final String TARGET_DEBUG_ACTIVE_PROJECT_MM = "Target/Debug Active Project";

    /**
     * Run to line under menu Run-->Run To Line
     */
    public static final String TARGET_RUN_TO_LINE_MM = "Run/Run to Line";

    /**
     * Go Main menu item in Run menu.
     */
    public static final String TARGET_GO_MAIN_MM = "Run/Go Main";

    /**
     * Restore Dbg state item in Run menu.
     */
    public static final String RESTORE_DEBUG_STATE_MM = "Run/Restore Debug State";

    /**
     * Opens launch configuration manager dialog.
     * 
     * @return A reference to an instance of IDialog which can be used to
     *         determine and set the state of the dialog.
     * @throws ScriptingException
     *             If the invocation of opening is unsuccessful.
     */
    public IDialog openLaunchDialog() throws ScriptingException;

    /**
     * Opens the resource explorer view, if not already open.
     * 
     * @param showSearchBar
     *            Boolean to indicate whether a search bar should be shown on
     *            the view.
     * @return A reference to an instance of IResourceExplorer which can be used
     *         to determine and set the state of the view.
     * @see IResourceExplorer
     * @throws ScriptingException
     *             If the invocation of opening is unsuccessful.
     */
    public IResourceExplorer openResourceExplorer(boolean showSearchBar)
            throws ScriptingException;
}
