/*
 * Connects a resource explorer UI to the workspace's project services. Importing, creating and
 * building go through ProjectImporter, ProjectCreator and ProjectBuilder inside a modal progress
 * dialog; the result is then revealed in Project Explorer and any collected issues are shown in an
 * error dialog. Two name sets are kept: the workspace's CCS projects, and those found built
 * without error markers. Both are filled at construction, and the built set is refreshed on build
 * and active-configuration events from ProjectStateMonitor, each of which also notifies the
 * registered IProjectListeners. Connection calls read and set a project's SetupItems through
 * ProjectCoreUtils, caching the last list per project so a connection name can be mapped back to
 * its item.
 */
package com.ti.ccstudio.project.ui.internal.resexplorer;

import com.ti.ccstudio.devicemodel.Device;
import com.ti.ccstudio.devicemodel.ISAFamily;
import com.ti.ccstudio.project.core.services.ProjectBuilder;
import com.ti.ccstudio.project.core.services.ProjectBuilder.ProjectBuildCommand;
import com.ti.ccstudio.project.core.services.ProjectCreator;
import com.ti.ccstudio.project.core.services.ProjectCreator.CCSProjectCreationCommand;
import com.ti.ccstudio.project.core.services.ProjectImporter;
import com.ti.ccstudio.project.core.services.ProjectImporter.ProjectImportCommand;
import com.ti.ccstudio.project.core.util.ProjectCoreUtils;
import com.ti.ccstudio.project.ui.internal.ProjectUIMessages;
import com.ti.ccstudio.project.ui.internal.ProjectUIPlugin;
import com.ti.ccstudio.resource.explorer.IProjectDelegate;
import com.ti.ccstudio.system.setup.SystemSetupWriter.SetupItem;
import com.ti.common.project.core.internal.events.AProjectStateAdapter;
import com.ti.common.project.core.internal.events.ProjectStateMonitor;
import com.ti.common.project.core.services.CommonServiceCallback;
import com.ti.common.project.ui.internal.CommonProjectUIMessages;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.ISetSelectionTarget;
import org.eclipse.ui.progress.WorkbenchJob;

/**
 * Resource Explorer's delegate implementation.
 *
 */
@SuppressWarnings("restriction")
public class ResourceExplorerProjectDelegate implements IProjectDelegate {

    /**
     * Listeners notified by onProjectChanged; adding, removing and notifying are all synchronized
     * on this delegate, so a notification pass never overlaps a change made through those methods.
     */
    private List<IProjectListener>                   listeners           = Collections.synchronizedList(new ArrayList<IProjectListener>());

    /**
     * Last SetupItem array read for each project by getAvailableConnections; setConnection
     * refreshes it and then searches it to turn a connection name back into its item.
     */
    private Map<IProject, SetupItem[]>               fProjectConnections = Collections.synchronizedMap(new HashMap<IProject, SetupItem[]>());

    /**
     * Names of workspace projects that ProjectCoreUtils reports as CCS projects; each call to
     * getImportedProjects replaces it with a fresh set.
     */
    private Set<String>                              fImportedProjects   = Collections.synchronizedSet(new HashSet<String>());
    /**
     * Names of projects whose last check found no error markers and found built artifacts;
     * getBuiltProjects drops entries no longer present in fImportedProjects.
     */
    private Set<String>                              fBuiltProjects      = Collections.synchronizedSet(new HashSet<String>());

