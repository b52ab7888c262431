/*
 * Drives the new target configuration wizard: init picks a starting container from the workbench
 * selection, addPages hands it to the single page, and performFinish reads the page's name and
 * location and creates the file on a worker thread. doFinish is static and can be called without
 * the wizard. It maps a workspace-style location to a disk path, tells the resource monitor before
 * and after creation, and creates the file through the target config tracker or the default
 * generator. The created file's OS path is kept for getConfigurationFile.
 */
package com.ti.ccstudio.system.setup.ui.wizards.internal;

import com.ti.ccstudio.debug.launch.TargetConfigTracker;
import com.ti.ccstudio.system.setup.DefaultSystemSetupGenerator;
import com.ti.ccstudio.system.setup.ui.SystemSetupResourceMonitor;
import com.ti.ccstudio.system.setup.ui.internal.SystemSetupUIPlugin;
import com.ti.ccstudio.system.setup.ui.views.internal.TargetConfigurationContentProvider;
import com.ti.ccstudio.system.setup.ui.wizards.SystemSetupNewWizardPage;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

import org.eclipse.cdt.core.model.ICProject;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;

public class SystemSetupNewWizard extends Wizard implements INewWizard {
    private SystemSetupNewWizardPage page;
    /**
     * OS path of the created file after a successful finish, or an empty string when creation
     * returned no path; it stays null before any finish.
     */
    private String configurationFile;
    private IContainer container;

    public SystemSetupNewWizard() {
        setNeedsProgressMonitor(true);

        setWindowTitle("New Target Configuration");
    }

    /**
     * Presets the starting container, which init may later replace from the selection.
     */
    public SystemSetupNewWizard(IContainer container) {
        this();
        this.container = container;
    }

    public String getConfigurationFile() {
        return configurationFile;
    }

    @Override
    public void addPages() {
        page = new SystemSetupNewWizardPage(container);
        addPage(page);
    }

    @Override
    public boolean performFinish() {
        // Both values are read on the UI thread before the operation starts, because the operation
        // is forked off that thread and SWT widgets may be accessed only from it.
        final String location = page.getLocation();
        final String filename = page.getFilename();

        IRunnableWithProgress op = new IRunnableWithProgress() {
            @Override
            public void run(IProgressMonitor monitor) throws InvocationTargetException {
                try {
                    // Checked exceptions are wrapped so that run can rethrow them, and the catch
                    // below unwraps them for the error dialog.
                    IPath path = doFinish(location, filename, monitor);
                    if (path != null) {
                        configurationFile = path.toOSString();
                    } else {
                        configurationFile = "";
                    }
                } catch (CoreException e) {
                    throw new InvocationTargetException(e);
                } catch (IOException e) {
                    throw new InvocationTargetException(e);
                } finally {
                    monitor.done();
                }
            }
        };

        try {
            // Runs forked and not cancelable; returning false on failure keeps the wizard open.
            getContainer().run(true, false, op);
        } catch (InterruptedException e) {
            return false;
        } catch (InvocationTargetException e) {
            Throwable realException = e.getTargetException();
            MessageDialog.openError(getShell(), "Error", realException.getMessage());
            return false;
        }

        return true;
    }

    /**
     * Locations under the user config dir are used as they are, with no project. Otherwise the
     * first segment is tried as a workspace project name: for location "/proj/configs" and a
     * project stored at "C:/ws/proj", the file goes into "C:/ws/proj/configs". When the first
     * segment is not an accessible project, the location is kept as a file-system path.
     */
    public static IPath doFinish(String location, String filename, IProgressMonitor monitor)
            throws CoreException, IOException {
        IPath path = new org.eclipse.core.runtime.Path(location);
        IProject project = null;

        IPath userConfigPath = TargetConfigurationContentProvider.getUserConfigDir();

        if (!userConfigPath.isPrefixOf(path)) {
            // Determine if we have are under a project
            String[] segments = path.segments();
            if (segments.length >= 1) {
                // Check if we have a project
                project = ResourcesPlugin.getWorkspace().getRoot().getProject(segments[0]);
                if (project != null && project.isAccessible()) {
                    path = project.getLocation();
                    // It is a project, replace the name of the project in
                    // the location with the project's file system location.
                    for (int i = 1; i < segments.length; i++) {
                        path = path.append(segments[i]);
                    }
                } else {
                    // Treat it as a folder
                    project = null;
                }
            }
        }

        IPath notifyPath = path.append(filename);
        // For a project, notifyPath becomes project-relative: "C:/ws/proj/configs/a.x" loses the
        // two project-location segments and its device, giving "configs/a.x".
        if (project != null) {
            IPath projLoc = project.getLocation();
            notifyPath = notifyPath.removeFirstSegments(projLoc.segmentCount());
            notifyPath = notifyPath.setDevice(null);
        }

        SystemSetupResourceMonitor resourceMonitor = SystemSetupUIPlugin.getDefault()
                .getResourceMonitor();
        resourceMonitor.notifyCreating(project, notifyPath);

        // Creates any missing directories before the file is written.
        path.toFile().mkdirs();

        IPath result = null;

        if (project != null) {
            // The tracker is tried first. Only when it returns null does the default generator
            // write the file, and a one-level refresh of the project then makes the file known to
            // the workspace.
            result = TargetConfigTracker.createTargetConfigurationFile(project, Path.fromOSString(filename));
            if (result == null) {
                result = DefaultSystemSetupGenerator.createSystemSetup(path.toString(), filename, monitor);
                // Refresh the project so the newly created file is known
                // by the platform
                project.refreshLocal(IResource.DEPTH_ONE, null);
            }
        } else {
            result = DefaultSystemSetupGenerator.createSystemSetup(path.toString(), filename, monitor);
        }

        resourceMonitor.notifyCreated(project, notifyPath);

        // Add the file
        if (project == null) {
            // Only files outside a project get this extra added notice, sent with a null project.
            resourceMonitor.notifyAdded(null, notifyPath);
        }

        return result;
    }

    @Override
    public void init(IWorkbench workbench, IStructuredSelection selection) {
        if (selection != null) {
            Object element = selection.getFirstElement();

            if (element instanceof IAdaptable) {
                IResource resource = ((IAdaptable) element).getAdapter(IResource.class);
                if (resource == null) {
                    ICProject cproj = ((IAdaptable) element)
                            .getAdapter(ICProject.class);
                    if (cproj != null) {
                        resource = cproj.getProject();
                    }
                }

                if (resource instanceof IContainer) {
                    container = (IContainer) resource;
                } else if (resource != null) {
                    container = resource.getParent();
                }
            }
        }
    }
}
