/*
 * Builds each selected buildable file on its own by deleting the compiled object for that file and
 * asking make to rebuild only that object as a target. run saves dirty editors in the files'
 * projects and then schedules a BuildJob under the workspace build rule. The job cancels any other
 * BuildJob in the manual-build family and calls build for each file with one progress unit. build
 * derives the object path from the managed build info, the compiler tool (or its per-file
 * override) and any explicit object directory, then creates a make target with that name and
 * builds it.
 */
package com.ti.ccstudio.project.ui.internal.actions;

import com.ti.ccstudio.project.core.internal.build.CCSMakefileGenerator;
import com.ti.ccstudio.project.core.internal.build.CompilerOutputNameProvider;
import com.ti.ccstudio.project.core.util.ProjectCoreUtils;
import com.ti.ccstudio.project.ui.internal.ProjectUIMessages;
import com.ti.ccstudio.project.ui.internal.ProjectUIPlugin;

import java.io.File;

import org.eclipse.cdt.make.core.IMakeTarget;
import org.eclipse.cdt.make.core.IMakeTargetManager;
import org.eclipse.cdt.make.core.MakeCorePlugin;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IManagedBuildInfo;
import org.eclipse.cdt.managedbuilder.core.IResourceConfiguration;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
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
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.FileEditorInput;

public class BuildFileAction extends BaseBuildFileAction
{
    /**
     * Joining the manual-build family lets the job manager's find return it, which is how newer
     * BuildJobs locate and cancel older ones.
     */
    private class BuildJob extends Job
    {

        private BuildJob()
        {

            super(ProjectUIMessages.buildFileAction_jobName);
        }

        @Override
        protected IStatus run(IProgressMonitor monitor)
        {

            // Cancel other BuildFile jobs
            synchronized (BuildJob.class)
            {
                // The cancel check sits inside the class lock, so when two jobs race, the one
                // cancelled first returns here instead of cancelling the other in turn.
                if (monitor.isCanceled())
                    return Status.CANCEL_STATUS;

                // find returns every job in the manual-build family, including clean jobs and
                // ordinary builds; only other BuildJob instances are cancelled, so the most recent
                // request is the one that goes on.
                for (Job j : getJobManager().find(ResourcesPlugin.FAMILY_MANUAL_BUILD))
                {
                    if (j != this && j instanceof BuildJob)
                    {
                        j.cancel();
                    }
                }
            }

            try
            {
                // One unit per selected file, matched by the one-unit SubProgressMonitor each
                // build call receives.
                monitor.beginTask(getName(), selectedBuildableFiles.size());
                for (IFile r : selectedBuildableFiles)
                {
                    // Checked between files, so a cancel takes effect once the file that is
                    // currently building has finished.
                    if (monitor.isCanceled())
                        break;

                    build(r, new SubProgressMonitor(monitor, 1));
                }
                // A cancel noticed after the last file still reports CANCEL_STATUS rather than OK.
                if (monitor.isCanceled())
                    return Status.CANCEL_STATUS;
            }
            catch (OperationCanceledException e)
            {
                // An OperationCanceledException raised inside a file's build is reported as a
                // cancel as well.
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

            // Identity comparison with the family constant; any other family object gives false.
            if (ResourcesPlugin.FAMILY_MANUAL_BUILD == family)
                return true;
            return false;
        }
    }

    @Override
    public void init(IWorkbenchWindow window)
    {

        super.init(window);
    }

    @Override
    public void run(IAction action)
    {

        // saveFile saves every dirty editor in the file's project, so later files from the same
        // project find nothing left to save; all saving happens before scheduling, so make reads
        // the saved contents.
        for (IFile r : selectedBuildableFiles)
        {
            saveFile(r);
        }

        BuildJob j = new BuildJob();
        // Holding the workspace build rule keeps the job from running at the same time as other
        // builds that need that rule.
        j.setRule(ResourcesPlugin.getWorkspace().getRuleFactory().buildRule());
        j.schedule();
    }