    /**
     * The import scan must run before the built-flag pass, because updateProjectsBuildArtifact
     * iterates fImportedProjects and would check nothing if it were still empty.
     */
    public ResourceExplorerProjectDelegate() {

        // populate imported projects
        getImportedProjects();
        // Computes the built flag of every CCS project found by the scan, so the first
        // getBuiltProjects call already reflects the workspace.
        updateProjectsBuildArtifact();

        /**
         * Watch project state changes.
         */
        ProjectStateMonitor.INSTANCE.addListener(new AProjectStateAdapter() {

            // The built flag is recomputed before listeners are notified, so a listener that calls
            // getBuiltProjects sees the result of this build.
            @Override
            public void onProjectBuild_Post(ICProjectDescription project, int buildType) throws CoreException {
                updateProjectBuildArtifact(project.getName());
                onProjectChanged();
            }

            // Switching the active configuration can change which artifacts exist and which
            // markers apply, so the built flag is recomputed just as after a build.
            @Override
            public void onActiveConfigurationChanged(ICProjectDescription pProject, ICConfigurationDescription newCfg, ICConfigurationDescription oldCfg) throws CoreException {
                updateProjectBuildArtifact(pProject.getName());
                onProjectChanged();
            }

            // Import only notifies; fImportedProjects changes when a caller next invokes
            // getImportedProjects.
            @Override
            public void onProjectImported(ICProjectDescription pProject) throws CoreException {
                onProjectChanged();
            }

            @Override
            public void onProjectUnloaded(IProject pProject) throws CoreException {
                // Unload also only notifies; a removed project leaves the built list once
                // getImportedProjects has rescanned and getBuiltProjects prunes it.
                onProjectChanged();
            }

            @Override
            public void onProjectBuild_Pre(ICProjectDescription project, int buildType) throws CoreException {
                // Before a build only listeners are told; the built flag is recomputed in
                // onProjectBuild_Post.
                onProjectChanged();
            }
        });

    }

    /**
     * Imports the project at location, copying it into the workspace and also importing the
     * projects it references, then reveals it and reports any issues the importer collected.
     */
    @Override
    public void importProject(IPath location) {
        /*
         * Initiate project import.
         */
        ProjectImportCommand cmd = new ProjectImportCommand(location);
        cmd.copyIntoWorkspace = true;
        cmd.autoImportReferencedProjects = true;

        try {

            // The callback gathers issues reported by the service; the summary dialog below opens
            // only when it holds at least one.
            final CommonServiceCallback callback = new CommonServiceCallback(IStatus.WARNING);
            // One-element holder lets the anonymous runnable pass the imported project back out,
            // since a captured local cannot be reassigned.
            final IProject pProject[] = new IProject[1];
            final IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
            final Shell shell = window.getShell();

            // The import runs in a forked, non-cancelable operation while the dialog blocks this
            // method; any exception from the service comes back wrapped in
            // InvocationTargetException.
            new ProgressMonitorDialog(shell).run(true, false, new IRunnableWithProgress() {
                public void run(IProgressMonitor pMonitor) throws InvocationTargetException, InterruptedException {
                    try {
                        pProject[0] = ProjectImporter.INSTANCE.importProject(cmd, callback, pMonitor);
                    } catch (Exception x) {
                        throw new InvocationTargetException(x);
                    }
                }
            });

            // selectAndReveal returns at once if the importer returned null.
            selectAndReveal(pProject[0], window);

            if (!callback.issues.isEmpty()) {
                showIssues(CommonProjectUIMessages.summaryDialog_msg_projectImport, callback.getMultiStatus(), shell);
            }
        } catch (InvocationTargetException itx) {
            // Failures are logged with their underlying cause rather than shown; an interrupted
            // run is ignored.
            ProjectUIPlugin.log(itx.getCause());
        } catch (InterruptedException ignore) {
        }
    }

