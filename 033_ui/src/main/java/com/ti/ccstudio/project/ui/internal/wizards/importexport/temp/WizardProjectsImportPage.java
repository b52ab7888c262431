/*
 * Lets the user pick a directory, searches it for .project files in a forked, cancelable run, and
 * lists the projects found as checked entries. The search runs from updateProjectsList whenever a
 * path is given by Enter, focus loss or the Browse dialog, and is skipped when the path equals the
 * last one searched. Projects whose name already exists in the workspace are left out with a
 * warning. createProjects runs one workspace operation that creates and opens each checked project
 * through createExistingProject, either in place on disk or copied into the workspace location.
 */
package com.ti.ccstudio.project.ui.internal.wizards.importexport.temp;

import com.ti.ccstudio.project.ui.internal.ProjectUIPlugin;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.actions.WorkspaceModifyOperation;

/**
 * The page of the project import wizard: finds the projects (directories with a .project file)
 * under a directory and creates the chosen ones in the workspace, in place or copied into it.
 */
public class WizardProjectsImportPage extends WizardPage
{
    /** A project found on disk */
    public static class ProjectRecord
    {
        /**
         * The .project file itself; its parent directory is the project's location on disk.
         */
        final File projectDescriptionFile;
        final String projectName;
        /**
         * createExistingProject sets the location of this description before creating the project,
         * so creating a project changes the record's description.
         */
        final IProjectDescription description;

        ProjectRecord(File projectDescriptionFile) throws CoreException
        {
            this.projectDescriptionFile = projectDescriptionFile;
            IWorkspace workspace = ResourcesPlugin.getWorkspace();
            // Reading the description can throw CoreException, so a record exists only for a
            // readable .project, and the name comes from that file rather than from the directory.
            this.description = workspace.loadProjectDescription(new Path(projectDescriptionFile.getAbsolutePath()));
            this.projectName = description.getName();
        }

        public String getProjectName()
        {
            return projectName;
        }

        @Override
        public String toString()
        {
            // Shows each project as its name and directory, for example demo (/work/demo).
            return projectName + " (" + projectDescriptionFile.getParent() + ")"; //$NON-NLS-1$ //$NON-NLS-2$
        }
    }

    private Text txtRootDirectory;
    private CheckboxTableViewer projectsList;
    private Button chkCopyProjects;
    /**
     * Every project listed by the last search, checked or not; createProjects reads the checked
     * ones from the viewer instead.
     */
    private ProjectRecord[] selectedProjects = new ProjectRecord[0];
    /** The directory searched last; a path is searched once when it is given */
    private String lastPath;

    public WizardProjectsImportPage()
    {
        super("wizardExternalProjectsPage"); //$NON-NLS-1$
        setTitle(DataTransferMessages.WizardProjectsImportPage_ImportProjectsTitle);
        setDescription(DataTransferMessages.WizardProjectsImportPage_ImportProjectsDescription);
        // The page stays incomplete until a search finds a project or a project is checked.
        setPageComplete(false);
    }

