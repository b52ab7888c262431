package com.ti.ccstudio.project.ui.internal.actions;

import com.ti.ccstudio.project.core.util.ProjectCoreUtils;
import com.ti.ccstudio.project.ui.util.ProjectUIUtils;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.dialogs.PreferencesUtil;

/**
 * Context menu action to open a project's build settings property page.
 */
public class ShowBuildSettingsAction extends BaseProjectAction {
    
    protected IResource resource;
    
    /*
     * Runs only when a resource has been selected.
     */
    @Override
    public void run(IAction action) {
        // The menu may still invoke run while the selection is invalid, so the field is checked
        // here before the dialog opens.
        if (resource == null) {
            return;
        }
        doRun(action);
    }
    
    /**
     * Open up the build settings property page describing the selected
     * resource.
     */
    @Override
    protected void doRun(IAction action) {
        // This ID picks the build settings page to open first; a null result means no dialog could
        // be created.
        PreferenceDialog buildPropertyDialog = PreferencesUtil.createPropertyDialogOn(Display
                .getCurrent().getActiveShell(), resource,
                "com.ti.ccstudio.project.ui.properties.build",
                null, null);
        if (buildPropertyDialog != null) {
            // This shell data key is set before open() so the page can read it while building its
            // contents.
            buildPropertyDialog.getShell().setData("FLAG__SHOW_BUILD_OPTIONS_ONLY", Boolean.TRUE);
            buildPropertyDialog.open();
        }
    }
    
    /**
     * Users can only start up a context menu for a single project.
     */
    @Override
    public void selectionChanged(IAction action, ISelection selection) {
        // The field is cleared first so that any early return leaves the action disabled.
        resource = null;
        
        try {
            if (selection instanceof IStructuredSelection) {
                // Find the selected project
                IStructuredSelection multiSel = (IStructuredSelection) selection;
                
                // Empty and multiple selections both disable the action.
                if (multiSel.size() != 1) {
                    return;
                }
                
                Object node = multiSel.getFirstElement();
                if (node == null) {
                    return;
                }
                
                // Elements that are not adaptable leave the resource null.
                if (node instanceof IAdaptable) {
                    resource = ProjectCoreUtils.adaptToIResource((IAdaptable) node);
                }
            }
            else {
                // Otherwise, find the project from the current context
                resource = ProjectUIUtils.findContextProject();
            }
            
            // A closed or missing project disables the action even when a resource was found.
            if (resource != null && !resource.getProject().isAccessible()) {
                resource = null;
            }
        }
        finally {
            
            // In finally so that every return path updates the enabled state.
            action.setEnabled(resource != null);
        }
    }
    
}
