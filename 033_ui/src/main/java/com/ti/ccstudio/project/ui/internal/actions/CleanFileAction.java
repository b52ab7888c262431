/*
 * Cleans each selected buildable file by clearing its C/C++ problem markers and deleting the
 * compiled object for it. run schedules a CleanJob under the workspace build rule; the job cancels
 * other CleanJobs in the manual-build family and calls cleanFile for each file with one progress
 * unit. cleanFile resolves the object path the same way a single-file build does. If the object
 * exists, it writes progress to the CDT console, deletes the object, refreshes the containers that
 * held it and touches the source.
 */
package com.ti.ccstudio.project.ui.internal.actions;

import com.ti.ccstudio.project.core.internal.build.CompilerOutputNameProvider;
import com.ti.ccstudio.project.core.util.ProjectCoreUtils;
import com.ti.ccstudio.project.ui.internal.ProjectUIMessages;
import com.ti.ccstudio.project.ui.internal.ProjectUIPlugin;

import java.io.File;
import java.io.IOException;

import org.eclipse.cdt.core.CCorePlugin;
import org.eclipse.cdt.core.ConsoleOutputStream;
import org.eclipse.cdt.core.resources.IConsole;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IManagedBuildInfo;
import org.eclipse.cdt.managedbuilder.core.IResourceConfiguration;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.IAction;
import org.eclipse.osgi.util.NLS;

public class CleanFileAction extends BaseBuildFileAction
{
    /**
     * Joining the manual-build family lets newer CleanJobs find and cancel this one.
     */
    private class CleanJob extends Job
    {
        private CleanJob()
        {

            super(ProjectUIMessages.cleanFileAction_jobName);
        }

        @Override
        protected IStatus run(IProgressMonitor monitor)
        {

            // Cancel other CleanFile jobs
            synchronized (CleanJob.class)
            {
                // The cancel check is inside the class lock, so of two racing CleanJobs the one
                // cancelled first returns here before it can cancel the other.
                if (monitor.isCanceled())
                    return Status.CANCEL_STATUS;

                // Only other CleanJob instances are cancelled; build jobs in the same family are
                // left alone.
                for (Job j : getJobManager().find(ResourcesPlugin.FAMILY_MANUAL_BUILD))
                {
                    if (j != this && j instanceof CleanJob)
                    {
                        j.cancel();
                    }
                }
            }

            try
            {
                monitor.beginTask(getName(), selectedBuildableFiles.size());
                for (IFile r : selectedBuildableFiles)
                {
                    cleanFile(r, new SubProgressMonitor(monitor, 1));
                }
                // A cancel seen once the files have been processed still turns the result into
                // CANCEL_STATUS.
                if (monitor.isCanceled())
                    return Status.CANCEL_STATUS;
            }
            catch (OperationCanceledException e)
            {
                return Status.CANCEL_STATUS;
            }
            finally
            {
                monitor.done();
            }

            return Status.OK_STATUS;
        }

        @Override
        public boolean belongsTo(Object family)
        {

            if (ResourcesPlugin.FAMILY_MANUAL_BUILD == family)
                return true;
            return false;
        }
    }

    public CleanFileAction()
    {

        super();
    }

    @Override
    public void run(IAction action)
    {

        // No editors are saved first, because the job only removes outputs and markers.
        CleanJob j = new CleanJob();
        j.setRule(ResourcesPlugin.getWorkspace().getRuleFactory().buildRule());
        j.schedule();
    }