    @Override
    public void createControl(Composite parent)
    {
        Composite workArea = new Composite(parent, SWT.NONE);
        workArea.setLayout(new GridLayout(3, false));
        workArea.setLayoutData(new GridData(GridData.FILL_BOTH));

        new Label(workArea, SWT.NONE).setText(DataTransferMessages.WizardProjectsImportPage_RootSelectTitle);
        txtRootDirectory = new Text(workArea, SWT.BORDER);
        txtRootDirectory.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        // the directory is searched when it is given (Enter, leaving the field or Browse), not at each keystroke
        txtRootDirectory.addTraverseListener(e -> {
            if (e.detail == SWT.TRAVERSE_RETURN) {
                // Consuming Enter keeps it from reaching the wizard's default button.
                e.doit = false;
                updateProjectsList(txtRootDirectory.getText().trim());
            }
        });
        txtRootDirectory.addFocusListener(new FocusAdapter()
        {
            @Override
            public void focusLost(FocusEvent e)
            {
                // Leaving the field also searches; after an Enter the same path is not searched
                // again, because lastPath already holds it.
                updateProjectsList(txtRootDirectory.getText().trim());
            }
        });
        Button browse = new Button(workArea, SWT.PUSH);
        browse.setText(DataTransferMessages.DataTransfer_browse);
        browse.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent e)
            {
                DirectoryDialog dialog = new DirectoryDialog(getShell());
                dialog.setMessage(DataTransferMessages.WizardProjectsImportPage_SelectDialogTitle);
                // The dialog starts at the typed path.
                dialog.setFilterPath(txtRootDirectory.getText());
                String dir = dialog.open();
                if (dir != null) {
                    txtRootDirectory.setText(dir);
                    // A canceled dialog returns null and changes nothing.
                    updateProjectsList(dir);
                }
            }
        });

        Label lbl = new Label(workArea, SWT.NONE);
        lbl.setText(DataTransferMessages.WizardProjectsImportPage_ProjectsListTitle);
        lbl.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 3, 1));
        projectsList = CheckboxTableViewer.newCheckList(workArea, SWT.BORDER);
        GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1);
        gd.heightHint = 200;
        projectsList.getControl().setLayoutData(gd);
        projectsList.setContentProvider(ArrayContentProvider.getInstance());
        projectsList.setLabelProvider(new LabelProvider());
        // Checking or unchecking keeps the page complete only while at least one project is
        // checked.
        projectsList.addCheckStateListener(event -> setPageComplete(projectsList.getCheckedElements().length > 0));

        chkCopyProjects = new Button(workArea, SWT.CHECK);
        chkCopyProjects.setText(DataTransferMessages.WizardProjectsImportPage_CopyProjectsIntoWorkspace);
        chkCopyProjects.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 3, 1));

        setControl(workArea);
    }

    /** Searches the directory, away from the display thread and cancelable, and lists the projects that are not yet in the workspace */
    public void updateProjectsList(final String path)
    {
        // Only a path that differs from the last one is searched; the first call always goes
        // ahead, because lastPath starts as null.
        if (path.equals(lastPath)) {
            return;
        }
        // The path is recorded before the search, so an empty or missing directory is also not
        // searched again until the path changes.
        lastPath = path;
        List<ProjectRecord> found = new ArrayList<ProjectRecord>();
        boolean someInWorkspace = false;
        // An empty path, or one that is not a directory, gives an empty list.
        if (path.length() > 0 && new File(path).isDirectory()) {
            final List<File> files = new ArrayList<File>();
            try {
                // The search runs forked and cancelable with its own visited set; the files list
                // is filled on that thread and read here after run returns.
                getContainer().run(true, true, monitor -> collectProjectFiles(new File(path), files, new HashSet<File>(), monitor));
            } catch (InvocationTargetException e) {
                ProjectUIPlugin.log(e.getTargetException());
            } catch (InterruptedException e) {
                // not thrown: a canceled search lists what it found
            }
            for (File f : files) {
                try {
                    // A .project that fails to load is logged and skipped, and the other projects
                    // are still listed.
                    ProjectRecord record = new ProjectRecord(f);
                    // A name already used in the workspace is left out of the list and turns on
                    // the warning.
                    if (ResourcesPlugin.getWorkspace().getRoot().getProject(record.projectName).exists()) {
                        someInWorkspace = true;
                    } else {
                        found.add(record);
                    }
                } catch (CoreException e) {
                    ProjectUIPlugin.log(e);
                }
            }
        }
        selectedProjects = found.toArray(new ProjectRecord[found.size()]);
        projectsList.setInput(selectedProjects);
        // Every listed project starts checked, so the page is complete whenever a project was
        // found.
        projectsList.setAllChecked(true);
        setPageComplete(selectedProjects.length > 0);
        // The workspace warning takes precedence; otherwise a non-empty path with nothing to
        // import gives a warning, and an empty path clears the message. For example, with two
        // projects found and one already in the workspace, one project is listed and the
        // projectsInWorkspace warning shows.
        setMessage(someInWorkspace ? DataTransferMessages.WizardProjectsImportPage_projectsInWorkspace
            : selectedProjects.length == 0 && path.length() > 0 ? DataTransferMessages.WizardProjectsImportPage_noProjectsToImport : null,
            WARNING);
    }

    /**
     * The .project files in the directory tree; a directory with one is not searched further, nor is
     * one already visited under another path (a link), nor any once the search is canceled
     */
    static void collectProjectFiles(File dir, List<File> files, Set<File> visited, IProgressMonitor monitor)
    {
        File[] contents;
        try {
            // The search stops at once when it is canceled or when the canonical path was seen
            // before, so links to visited directories are not searched twice; an IOException, or a
            // null from listFiles for an unreadable directory, also stops it.
            contents = monitor.isCanceled() || !visited.add(dir.getCanonicalFile()) ? null : dir.listFiles();
        } catch (IOException e) {
            contents = null;
        }
        if (contents == null) {
            return;
        }
        for (File f : contents) {
            // Finding the description file ends the search of this directory, so projects nested
            // inside a project are not found.
            if (f.isFile() && IProjectDescription.DESCRIPTION_FILE_NAME.equals(f.getName())) {
                files.add(f);
                return;
            }
        }
        for (File f : contents) {
            // Hidden directories, named with a leading dot, are skipped.
            if (f.isDirectory() && !f.getName().startsWith(".")) { //$NON-NLS-1$
                collectProjectFiles(f, files, visited, monitor);
            }
        }
    }

    /** Creates the checked projects; false when the creation failed */
    public boolean createProjects()
    {
        // The checked projects and the copy choice are read here on the display thread, because
        // the operation runs forked and must not touch the widgets.
        final Object[] checked = projectsList.getCheckedElements();
        final boolean copy = chkCopyProjects.getSelection();
        WorkspaceModifyOperation op = new WorkspaceModifyOperation()
        {
            @Override
            protected void execute(IProgressMonitor monitor) throws CoreException
            {
                // The work is counted as one unit per project.
                SubMonitor sub = SubMonitor.convert(monitor, DataTransferMessages.WizardProjectsImportPage_CreateProjectsTask, checked.length);
                for (Object o : checked) {
                    // A CoreException stops the loop, and the projects created before it stay in
                    // the workspace.
                    createExistingProject((ProjectRecord) o, copy, sub.split(1));
                }
            }
        };
        try {
            getContainer().run(true, true, op);
        } catch (InterruptedException e) {
            // A cancel is reported as failure.
            return false;
        } catch (InvocationTargetException e) {
            Throwable t = e.getTargetException();
            if (t instanceof CoreException) {
                // A CoreException shows its status to the user; any other error is only logged.
                ErrorDialog.openError(getShell(), DataTransferMessages.WizardExternalProjectImportPage_errorMessage, null,
                    ((CoreException) t).getStatus());
            } else {
                ProjectUIPlugin.log(t);
            }
            return false;
        }
        return true;
    }

    /** Creates and opens one project, at its place or copied into the workspace */
    static IProject createExistingProject(ProjectRecord record, boolean copy, IProgressMonitor monitor) throws CoreException
    {
        IWorkspace workspace = ResourcesPlugin.getWorkspace();
        IProject project = workspace.getRoot().getProject(record.projectName);
        IProjectDescription description = record.description;
        // The project's directory on disk, which is the parent of its .project file.
        IPath location = new Path(record.projectDescriptionFile.getParentFile().getAbsolutePath());
        if (copy) {
            // A null location puts the new project in the workspace's default location for its
            // name.
            description.setLocation(null);
            SubMonitor sub = SubMonitor.convert(monitor, 3);
            project.create(description, sub.split(1));
            project.open(sub.split(1));
            org.eclipse.core.filesystem.IFileStore source = org.eclipse.core.filesystem.EFS.getLocalFileSystem().getStore(location);
            org.eclipse.core.filesystem.IFileStore target = org.eclipse.core.filesystem.EFS.getLocalFileSystem().getStore(project.getLocation());
            // Copies the whole directory into the new project's folder, overwriting files already
            // there; the refresh then makes the copied files known to the workspace.
            source.copy(target, org.eclipse.core.filesystem.EFS.OVERWRITE, sub.split(1));
            project.refreshLocal(IProject.DEPTH_INFINITE, null);
        } else {
            // A directory that already is the workspace's default place for the name gets a null
            // location rather than an explicit one; for example, with the workspace root at /ws, a
            // project demo at /ws/demo is created without a location.
            if (Platform_isDefaultLocation(workspace, location, record.projectName)) {
                description.setLocation(null);
            } else {
                description.setLocation(location);
            }
            SubMonitor sub = SubMonitor.convert(monitor, 2);
            project.create(description, sub.split(1));
            project.open(sub.split(1));
        }
        return project;
    }

    /** Whether the location is where the workspace keeps a project of that name */
    private static boolean Platform_isDefaultLocation(IWorkspace workspace, IPath location, String name)
    {
        // Compares the workspace root location, with the name appended, against the given path
        // using IPath equality.
        return workspace.getRoot().getLocation().append(name).equals(location);
    }
}
