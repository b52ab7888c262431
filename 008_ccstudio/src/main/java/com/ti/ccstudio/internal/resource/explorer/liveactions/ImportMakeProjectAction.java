/*
 * Copies a project folder that lies next to the current page into the workspace root and registers
 * it as a workspace project. doRun resolves the folder from the page location and fData[0].
 * importCMakeProject then reads the folder's .project description and refuses when a project of
 * that name already exists; otherwise it copies the files inside a workspace operation using
 * copyDirectory. Errors raised in that operation are carried out through a one-element array,
 * logged and shown to the user, and after importCMakeProject returns doRun reopens the editor.
 */
package com.ti.ccstudio.internal.resource.explorer.liveactions;

import com.ti.ccstudio.internal.resource.explorer.ResourceExplorerPlugin;
import com.ti.ccstudio.internal.resource.explorer.ResourceExplorerUtils;
import com.ti.ccstudio.resource.explorer.ResourceExplorerOpener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * Import C make projects into workspace
 * 
 */
public class ImportMakeProjectAction extends LiveAction
{

    /**
     * View in which the project is selected and revealed after an import, or when it already
     * exists.
     */
    public static final String PROJECT_EXPLORER_VIEW_ID = "org.eclipse.ui.navigator.ProjectExplorer"; //$NON-NLS-1$

    @Override
    protected void doRun()
    {
        IPath path = null;
        if (fPageLocation != null) {
            // With page /w/demo/index.html and fData[0] "proj", path is /w/demo/proj; an empty
            // argument uses /w/demo itself.
            if (fData != null && fData[0].length() != 0) {
                File htmlFile = fPageLocation.toFile();
                IPath currentpath = new Path(htmlFile.getParentFile()
                        .getAbsolutePath());
                path = new Path(currentpath + File.separator + fData[0]);
            } else {
                File htmlFile = fPageLocation.toFile();
                path = new Path(htmlFile.getParentFile().getAbsolutePath());
            }
        }
        importCMakeProject(path);
        ResourceExplorerOpener.openEditor(
                PlatformUI.getWorkbench().getActiveWorkbenchWindow(), false);
    }

    @Override
    protected int getArgCount()
    {
        return 1;
    }

    /**
     * Expects projectPath to be a folder holding a .project file; the project name in it, not the
     * folder name, decides the workspace project and the copy's folder.
     */
    public void importCMakeProject(IPath projectPath)
    {
        try {
            IWorkbenchWindow window = PlatformUI.getWorkbench()
                    .getActiveWorkbenchWindow();
            Shell shell = window.getShell();
            IWorkspace ws = ResourcesPlugin.getWorkspace();
            final IProjectDescription pd = ws.loadProjectDescription(projectPath.append(".project"));
            // getProject only returns a handle; exists() below tells whether the project is
            // already in the workspace.
            final IProject project = ws.getRoot().getProject(pd.getName());
            final File proj = projectPath.toFile();

            if (project != null && project.exists()) {
                ResourceExplorerUtils.selectAndReveal(project, window,
                        PROJECT_EXPLORER_VIEW_ID);
                MessageDialog
                        .openInformation(shell, "Importing C Make Project", //$NON-NLS-1$
                                "The project " //$NON-NLS-1$
                                        + project.getName()
                                        + " has already been imported into the workspace. You must rename or delete the existing project before you can import a new copy of it"); //$NON-NLS-1$

                return;
            }

            // The anonymous runnable can only assign through a final reference, so the array
            // carries a failure back out of ws.run.
            final Exception[] importError = new Exception[1];
            // The build rule locks the workspace for the copy and creation, and AVOID_UPDATE lets
            // the workspace defer change notifications until the operation ends.
            ws.run(new IWorkspaceRunnable() {
                @Override
                public void run(IProgressMonitor monitor) throws CoreException {
                    try {
                        IWorkspace ws = ResourcesPlugin.getWorkspace();

                        // The target is the workspace root location plus the project name; mkdir
                        // leaves an existing folder as it is, and copyDirectory writes over files
                        // inside it.
                        File dir = new File(ws.getRoot().getLocation()
                                + File.separator + pd.getName());
                        dir.mkdir();
                        copyDirectory(proj, dir);

                        IProjectDescription dirDescription = ws.loadProjectDescription(new Path(
                                dir.getAbsolutePath()).append(".project")); //$NON-NLS-1$
                        IProject copiedProject = ws.getRoot().getProject(
                                dirDescription.getName());
                        
                        copiedProject.create(dirDescription, new SubProgressMonitor(
                                monitor, 5));
                        // Opening the project and refreshing it to full depth make the copied
                        // files visible as workspace resources.
                        if (copiedProject.exists()) {
                            copiedProject.open((IProgressMonitor) null);
                            copiedProject.refreshLocal(IResource.DEPTH_INFINITE,
                                    new SubProgressMonitor(monitor, 2));
                        }
                    } catch (Exception e) {
                        // Any exception, checked or not, is recorded instead of thrown, so ws.run
                        // completes and the caller reports it.
                        importError[0] = e;
                    }
                }
            }, ws.getRuleFactory().buildRule(), IWorkspace.AVOID_UPDATE,
                    new SubProgressMonitor(new NullProgressMonitor(), 10));

            if (importError[0] != null) {
                ResourceExplorerPlugin.log(importError[0]);
                MessageDialog.openError(shell, "Importing C Make Project", //$NON-NLS-1$
                        "The project " + pd.getName() //$NON-NLS-1$
                                + " could not be imported: " //$NON-NLS-1$
                                + importError[0].getMessage());
                return;
            }
            
            // The handle obtained before the copy names the same project, so it now refers to the
            // newly created one.
            ResourceExplorerUtils.selectAndReveal(project, window,
                    PROJECT_EXPLORER_VIEW_ID);
            
        } catch (CoreException cx) {
            // Failures of loadProjectDescription or ws.run itself end up here; only the cause is
            // logged and no dialog appears.
            ResourceExplorerPlugin.log(cx.getCause());
        }

    }

    /**
     * Copies a file or a whole tree recursively, creating each missing target directory with
     * mkdir, which works because parents are created before their children.
     */
    public void copyDirectory(File sourceLocation, File targetLocation)
            throws IOException
    {

        if (sourceLocation.isDirectory()) {
            if (!targetLocation.exists()) {
                targetLocation.mkdir();
            }

            String[] children = sourceLocation.list();
            for (int i = 0; i < children.length; i++) {
                copyDirectory(new File(sourceLocation, children[i]), new File(
                        targetLocation, children[i]));
            }
        } else {

            InputStream in = new FileInputStream(sourceLocation);
            OutputStream out = new FileOutputStream(targetLocation);
            try {
                // Copy the bits from input stream to output stream
                byte[] buf = new byte[1024];
                int len;
                // read returns -1 at end of stream, which stops the loop; each chunk is at most
                // 1024 bytes.
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
            } finally {
                in.close();
                out.close();
            }
        }
    }

}