    private void cleanFile(IFile r, IProgressMonitor monitor)
    {

        monitor.beginTask(NLS.bind(ProjectUIMessages.cleanFileAction_task_cleaningFile,
                r.getProjectRelativePath()), 1);

        // Markers are removed before the project checks, so they are cleared even when the project
        // is missing or has no managed build info.
        removeAllMarkers(r);

        try
        {
            IProject project = r.getProject();

            if (!project.exists())
            {
                return;
            }

            IManagedBuildInfo buildInfo = ManagedBuildManager.getBuildInfo(project);
            if (buildInfo == null)
            {
                return;
            }

            IPath sourcePath = r.getProjectRelativePath();
            // Working directory is the project location plus the configuration name, e.g.
            // /ws/proj/Debug/; the object path mirrors the source's project-relative path with the
            // build info's output extension.
            IPath workingDirectoryPath = project.getLocation().append(buildInfo.getConfigurationName()).addTrailingSeparator();
            IPath outputFilePathNoWorkingDirectory = sourcePath.removeFileExtension().addFileExtension(
                    buildInfo.getOutputExtension(r.getFileExtension()));
            IConfiguration conf = buildInfo.getDefaultConfiguration();
            ITool toolToUse = ProjectCoreUtils.getTICompilerTool(conf.getToolChain());

            // Check resource variants

            IResourceConfiguration ri = conf.getResourceConfiguration(r.getFullPath().toString());
            // A per-file resource configuration may override the compiler tool; the first tool
            // whose superclass is the toolchain compiler is used instead.
            if (ri != null)
            {
                for (ITool rtool : ri.getTools())
                {
                    if (rtool.getSuperClass() == toolToUse)
                    {
                        toolToUse = rtool;
                        break;
                    }
                }
            }
            IPath objDirec = CompilerOutputNameProvider.getExplicitObjDirectoryPath(toolToUse, workingDirectoryPath, false);
            // An explicit object directory replaces the source's folders and keeps only the
            // object's file name.
            if (objDirec != null)
            {
                outputFilePathNoWorkingDirectory = objDirec.append(outputFilePathNoWorkingDirectory.lastSegment());
            }
            IPath outputFileAbsolutePath = outputFilePathNoWorkingDirectory;
            if (!outputFileAbsolutePath.isAbsolute())
                outputFileAbsolutePath = workingDirectoryPath.append(outputFilePathNoWorkingDirectory);
            File outputFile = outputFileAbsolutePath.toFile();

            // Console output, deletion, refresh and touch happen only when the object exists as a
            // regular file; otherwise the clean does nothing further.
            if (outputFile.isFile())
            {

                IConsole console = CCorePlugin.getDefault().getConsole();
                console.start(project);
                ConsoleOutputStream cos = null;
                try
                {
                    cos = console.getOutputStream();
                    // getBytes uses the platform's default charset for the console text.
                    cos.write(NLS.bind(ProjectUIMessages.cleanFileAction_console_cleaningFile,
                            r.getProjectRelativePath()).getBytes());

                    outputFile.delete();
                    // Refreshing every workspace container mapped to the object's parent folder
                    // makes the workspace drop the deleted file; one folder can map to more than
                    // one container.
                    for (IContainer c : ResourcesPlugin.getWorkspace().getRoot().findContainersForLocationURI(outputFile.getParentFile().toURI()))
                    {
                        c.refreshLocal(1, null);
                    }
                    // Touching the source sends a resource change for it, so builders see the file
                    // as changed.
                    r.touch(null);

                    cos.write(ProjectUIMessages.cleanFileAction_console_done.getBytes());
                }
                finally
                {
                    // The stream is closed even when deletion, refresh or touch throws, and a
                    // failure while closing is ignored.
                    try
                    {
                        if (cos != null)
                        {
                            cos.close();
                        }
                    }
                    catch (IOException e)
                    {
                    }
                }
            }
        }
        catch (Exception x)
        {
            // Catching Exception broadly means refresh or touch failures and runtime errors are
            // logged and the job still moves on to the next file.
            ProjectUIPlugin.log(x);
        }
        finally
        {
            monitor.done();
        }

    }

    /**
     * Removes all C/C++ problem markers from the given file.
     *
     * @param r
     */
    private void removeAllMarkers(IFile r)
    {

        try
        {
            // Searches this marker type and its subtypes; at infinite depth a file covers only
            // itself.
            IMarker[] m = r.findMarkers("org.eclipse.cdt.core.problem", true, IResource.DEPTH_INFINITE);
            if (m != null)
            {
                // All found markers are deleted in one workspace call; a CoreException from the
                // lookup or the delete leaves the markers in place.
                r.getWorkspace().deleteMarkers(m);
            }
        }
        catch (CoreException e)
        {
        }

    }

}
