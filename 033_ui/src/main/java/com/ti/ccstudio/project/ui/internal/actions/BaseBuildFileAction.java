/*
 * Abstract base for actions that work on the selected files which are buildable and not excluded
 * from the build. On each selection change, it rebuilds that file list and then calls updateState.
 * A listener registered with the project state monitor also calls updateState whenever a project
 * configuration is modified. init(IAction) stores the action and registers the listener, and
 * dispose removes it, so those two calls must be paired. Subclasses can override updateState and
 * can get or create a file's resource configuration in the project's default configuration.
 */
package com.ti.ccstudio.project.ui.internal.actions;

import com.ti.common.project.core.internal.events.AProjectStateAdapter;
import com.ti.common.project.core.internal.events.ProjectStateMonitor;
import com.ti.common.project.core.util.CTIProjectCoreUtils;

import java.util.LinkedList;
import java.util.List;

import org.eclipse.cdt.core.model.ITranslationUnit;
import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IManagedBuildInfo;
import org.eclipse.cdt.managedbuilder.core.IResourceConfiguration;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.actions.ActionDelegate;

/**
 * Common base for actions that operate on the currently selected buildable
 * files. The action state is refreshed whenever the selection changes or a
 * project configuration is modified.
 * 
 */
abstract class BaseBuildFileAction extends ActionDelegate implements IWorkbenchWindowActionDelegate {

    /**
     * Stored by init(IAction). updateState uses it, so it must not run before init.
     */
    protected IAction action;
    /**
     * Replaced with a new list on each selection change instead of being edited in place.
     */
    protected List<IFile> selectedBuildableFiles = new LinkedList<IFile>();

    /**
     * The same listener instance is registered in init and removed in dispose, so that removal
     * matches.
     */
    private UpdateListener updateListener = new UpdateListener();
    private class UpdateListener extends AProjectStateAdapter {
        /**
         * A configuration change recomputes the state from the current file list; the selection
         * itself is not re-filtered.
         */
        public void onConfigurationModified(ICProjectDescription project, ICConfigurationDescription configuration) throws CoreException {
            updateState();
        }
    }

    /**
     * Satisfy implements interface; nothing to initialize for the window.
     * 
     * @see org.eclipse.ui.IWorkbenchWindowActionDelegate#init(org.eclipse.ui.IWorkbenchWindow)
     */
    public void init(IWorkbenchWindow window) {
    }


    /*
     * @see org.eclipse.ui.IActionDelegate#init(org.eclipse.jface.action.IAction)
     */
    @Override
    public void init(IAction action) {
        super.init(action);
        this.action = action;
        // The action is stored before the listener is added, so a configuration event that arrives
        // can use it.
        ProjectStateMonitor.INSTANCE.addListener(updateListener);
    }

    /*
     * @see org.eclipse.ui.actions.ActionDelegate#dispose()
     */
    @Override
    public void dispose() {
        super.dispose();
        // The listener is removed so the monitor holds no reference to a disposed action.
        ProjectStateMonitor.INSTANCE.removeListener(updateListener);
    }

    /**
     * Respond to a selection being made in one of this action's applicable Views.
     *
     * @see org.eclipse.ui.IActionDelegate#selectionChanged(org.eclipse.jface.action.IAction, org.eclipse.jface.viewers.ISelection)
     */
    public void selectionChanged(IAction action, ISelection selection) {
        // The file list must be rebuilt before updateState reads it.
        updateSelectedBuildableFiles(selection);
        updateState();
    }

    protected void updateState() {
        // This base only disables the action when no buildable file is selected. It never calls
        // setEnabled(true).
        if (selectedBuildableFiles.size() == 0) {
            action.setEnabled(false);
        }
    }

    /*
     * Update file selection state information.
     * Note: Information on what is "buildable" comes from CTIProjectCoreUtils.
     */
    private void updateSelectedBuildableFiles(ISelection selection) {
        // A selection that is not structured leaves this list empty, which disables the action.
        List<IFile> files = new LinkedList<IFile>();

        if (selection instanceof IStructuredSelection) {
            IStructuredSelection structuredSelection = (IStructuredSelection)selection;

            for (Object o : structuredSelection.toList()) {
                IFile file = convertToIFile(o);

                if (file != null) {
                    // A file is kept only when it is buildable and also not excluded from the
                    // build.
                    if (CTIProjectCoreUtils.isBuildableFile(file)) {
                        if (!CTIProjectCoreUtils.isExcludedFromBuild(file)) {
                            files.add(file);
                        }
                    }
                }
            }
        }

        selectedBuildableFiles = files;
    }

    protected IResourceConfiguration getResourceConfiguration(IFile f, boolean create) {
        IProject project = f.getProject();
        // Returns null for projects that have no managed build info.
        if (!ManagedBuildManager.canGetBuildInfo(project)) {
            return null;
        }

        IManagedBuildInfo mbi = ManagedBuildManager.getBuildInfo(project);
        if (mbi == null) {
            return null;
        }

        // Only the default configuration is checked, so other configurations are left as they are.
        IConfiguration c = mbi.getDefaultConfiguration();
        // The lookup key is the file's workspace path string, for example "/proj/src/main.c".
        IResourceConfiguration rc = c.getResourceConfiguration(f.getFullPath().toString());

        if (rc == null) {
            if (create) {
                // With create set to false, a missing per-file configuration gives null. With
                // true, a new one is created.
                rc = c.createResourceConfiguration(f);
            }
        }

        return rc;
    }

    /*
     * Returns the file behind the given selection element, or null if it is not a file.
     */
    private IFile convertToIFile(Object object) {
        // The element is tried as a file first, then through its IFile adapter, and then as a C
        // translation unit's resource.
        if (object instanceof IFile) {
            return (IFile)object;
        }
        if (object instanceof IAdaptable) {
            IAdaptable adaptable = (IAdaptable)object;
            IFile file = adaptable.getAdapter(IFile.class);
            if (file != null) {
                return file;
            }
        }
        if (object instanceof ITranslationUnit) {
            IResource resource = ((ITranslationUnit)object).getResource();
            if (resource instanceof IFile) {
                return (IFile)resource;
            }
        }
        return null;
    }
}
