package com.ti.ccstudio.project.ui.internal.actions;

import java.util.LinkedList;
import java.util.List;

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

/*
 * Common base for actions that operate on the currently selected projects.
 * The selection handling is done here; subclasses supply the work in "doRun"
 * and may restrict the applicable projects through "isEnabledFor".
 */

abstract class BaseBuildProjectAction extends ActionDelegate implements IWorkbenchWindowActionDelegate,
        IViewActionDelegate, IObjectActionDelegate {

    /**
     * Workbench window this action delegate is associated with
     */
    protected IWorkbenchWindow window;

    /**
     * The list of currently selected projects.
     */
    protected final List<IProject> selectedProjects = new LinkedList<IProject>();

    /**
     * Satisfy implements interface
     * 
     * @see org.eclipse.ui.IWorkbenchWindowActionDelegate#init(org.eclipse.ui.IWorkbenchWindow)
     */
    public void init(IWorkbenchWindow window) {
        // The window comes from whichever init or setActivePart call the workbench makes for this
        // delegate.
        this.window = window;
    }

    /**
     * Supply implements interface
     * 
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
    public final void run(IAction action) {
        // Re-checked at run time, and final so subclasses cannot skip it. doRun only ever sees a
        // non-empty project list.
        if (canRun()) {
            doRun(action);
        }
    }

    /**
     * Run it.
     * 
     * @param action The action that was activated on
     */
    protected abstract void doRun(IAction action);

    /**
     * Respond to a selection being made in one of this action's applicable Views.
     *
     * @see org.eclipse.ui.IActionDelegate#selectionChanged(org.eclipse.jface.action.IAction, org.eclipse.jface.viewers.ISelection)
     */
    public void selectionChanged(IAction action, ISelection selection) {
        // Must clear the list before adding any selections
        selectedProjects.clear();

        if (selection instanceof IStructuredSelection) {
            IStructuredSelection ss = (IStructuredSelection) selection;

            // A selected file or folder contributes its project. Several files from one project
            // add that project several times, since nothing removes duplicates.
            for (Object node : ss.toList()) {
                IProject project = null;
                if (node instanceof IResource) {
                    project = ((IResource) node).getProject();
                } else if (node instanceof IAdaptable) {
                    project = ((IAdaptable) node).getAdapter(IProject.class);
                }

                if (project != null) {
                    selectedProjects.add(project);
                }
            }
        }

        // All or nothing: if any selected project is rejected, the whole list is cleared and the
        // action is disabled.
        for (IProject project : selectedProjects) {
            if (!isEnabledFor(project)) {
                selectedProjects.clear();
                break;
            }
        }

        // Enabled only when at least one project remains.
        action.setEnabled(canRun());
    }

    /**
     * Determine if this action can be run given selection state.
     * 
     * @return {@code true} if this action is in an "enabled" state, and {@code false} if not.
     */
    protected boolean canRun() {
        return !selectedProjects.isEmpty();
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
