package com.ti.ccstudio.project.ui.internal.actions;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.actions.ActionDelegate;

/**
 * Common base for actions that operate on a single selected project.
 */
abstract class BaseProjectAction extends ActionDelegate implements IWorkbenchWindowActionDelegate,
        IViewActionDelegate, IObjectActionDelegate {

    /**
     * Workbench window this action delegate is associated with
     */
    protected IWorkbenchWindow window;

    /**
     * The current selected project
     */
    protected IProject selectedProject;

    /*
     * @see org.eclipse.ui.IWorkbenchWindowActionDelegate#init(org.eclipse.ui.IWorkbenchWindow)
     */
    public void init(IWorkbenchWindow window) {
        this.window = window;
    }

    /*
     * @see org.eclipse.ui.IViewActionDelegate#init(org.eclipse.ui.IViewPart)
     */
    public void init(IViewPart view) {
        this.window = view.getViewSite().getWorkbenchWindow();
    }

    /*
     * @see org.eclipse.ui.IObjectActionDelegate#setActivePart(org.eclipse.jface.action.IAction, org.eclipse.ui.IWorkbenchPart)
     */
    public void setActivePart(IAction action, IWorkbenchPart part) {
        this.window = part.getSite().getWorkbenchWindow();
    }

    /**
     * Determine most recent state of this command and run it.
     * 
     * @see org.eclipse.ui.IActionDelegate#run(org.eclipse.jface.action.IAction)
     */
    public void run(IAction action) {
        // doRun is only called with a non-null selectedProject.
        if (selectedProject == null) {
            return;
        }
        
        doRun(action);
    }

    /**
     * Run it.
     * 
     * @param action The action that was activated on
     */
    protected abstract void doRun(IAction action);

    /*
     * @see org.eclipse.ui.IActionDelegate#selectionChanged(org.eclipse.jface.action.IAction, org.eclipse.jface.viewers.ISelection)
     */
    public void selectionChanged(IAction action, ISelection selection) {
        // Reset so that any failed check below leaves the action disabled.
        this.selectedProject = null;
        
        if (selection instanceof IStructuredSelection) {
            IStructuredSelection ss = (IStructuredSelection) selection;
            // Exactly one element is required. Any multi-selection disables the action.
            if (ss.size() == 1) {
                Object node = ss.getFirstElement();
                if (node instanceof IResource) {
                    // For any resource this is its owning project. For the workspace root it is
                    // null, which disables the action.
                    this.selectedProject = ((IResource) node).getProject();
                }
                else if (node instanceof IAdaptable) {
                    this.selectedProject = ((IAdaptable) node).getAdapter(IProject.class);
                }
            }
        }
        
        if (this.selectedProject != null) {
            // Lets subclasses veto the single selected project through isEnabledFor.
            if (! isEnabledFor(this.selectedProject)) {
                this.selectedProject = null;
            }
        }

        action.setEnabled(this.selectedProject != null);
    }

    /**
     * Determine if this action is enabled for the given project.  Subclasses may optionally
     * override this in order to disable the action on certain projects (or all of them).
     * 
     * @param project The project to check
     * 
     * @return {@code true} if this action should be enabled, and {@code false} if not.
     */
    protected boolean isEnabledFor(IProject project) {
        return true;
    }
}