    /**
     * Creates a project for the named device; when sourceDir is given, every file beneath it is
     * queued for copying, keeping its folder path relative to sourceDir's parent.
     */
    @Override
    public void createProject(String projectName, String deviceName, IPath sourceDir) {
        /*
         * Initiate project creation.
         */
        CCSProjectCreationCommand cmd = new CCSProjectCreationCommand(projectName, Device.getInstance(deviceName));

        // If there is a source then copy to the source directory.
        if (sourceDir != null) {

            final File dir = sourceDir.toFile();
            // Example: sourceDir /tmp/src holding a.c and sub/b.c gives /tmp/src/a.c -> src and
            // /tmp/src/sub/b.c -> src/sub, because getFiles appends each directory's name,
            // starting with the root's own, to an empty path.
            Map<IPath, IPath> filesToCopy = getFiles(dir, new Path(""));

            for (Entry<IPath, IPath> e : filesToCopy.entrySet()) {
                // Each file is passed as a file URI together with its destination folder; the
                // third argument is passed as null.
                cmd.copyFile(e.getKey().toFile().toURI(), e.getValue(), null);
            }
        }

        try {

            final CommonServiceCallback callback = new CommonServiceCallback(IStatus.WARNING);
            final IProject pProject[] = new IProject[1];
            final IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
            final Shell shell = window.getShell();

            // Same forked, non-cancelable flow as importProject, here calling the creator.
            new ProgressMonitorDialog(shell).run(true, false, new IRunnableWithProgress() {
                public void run(IProgressMonitor pMonitor) throws InvocationTargetException, InterruptedException {
                    try {
                        pProject[0] = ProjectCreator.INSTANCE.createCCSProject(cmd, callback, pMonitor);
                    } catch (Exception x) {
                        throw new InvocationTargetException(x);
                    }
                }
            });

            selectAndReveal(pProject[0], window);

            if (!callback.issues.isEmpty()) {

                showIssues(CommonProjectUIMessages.summaryDialog_msg_projectCreation, callback.getMultiStatus(), shell);
            }

        } catch (InvocationTargetException itx) {
            ProjectUIPlugin.log(itx.getCause());
        } catch (InterruptedException ignore) {
        }
    }

    /**
     * Creates a project from a spec file under the given name and device; if a project of that
     * name already exists it is revealed and an information message is shown instead.
     */
    @Override
    public void createProjectFromSpec(IPath projectSpecPath, String projectName, String deviceName) {
        /*
         * Initiate the creation of the project.
         */
        CCSProjectCreationCommand cmd = new CCSProjectCreationCommand(projectSpecPath.toFile(), Device.getInstance(deviceName));
        // The name must be set before the existence check below, which looks up the workspace
        // project by cmd.name.
        cmd.name = projectName;
        // Wizard option flags
        cmd.wizardFlags = 62;

        try {

            final CommonServiceCallback callback = new CommonServiceCallback(IStatus.WARNING);
            final IProject pProject[] = new IProject[1];
            final IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
            final Shell shell = window.getShell();

            // Check if the project has already been imported
            IProject existingProject = ResourcesPlugin.getWorkspace().getRoot().getProject(cmd.name);
            // getProject yields a handle even for a project that is absent, so exists() is what
            // decides whether it was created before.
            if (existingProject.exists()) {
                selectAndReveal(existingProject, window);
                MessageDialog.openInformation(shell, ProjectUIMessages.resourceExplorerProjectDelegate_title_importingExample, NLS.bind(
                        ProjectUIMessages.resourceExplorerProjectDelegate_msg_projectAlreadyImported, cmd.name));
                return;
            }

            new ProgressMonitorDialog(shell).run(true, false, new IRunnableWithProgress() {
                public void run(IProgressMonitor pMonitor) throws InvocationTargetException, InterruptedException {
                    try {
                        pProject[0] = ProjectCreator.INSTANCE.createCCSProject(cmd, callback, pMonitor);
                    } catch (Exception x) {
                        throw new InvocationTargetException(x);
                    }
                }
            });

            selectAndReveal(pProject[0], window);

            if (!callback.issues.isEmpty()) {

                // When the combined status is ERROR, the project that was created is deleted along
                // with its contents before the issues are shown.
                if (callback.getMultiStatus().getSeverity() == IStatus.ERROR) {
                    if (pProject[0] != null) {
                        // A CoreException thrown by delete is caught below and logged.
                        pProject[0].delete(IResource.ALWAYS_DELETE_PROJECT_CONTENT, null);
                    }
                }

                showIssues(CommonProjectUIMessages.summaryDialog_msg_projectCreation, callback.getMultiStatus(), shell);
            }

        } catch (InvocationTargetException itx) {
            ProjectUIPlugin.log(itx.getCause());
        } catch (CoreException cx) {
            ProjectUIPlugin.log(cx.getCause());
        } catch (InterruptedException ignore) {
        }
    }

