/*
 * Opens one configured view from a workbench window action. The view ids come first, through
 * setInitializationData. init then builds an OpenViewAction from them that reports failures in a
 * dialog, and run hands off to it.
 */
package com.ti.ccstudio.debug.ui.actions;

import com.ti.ccstudio.ui.views.actions.OpenViewAction;

import java.util.Hashtable;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExecutableExtension;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

/**
 * The Class OpenViewActionDelegate.
 */
public class OpenViewActionDelegate implements IWorkbenchWindowActionDelegate,
        IExecutableExtension {
    /** The action that opens the configured view. */
    protected OpenViewAction openAction;

    /** The primary view id. */
    protected String primaryViewId;

    /** The secondary view id. */
    protected String secondaryViewId;

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.ui.IWorkbenchWindowActionDelegate#dispose()
     */
    public void dispose() {
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * org.eclipse.ui.IWorkbenchWindowActionDelegate#init(org.eclipse.ui.
     * IWorkbenchWindow)
     */
    public void init(IWorkbenchWindow window) {
        // The ids are read here, so setInitializationData must have run first, or both ids are
        // passed as null.
        openAction = new OpenViewAction();
        openAction.setWorkbenchWindow(window);
        openAction.setViewId(primaryViewId, secondaryViewId);
        openAction.setFailurePolicy(OpenViewAction.FailureNotifyPolicy.DIALOG);
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.ui.IActionDelegate#run(org.eclipse.jface.action.IAction)
     */
    public void run(IAction action) {
        // openAction stays null until init runs, so a run before init does nothing.
        if (openAction != null) {
            openAction.run();
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * org.eclipse.ui.IActionDelegate#selectionChanged(org.eclipse.jface.action
     * .IAction, org.eclipse.jface.viewers.ISelection)
     */
    public void selectionChanged(IAction action, ISelection selection) {
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * org.eclipse.core.runtime.IExecutableExtension#setInitializationData(
     * org.eclipse.core.runtime.IConfigurationElement, java.lang.String,
     * java.lang.Object)
     */
    public void setInitializationData(IConfigurationElement config,
            String propertyName, Object data) throws CoreException {
        // Hashtable data supplies the ids under its viewId and secondaryViewId keys, and a missing
        // key leaves that id null. For example, a table holding only viewId=X gives primary X and
        // secondary null.
        if ((data != null) && (data instanceof Hashtable)) {
            primaryViewId = (String) ((java.util.Hashtable) data)
            .get("viewId"); //$NON-NLS-1$
            secondaryViewId = (String) ((java.util.Hashtable) data)
            .get("secondaryViewId"); //$NON-NLS-1$

        }

        else if ((propertyName != null) && (propertyName.equals("class")) //$NON-NLS-1$
                && (data instanceof String)) {
            // Otherwise a plain string given for the class attribute becomes the primary view id
            // with no secondary id; any other form leaves both ids unchanged.
            primaryViewId = (String) data;
            secondaryViewId = null;
        }

    }

}