    private void build(IFile r, IProgressMonitor monitor)
    {

        // Excluded files are skipped before beginTask, and their progress unit is simply left
        // unreported.
        if (ProjectCoreUtils.isExcludedFromBuild(r))
            return;

        monitor.beginTask(NLS.bind(ProjectUIMessages.buildFileAction_task_rebuildingFile,
                r.getProjectRelativePath()), 1);
        try
        {
            IProject project = r.getProject();

            // A missing project or one without managed build info is skipped silently; the finally
            // block still calls done.
            if (!project.exists())
            {
                return;
            }

            IManagedBuildInfo buildInfo = ManagedBuildManager.getBuildInfo(project);
            if (buildInfo == null)
            {
                return;
            }

            // remove output file
            IPath sourcePath = r.getProjectRelativePath();
            // Working directory is the project location plus the configuration name with a
            // trailing separator, e.g. /ws/proj/Debug/.
            IPath workingDirectoryPath = project.getLocation().append(
                    buildInfo.getConfigurationName()).addTrailingSeparator();
            // The object path keeps the source's project-relative folders and swaps the extension
            // for the one the build info maps it to, e.g. src/main.c with a mapped extension obj
            // gives src/main.obj.
            IPath outputFilePathNoWorkingDirectory = sourcePath.removeFileExtension()
                    .addFileExtension(buildInfo.getOutputExtension(r.getFileExtension()));
            IConfiguration conf = buildInfo.getDefaultConfiguration();
            // Starts from the toolchain's compiler tool; a per-file resource configuration may
            // hold a tool derived from it with file-specific settings.
            ITool toolToUse = ProjectCoreUtils.getTICompilerTool(conf.getToolChain());

            // check tool overrides

            IResourceConfiguration ri = conf.getResourceConfiguration(r.getFullPath().toString());
            if (ri != null)
            {
                for (ITool rtool : ri.getTools())
                {
                    // Only a tool whose superclass is exactly that compiler tool instance is
                    // taken, and the first match wins.
                    if (rtool.getSuperClass() == toolToUse)
                    {
                        toolToUse = rtool;
                        break;
                    }
                }
            }

            IPath objDirec = CompilerOutputNameProvider.getExplicitObjDirectoryPath(toolToUse,
                    workingDirectoryPath, true);
            if (objDirec != null)
            {
                // An explicit object directory replaces the source's folders and keeps only the
                // file name, e.g. src/main.obj becomes obj/main.obj.
                outputFilePathNoWorkingDirectory = objDirec.append(outputFilePathNoWorkingDirectory.lastSegment());
            }

            IPath outputFileAbsolutePath = outputFilePathNoWorkingDirectory;
            // The object directory may already be absolute; otherwise the path is resolved under
            // the working directory.
            if (!outputFileAbsolutePath.isAbsolute())
                outputFileAbsolutePath = workingDirectoryPath.append(outputFilePathNoWorkingDirectory);
            File outputFile = outputFileAbsolutePath.toFile();

            // Deleting the existing object makes make rebuild the target even when it would
            // otherwise count as up to date.
            if (outputFile.isFile())
            {
                outputFile.delete();
            }

            // invoke make

            String makeTarget = CCSMakefileGenerator.escapeWhitespaces(outputFilePathNoWorkingDirectory.toString());

            // The make target is the path before it was resolved against the working directory,
            // with whitespace escaped so make reads it as a single name.
            IMakeTargetManager mtm = MakeCorePlugin.getDefault().getTargetManager();

            String[] builders = mtm.getTargetBuilders(project);

            // Uses the first target builder of the project
            IMakeTarget mt = mtm.createTarget(project, makeTarget, builders[0]);
            // The build target attribute is set to the same escaped name, so make is asked for
            // this one object only.
            mt.setBuildAttribute(IMakeTarget.BUILD_TARGET, makeTarget);
            mt.build(new SubProgressMonitor(monitor, 1));

        }
        catch (CoreException x)
        {
            // Core failures are only logged; the job goes on with the remaining files.
            ProjectUIPlugin.log(x);
        }
        finally
        {
            monitor.done();
        }

    }

    /**
     * Covers all workbench windows and pages and saves any dirty file-based editor whose file is
     * in r's project, not just the editor for r itself.
     */
    private void saveFile(IFile r)
    {

        // Save dirty editors of files in the same project
        for (IWorkbenchWindow w : PlatformUI.getWorkbench().getWorkbenchWindows())
        {
            for (IWorkbenchPage p : w.getPages())
            {
                for (IEditorPart e : p.getDirtyEditors())
                {
                    if (e.getEditorInput() instanceof FileEditorInput)
                    {
                        FileEditorInput f = (FileEditorInput)e.getEditorInput();
                        if (f.getFile().getProject() == r.getProject())
                        {
                            e.doSave(null);
                        }
                    }
                }
            }
        }
    }

}
