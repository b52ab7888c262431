package com.ti.ccstudio.ui.views.actions;

import com.ti.ccstudio.ui.CCStudioUIPlugin;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * Action that shows a view by primary and secondary id in a workbench page and keeps the opened
 * part for later lookup.
 */
public class OpenViewAction extends Action {

    public static enum FailureNotifyPolicy {
        SILENT,
        LOG,
        DIALOG
    }

    protected IWorkbenchWindow window;
    protected int activationMode = IWorkbenchPage.VIEW_ACTIVATE;
    /**
     * Defaults to SILENT, so a failed showView is dropped unless a caller picks LOG or DIALOG.
     */
    protected FailureNotifyPolicy failureNotifyPolicy = FailureNotifyPolicy.SILENT;
    protected int failureSeverity = IStatus.ERROR;
    protected String viewId, secondaryId;
    protected IViewPart viewPart;

    // /////////////////////////////////////////////////////
    // Public APIs
    // /////////////////////////////////////////////////////

    /**
     * Set workbench Window
     *
     * @param wbw
     *            IWorkbenchWindow
     */
    public void setWorkbenchWindow(IWorkbenchWindow wbw) {
        window = wbw;
    }

    /**
     * Get workbench Window
     *
     * @return IWorkbenchWindow
     */
    public IWorkbenchWindow getWorkbenchWindow() {
        return window;
    }

    /**
     * Get active workbench Window
     *
     * @return IWorkbenchWindow
     */
    public final IWorkbenchWindow getActiveWorkbenchWindow() {
        // Any exception from reaching the workbench, such as one not yet created, is turned into
        // null so callers only test for null.
        try {
            IWorkbench wb = PlatformUI.getWorkbench();
            if (wb == null) {
                return null;
            }
            return wb.getActiveWorkbenchWindow();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Set View ID
     *
     * @param primaryViewId
     *            primary string
     *
     * @param secondaryViewId
     *            secondary string
     */
    public void setViewId(String primaryViewId, String secondaryViewId) {
        viewId = primaryViewId;
        secondaryId = secondaryViewId;
    }

    /**
     * Get View ID
     *
     * @return String
     */
    public final String getViewPrimaryId() {
        return viewId;
    }

    /**
     * Get secondary ID
     *
     * @return String
     */
    public final String getViewSecondaryId() {
        return secondaryId;
    }

    /**
     * Set activation mode
     *
     * @param mode
     *            int
     */
    public void setActivationMode(int mode) {
        activationMode = mode;
    }

    /**
     * Get activation mode
     *
     * @return int
     */
    public final int getActivationMode() {
        return activationMode;
    }

    /**
     * Set failure notify policy
     *
     * @param notify
     *            FailureNotifyPolicy
     */
    public void setFailurePolicy(FailureNotifyPolicy notify) {
        failureNotifyPolicy = notify;
    }

    /**
     * Set failure severity
     *
     * @param severity
     *            int
     */
    public void setFailureSeverity(int severity) {
        failureSeverity = severity;
    }

    /*
     * (non-Javadoc)
     *
     * @see org.eclipse.jface.action.Action#run()
     */
    @Override
    public void run() {
        // Without a primary id there is nothing to show, so the action does nothing and leaves
        // viewPart as it was.
        if (viewId == null || viewId.length() == 0) {
            return;
        }

        if (!PlatformUI.isWorkbenchRunning()) {
            return;
        }

        // Find the active window
        IWorkbenchWindow window = getWorkbenchWindow();
        if (window == null) {
            window = getActiveWorkbenchWindow();
            if (window == null) {
                return;
            }
        }

        // Get access to the active page
        IWorkbenchPage page = window.getActivePage();
        if (page == null) {
            return;
        }

        // Show the view ID.
        try {
            // viewPart is overwritten on every successful run, so it always refers to the latest
            // shown view.
            viewPart =
                    page.showView(getViewPrimaryId(), getViewSecondaryId(),
                            getActivationMode());
        } catch (CoreException e) {
            // Cleared on failure so getOpenedViewPart never returns a part from an earlier run.
            viewPart = null;
            handleError(e);
        }
    }

    // /////////////////////////////////////////////////////
    // Protected/Private
    // /////////////////////////////////////////////////////
    final void handleError(CoreException e) {
        if (failureNotifyPolicy == FailureNotifyPolicy.SILENT) {
            return;
        }

        // Keeps the plug-in id and code of the original status but uses the configured severity,
        // e.g. ERROR lowered to WARNING.
        IStatus status =
                new Status(failureSeverity, e.getStatus().getPlugin(), e
                        .getStatus().getCode(), e.getMessage(), e);

        if (failureNotifyPolicy == FailureNotifyPolicy.LOG) {
            CCStudioUIPlugin.getDefault().getLog().log(status);
        }
        // The ErrorDialog with a null shell still opens, unparented, when no window can be found.
        if (failureNotifyPolicy == FailureNotifyPolicy.DIALOG) {
            // Fall back to the active window when none was set explicitly
            IWorkbenchWindow wbw = window != null ? window : getActiveWorkbenchWindow();
            ErrorDialog.openError(wbw != null ? wbw.getShell() : null,
                    "Problems Showing View", e.getMessage(), status); //$NON-NLS-1$
        }
    }

    /**
     * Returns the view part that was opened by this action, or <code>null</code>
     * if a part was not successfully opened.
     *
     * @return view part or <code>null</code>
     */
    public IViewPart getOpenedViewPart() {
        return viewPart;
    }
}