    /**
     * Builds the named project, revealing it in Project Explorer before the build starts, and
     * shows any issues the builder collected.
     */
    @Override
    public void buildProject(String projectName) {
        // A handle is returned even if no such project exists; it is passed to the builder
        // unchecked.
        IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(projectName);
        ProjectBuildCommand cmd = new ProjectBuildCommand(project);

        try {

            final CommonServiceCallback callback = new CommonServiceCallback(IStatus.WARNING);
            final IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
            final Shell shell = window.getShell();

            selectAndReveal(project, window);

            // Unlike the other actions, the second argument true lets the user cancel the build
            // from the dialog.
            new ProgressMonitorDialog(shell).run(true, true, new IRunnableWithProgress() {
                public void run(IProgressMonitor pMonitor) throws InvocationTargetException, InterruptedException {
                    try {
                        ProjectBuilder.INSTANCE.buildProjects(cmd, callback, pMonitor);
                    } catch (Exception x) {
                        throw new InvocationTargetException(x);
                    }
                }
            });

            if (!callback.issues.isEmpty()) {
                showIssues(CommonProjectUIMessages.summaryDialog_msg_projectBuild, callback.getMultiStatus(), shell);
            }

        } catch (InvocationTargetException itx) {
            ProjectUIPlugin.log(itx.getCause());
        } catch (InterruptedException ignore) {
        }

        return;
    }

    /**
     * Returns the name of every ISAFamily instance, in the iteration order of the set returned by
     * getInstances.
     */
    @Override
    public String[] getIntalledISAFamily() {

        List<String> ISAFamilies = new ArrayList<String>();
        Set<ISAFamily> families = ISAFamily.getInstances();
        Iterator<ISAFamily> itr = families.iterator();

        while (itr.hasNext()) {
            ISAFamily family = itr.next();
            ISAFamilies.add(family.getName());
        }

        return ISAFamilies.toArray(new String[0]);
    }

    @Override
    public String[] getDeviceVariants(String isa) {

        List<String> deviceList = new ArrayList<String>();
        Set<ISAFamily> families = ISAFamily.getInstances();

        Iterator<ISAFamily> itr = families.iterator();

        while (itr.hasNext()) {

            ISAFamily family = itr.next();

            // Family names are compared ignoring case; an unknown isa yields an empty array, and
            // every family matching the name contributes its devices.
            if (family.getName().equalsIgnoreCase(isa)) {
                Set<Device> devices = Device.getInstances(family);
                Iterator<Device> deviceItr = devices.iterator();
                while (deviceItr.hasNext()) {
                    Device device = deviceItr.next();
                    deviceList.add(device.getName());
                }
            }
        }

        return deviceList.toArray(new String[0]);
    }

    /**
     * Rescans the workspace, replaces fImportedProjects with a new set of CCS project names, and
     * returns them.
     */
    @Override
    public String[] getImportedProjects() {

        fImportedProjects = new HashSet<String>();

        final IWorkspace ws = ResourcesPlugin.getWorkspace();
        try {
            // The scan holds the workspace build rule so it does not interleave with a build, and
            // AVOID_UPDATE defers resource change notifications until the runnable ends.
            ws.run(new IWorkspaceRunnable() {
                public void run(IProgressMonitor pMonitor) throws CoreException {
                    for (IProject project : ws.getRoot().getProjects()) {
                        if (ProjectCoreUtils.isCCSProject(project)) {
                            fImportedProjects.add(project.getName());
                        }
                    }
                }
            }, ws.getRuleFactory().buildRule(), IWorkspace.AVOID_UPDATE, null);
        } catch (CoreException cx) {
            // ignore
        }

        // If the workspace run fails, the names collected before the failure are still returned.
        return fImportedProjects.toArray(new String[0]);
    }

