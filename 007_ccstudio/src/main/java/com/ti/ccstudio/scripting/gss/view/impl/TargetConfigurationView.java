package com.ti.ccstudio.scripting.gss.view.impl;

import com.ti.ccstudio.debug.launch.CCSLaunch;
import com.ti.ccstudio.scripting.environment.ScriptingException;
import com.ti.ccstudio.scripting.gss.IWorkbenchWindow;
import com.ti.ccstudio.scripting.gss.impl.WorkbenchWindow;
import com.ti.ccstudio.scripting.gss.view.ITargetConfigurationView;
import com.ti.ccstudio.scripting.ui.IDialog;
import com.ti.ccstudio.scripting.ui.UIScripting;
import com.ti.ccstudio.scripting.ui.control.IControl;
import com.ti.ccstudio.scripting.ui.control.ITree;
import com.ti.ccstudio.scripting.ui.control.impl.Tree;
import com.ti.ccstudio.scripting.ui.internal.FileUtils;
import com.ti.ccstudio.scripting.ui.internal.Waiter;
import com.ti.ccstudio.scripting.ui.view.impl.View;
import com.ti.ccstudio.system.setup.ui.views.internal.TargetConfigurationContentProvider;

import java.io.IOException;

import org.eclipse.core.runtime.Path;
import org.eclipse.ui.IViewPart;

/**
 * Implements the <code>ITargetConfigurationView</code> interface
 * 
 */