    /**
     * Update built flag of a project.
     * 
     * @param name
     */
    private void updateProjectBuildArtifact(String name) {

        // A name that is not an existing CCS project returns here and leaves fBuiltProjects
        // unchanged.
        IProject project = getProject(name);

        if (project == null)
            return;

        try {
            // Highest severity among problem markers and their subtypes anywhere in the project,
            // or -1 when there are none, which also passes the test below.
            int severity = project.findMaxProblemSeverity(IMarker.PROBLEM, true, IResource.DEPTH_INFINITE);

            // Example: a project with only warning markers (severity 1) and built artifacts is
            // added; a single error marker (severity 2) or missing artifacts falls through to the
            // removal.
            if (severity < IMarker.SEVERITY_ERROR && ProjectCoreUtils.isProjectBuilt(project)) {
                // No build errors, and executable images are available.
                fBuiltProjects.add(name);
                return;
            }
        } catch (CoreException cx) {
            // ignore
        }

        // If we had build errors, or could not locate built artifacts, remove the project from build projects collection.
        fBuiltProjects.remove(name);
    }

    /**
     * Update building status of the entire projects.
     */
    private void updateProjectsBuildArtifact() {

        // Depends on fImportedProjects having been filled first, as the constructor arranges.
        for (String name : fImportedProjects) {
            updateProjectBuildArtifact(name);
        }
    }

    /**
     * Prunes names missing from fImportedProjects, so a deleted project drops out only after
     * getImportedProjects has rescanned the workspace.
     */
    @Override
    public String[] getBuiltProjects() {

        // Need to remove projects that may have been deleted.
        Iterator<String> it = fBuiltProjects.iterator();

        while (it.hasNext()) {

            String project = it.next();

            if (!fImportedProjects.contains(project)) {
                it.remove();
            }
        }

        return fBuiltProjects.toArray(new String[0]);
    }

    /**
     * Returns the names of the project's available connections in the order ProjectCoreUtils lists
     * them, caching the items for setConnection; a name that is not a CCS project gives an empty
     * array.
     */
    @Override
    public String[] getAvailableConnections(String name) {

        IProject project = getProject(name);

        if (project == null)
            return new String[0];

        SetupItem setupItems[] = ProjectCoreUtils.getAvailableConnections(project);
        String connections[] = new String[setupItems.length];

        // Maintain the latest connection read from the projects
        fProjectConnections.put(project, setupItems);

        // Extract names
        for (int i = 0; i < setupItems.length; i++) {
            connections[i] = setupItems[i].name;
        }

        return connections;
    }

    /**
     * Returns the name of the project's current connection, or null when the project is not a CCS
     * project or ProjectCoreUtils reports no connection.
     */
    @Override
    public String getConnection(String name) {

        IProject project = getProject(name);

        if (project == null)
            return null;

        SetupItem connection = ProjectCoreUtils.getConnection(project);

        if (connection != null) {
            return connection.name;
        }

        return null;
    }

    /**
     * Refreshes the cached items, then activates the first one whose name equals connName exactly;
     * with no match the current connection stays as it was.
     */
    @Override
    public void setConnection(String projectName, String connName) {

        IProject project = getProject(projectName);

        if (project == null)
            return;

        // Gets available connections and updates our cache
        getAvailableConnections(projectName);
        // getAvailableConnections just stored this entry, so the lookup returns the array read
        // during this call.
        SetupItem setupItems[] = fProjectConnections.get(project);

        for (SetupItem setupItem : setupItems) {
            if (setupItem.name.equals(connName)) {
                // Found the selected connection, make this as the active connection.
                ProjectCoreUtils.setConnection(project, setupItem);
                return;
            }
        }
    }

    /**
     * Returns all the files within a sub-directory.
     * 
     * @param file
     *            The input directory.
     * @param parent
     *            The parent directory.
     * @return The collection of all the files within a directory.
     */
    private Map<IPath, IPath> getFiles(File file, IPath parent) {

        // Maps each regular file's absolute path to its destination folder; directories add no
        // entry of their own, so an empty directory produces nothing and is not recreated.
        Map<IPath, IPath> files = new HashMap<IPath, IPath>();

        if (file.isDirectory()) {
            for (File f : file.listFiles()) {
                // parent grows by this directory's name at each level, so files end up under a
                // folder named after the root directory.
                files.putAll(getFiles(f, parent.append(file.getName())));
            }

            return files;
        }

        // A plain file passed directly maps to the unchanged parent path.
        files.put(new Path(file.getAbsolutePath()), parent);
        return files;
    }

    /**
     * Get an imported project.
     * 
     * @param projectName
     * @return An imported CDT project.
     */
    private IProject getProject(String projectName) {

        // Returns the project only when ProjectCoreUtils recognizes it as a CCS project; otherwise
        // null, which every caller treats as nothing to do.
        IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(projectName);

        if (ProjectCoreUtils.isCCSProject(project))
            return project;

        return null;
    }

    /**
     * Show dialog with issues reported during action delegates execution.
     */
    private static void showIssues(String message, IStatus status, Shell shell) {
        // Each action method passes the callback's multi-status here, so all collected issues
        // appear in one dialog.
        ErrorDialog.openError(shell, CommonProjectUIMessages.summaryDialog_title, message, status);
    }

    /**
     * Select and reveal a project in Project Navigator.
     */
    private static void selectAndReveal(final IProject project, final IWorkbenchWindow window) {

        // A null project, as when a service returns none, means there is nothing to reveal.
        if (project == null) {
            return;
        }

        // Delay selection of a project and revelation of its files in the tree.
        final WorkbenchJob job = new WorkbenchJob("") {
            @Override
            public IStatus runInUIThread(IProgressMonitor monitor) {
                try {
                    // Opens or activates Project Explorer; a PartInitException is swallowed, which
                    // simply skips the selection.
                    final IViewPart vp = window.getActivePage().showView(IPageLayout.ID_PROJECT_EXPLORER);
                    vp.setFocus();

                    ISetSelectionTarget st = null;

                    // The view may support selection directly or through an adapter; if it offers
                    // neither, no selection is made.
                    if (vp instanceof ISetSelectionTarget) {
                        st = (ISetSelectionTarget) vp;

                    } else if (vp instanceof IAdaptable) {
                        st = ((IAdaptable) vp).getAdapter(ISetSelectionTarget.class);
                    }

                    if (st != null) {
                        st.selectReveal(new StructuredSelection(project));
                    }
                } catch (PartInitException e) {
                    // ignore
                }

                return Status.OK_STATUS;
            }
        };

        job.schedule(100);
    }

    /**
     * Invokes all registered listeners.
     */
    private synchronized void onProjectChanged() {
        for (IProjectListener listener : listeners) {
            try {
                listener.onProjectChanged();
            } catch (Throwable ignore) {
                // ignore
            }
        }
    }

    /**
     * Synchronized with onProjectChanged, so a listener added during a notification pass waits
     * until the pass ends.
     */
    @Override
    public synchronized void addProjectListener(IProjectListener listener) {
        listeners.add(listener);
    }

    /**
     * Also synchronized with onProjectChanged; a listener removed while a pass runs may still
     * receive that pass's notification.
     */
    @Override
    public synchronized void removeProjectListener(IProjectListener listener) {
        listeners.remove(listener);
    }
}