public class TargetConfigurationView extends View
        implements ITargetConfigurationView {

    /** Pre-defined Target Configuration folder names and default marker. */
    static final String USER_DEFINED_FOLDER = "User Defined"; //$NON-NLS-1$
    /**
     * Folder node names under the tree root; node paths built from them are joined with "/" so
     * neither may contain one.
     */
    static final String PROJECT_FOLDER = "Projects"; //$NON-NLS-1$
    /**
     * Text expected in the label of the default configuration; it is matched with ".*" on both
     * sides, so it may appear anywhere in the label.
     */
    static final String DEFAULT_DOCORATOR = "Default"; //$NON-NLS-1$

    /**
     * Constructor.
     * 
     * @param viewPart IViewPart the view
     */
    public TargetConfigurationView(IViewPart viewPart) {
        // The id string is the view id passed to the base View together with a window wrapping the
        // same view part.
        super(viewPart, "com.ti.ccstudio.system.setup.ui.views.TargetConfigurationView", //$NON-NLS-1$
                new WorkbenchWindow(viewPart));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public IControl getControl() throws ScriptingException {
        UIScripting.log();

        // Only the target configuration view from the setup plug-in exposes a viewer tree; any
        // other view part yields null, and callers that cast the result to ITree will then fail on
        // use.
        if (fViewPart instanceof com.ti.ccstudio.system.setup.ui.views.internal.TargetConfigurationView) {
            return new Tree(((com.ti.ccstudio.system.setup.ui.views.internal.TargetConfigurationView) fViewPart)
                    .getViewer().getTree(), this);
        }

        return null;
    }

    /**
     * Sets the default target configuration to the specified configuration
     * file. User context menu to set it as default.
     * 
     * @param configFile String target configuration file to set as default
     */
    @Override
    public void setDefaultTargetConfig(String configFile)
            throws ScriptingException {
        UIScripting.log();

        // Only this overload refreshes first, so a file just added to the user-defined folder can
        // be found before the node is selected.
        refresh();
        ITree tree = (ITree) getControl();

        // Expecting file name only. Look in the user-defined folder for the
        // specified file
        tree.selectNode(USER_DEFINED_FOLDER + "/" + processPath(configFile), //$NON-NLS-1$
                false);

        /* Set as default using the context menu. */
        getContextMenuAction("Set as Default") //$NON-NLS-1$
                .run();
    }

    /**
     * Sets the default target configuration to the specified configuration
     * file of the specified project. User context menu to set it as default.
     * 
     * @param configFile String the project-relative target configuration file
     *            to set as default
     * @param project String name of the project
     * @precondition project must exist
     */
    @Override
    public void setDefaultTargetConfig(String configFile, String project)
            throws ScriptingException {
        UIScripting.log();

        // No refresh here; the project node is assumed to be present in the tree already.
        ITree tree = (ITree) getControl();

        // Expecting project and the project-relative file name. Look in the
        // projects folder for the specified file
        tree.selectNode(
                PROJECT_FOLDER + "/" + project + "/" //$NON-NLS-1$ //$NON-NLS-2$
                        + processPath(configFile),
                false);

        /* Set as default using the context menu. */
        getContextMenuAction(
                "Set as Default").run(); //$NON-NLS-1$
    }

    /**
     * Launches the default target configuration.
     * 
     * @param waitForCompletion boolean whether wait for the launch to complete
     *            before returning
     */
    @Override
    public void launchDefaultConfig(boolean waitForCompletion)
            throws ScriptingException {
        UIScripting.log();

        // The selected node is whichever label matches the default marker regexp; the context menu
        // action below acts on that selection.
        ITree tree = (ITree) getControl();

        // Select the node indicated as the default
        tree.selectNodeByName("<regexp>" + //$NON-NLS-1$
                ".*" + DEFAULT_DOCORATOR + ".*", false, true); //$NON-NLS-1$ //$NON-NLS-2$

        // The pending count must be raised before the launch runs, or the wait below could see no
        // pending launch and return at once.
        if (waitForCompletion) {
            CCSLaunch.DSPendingInc();
        }

        /* Launch using the context menu. */
        getContextMenuAction(
                "Launch Selected Configuration") //$NON-NLS-1$
                        .run();

        if (waitForCompletion) {
            // The count is lowered only on timeout; on success the launch itself is expected to
            // have cleared it. The exception is rethrown, so a timed-out launch is reported to the
            // caller.
            try {
                Waiter.waitUntilConditionOrTimeout(new Waiter.ICondition() {
                    @Override
                    public boolean check() throws Exception {
                        return !CCSLaunch.hasDSPending();
                    }
                });
            } catch (ScriptingException e) {
                // Undo the increment so a later wait does not block on this abandoned launch.
                CCSLaunch.DSPendingDec();
                throw e;
            }
        }
    }

    /**
     * Deletes target configuration from User Defined folder.
     * 
     * @param configFileName The target configuration file name
     * 
     */
    @Override
    public void deleteTargetConfig(String configFileName)
            throws ScriptingException {
        UIScripting.log();

        // Nodes must be expanded before the path below can be selected.
        ITree tree = (ITree) getControl();

        // Expand Configuration Tree
        tree.expandAll(true);

        // User may leave out the ccxml extension
        tree.selectNode(USER_DEFINED_FOLDER + "/" //$NON-NLS-1$
                + processPath(configFileName), false);
        /* Delete using the context menu. */
        getContextMenuAction("Delete").run(); //$NON-NLS-1$

        /* Get Delete Resources dialog and click OK. */
        IDialog dialog = getWorkbenchWindow()
                .waitUntilDialogOpens("Delete Resources");

        /* Push OK button */
        dialog.pressButton("OK"); //$NON-NLS-1$

        // Wait until dialog closes
        dialog.waitUntilClosed();
    }

    // Builds a node path whose last segment is a regexp matching the quoted
    // file name, optionally followed by ".ccxml" and a default marker.
    private String processPath(String filename) {
        // Only the last "/" splits folder from file; leading folders stay literal path segments.
        // Index 0 (a leading "/") is treated as having no folder.
        int lsolen = filename.lastIndexOf("/");
        if (lsolen > 0 && lsolen < filename.length()) {
            String filePath = filename.substring(0, lsolen + 1);
            String filefinal = filename.substring(lsolen + 1);
            // Example: "a/b.ccxml" becomes "a/<regexp>\Qb.ccxml\E(.ccxml|)(.*Default.*|)", so the
            // name is matched literally, the ".ccxml" suffix may be omitted, and a default marker
            // after it still matches.
            filename = filePath + "<regexp>" + "\\" + "Q" + filefinal + "\\"
                    + "E(.ccxml|)" + "(.*" + DEFAULT_DOCORATOR + ".*|)";
        } else {
            filename = "<regexp>" + "\\" + "Q" + filename + "\\" + "E(.ccxml|)"
                    + "(.*" + DEFAULT_DOCORATOR + ".*|)";
        }
        return filename;
    }

    /**
     * Gets the workbench window.
     * 
     * @return IWorkbenchWindow the workbench window
     */
    @Override
    public IWorkbenchWindow getWorkbenchWindow() {
        return (IWorkbenchWindow) fWorkbenchWindow;
    }

    /**
     * Ensure that the specified file is in the <b>User Defined</b> folder.
     * 
     * @param configfile String the file name to ensure it exists in User
     *            Defined folder
     */
    @Override
    public void ensureFileAvailable(String configfile)
            throws ScriptingException {
        // The path is reduced to its last segment, so only the file name is checked, not its
        // folder.
        UIScripting.log();

        // Strip to file name without path
        String fileName = new Path(configfile).lastSegment();

        /* Click on CCS toolbar refresh button to ensure target config is shown */
        (getToolbarAction("<regexp>.*Refresh.*")).run(); //$NON-NLS-1$

        // Waits for a user-defined node whose text contains the file name literally; the name is
        // quoted with \Q...\E so regexp characters in it match as text.
        ITree tree = (ITree) getControl();

        // Verify that the file exists in the User-Defined folder
        tree.waitUntilNodeHasText(
                USER_DEFINED_FOLDER + "/" + "<regexp>" + ".*\\Q" + fileName //$NON-NLS-1$ //$NON-NLS-2$
                        + "\\E" + ".*",
                0, "<regexp>" + ".*\\Q" + fileName + "\\E" + ".*"); //$NON-NLS-1$ //$NON-NLS-2$
    }

    /**
     * Copy the specified target configuration file to the user-defined folder.
     * 
     * @param configFile String the full file path and name
     */
    @Override
    public void copyFileToUserFolder(String configFile)
            throws ScriptingException {
        // The copy target is the shared target configuration folder from preferences; an existing
        // file of the same name there is handled by FileUtils.copyFile.
        UIScripting.log();
        // Get the target configuration folder from the preferences
        String destFolder = getWorkbenchWindow().getPreferenceService()
                .getSharedTargetConfigurationFolder();

        // Strip to file name without path
        String fileName = new Path(configFile).lastSegment();

        // Establish the path
        String destFile = new Path(destFolder).append(fileName).toOSString();

        try {
            // Copy failures are rethrown through UIScripting as a scripting error, so the refresh
            // and wait below run only after a successful copy.
            FileUtils.copyFile(configFile, destFile);
        } catch (IOException e) {
            UIScripting.throwException(e);
        }

        /* Click on CCS toolbar refresh button to make target config report */
        (getToolbarAction("<regexp>.*Refresh.*")).run(); //$NON-NLS-1$

        ITree tree = (ITree) getControl();

        // Verify that the file exists in the User-Defined folder
        tree.waitUntilNodeHasText(
                USER_DEFINED_FOLDER + "/" + "<regexp>" + ".*\\Q" + fileName //$NON-NLS-1$ //$NON-NLS-2$
                        + "\\E" + ".*",
                0, "<regexp>" + ".*\\Q" + fileName + "\\E" + ".*"); //$NON-NLS-1$ //$NON-NLS-2$
    }

    /**
     * Refresh the target configuration view
     */
    public void refresh() throws ScriptingException {
        UIScripting.log();
        // The request count is raised before the refresh button is pressed so the wait below
        // cannot finish before the refresh is seen.
        TargetConfigurationContentProvider.incRefreshRequest();
        (getToolbarAction("<regexp>.*Refresh.*")).run(); //$NON-NLS-1$
        Waiter.waitUntilConditionOrTimeout(new Waiter.ICondition() {
            /**
             * {@inheritDoc}
             */
            public boolean check() throws Exception {
                return !TargetConfigurationContentProvider
                        .hasPendingRefreshRequest();
            }

            @Override
            public void fail() throws ScriptingException {
                // On timeout, drop this request so later refreshes do not wait on it; the base
                // failure is still raised.
                TargetConfigurationContentProvider.decRefreshRequest();
                super.fail();
            }
        });
    }
}
