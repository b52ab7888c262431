package com.ti.ccstudio.debug.internal.ui.program.load.options;

import com.ti.ccstudio.debug.ui.CCSDebugUIPlugin;
import com.ti.ccstudio.project.core.util.ProjectCoreUtils;

import java.lang.reflect.InvocationTargetException;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.core.runtime.jobs.IJobManager;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.debug.core.model.ILaunchConfigurationDelegate2;
import org.eclipse.debug.internal.ui.DebugUIMessages;
import org.eclipse.debug.internal.ui.DebugUIPlugin;
import org.eclipse.debug.ui.IDebugUIConstants;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialogWithToggle;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.progress.IProgressService;

/**
 * The class that checks the automatic build which must done before the loading out file into
 * target.
 */
public class BuildBeforeLoadCheck {
    /** The debug UI's preference whether a launch waits for a running build (gone from the platform's constants) */
    private static final String PREF_WAIT_FOR_BUILD = IDebugUIConstants.PLUGIN_ID + ".wait_for_build"; //$NON-NLS-1$

    // the project need to be built
    Set<IProject> projects;
    // the out file used for deciding which project should be built
    String[] outFilePaths = null;
    // the result of the launch
    boolean launchResult = false;

    public BuildBeforeLoadCheck(String outFilePath) {
        this(new String[] { outFilePath });
    }

    public BuildBeforeLoadCheck(String[] outFilePaths) {
        this.outFilePaths = outFilePaths;
    }

    /**
     * The main method to perform the checking and build
     */
    public boolean saveAndBuildIfNeeded() {
        // Program file change notifications are ignored while saving and building. The finally
        // block always ends this, including on the early returns.
        CCSDebugUIPlugin.getDefault().getProgramFileChangeManager().beginIgnoringChanges();
        try {
            projects = new HashSet<IProject>();
            // identify the project to which the out file belongs to
            for (String outFilePath : outFilePaths) {
                IProject project = null;
                if (outFilePath != null) {
                    project = ProjectCoreUtils.findBuildArtifactOwner(new Path(outFilePath));
                }

                if (project != null) {
                    projects.add(project);
                }
            }

            // Out files that have no owning project need no build, so loading goes ahead.
            if (projects.size() == 0) {
                return true;
            }

            IPreferenceStore store = CCSDebugUIPlugin.getDefault().getPreferenceStore();
            // if the setting didn't turn on, just return true
            if (!store.getBoolean("REBUILD_PROGRAM_BEFORE_LOADING")) { //$NON-NLS-1$
                return true;
            }

            // The build prompt and progress dialog need the UI thread. launchResult carries the
            // outcome back out of the runnable.
            Display.getDefault().syncExec(new Runnable() {
                public void run() {
                    launchResult = launchInForeground();
                }
            });

        } finally {
            CCSDebugUIPlugin.getDefault().getProgramFileChangeManager().endIgnoringChanges();
        }
        return launchResult;
    }
    
    @SuppressWarnings("restriction")
    public boolean launchInForeground() {
        boolean wait = false;
        final boolean[] result = { true };
        IJobManager jobManager = Job.getJobManager();
        // The wait-for-build preference is consulted only while a manual or automatic build job is
        // queued or running.
        if (jobManager.find(ResourcesPlugin.FAMILY_AUTO_BUILD).length > 0
                || jobManager.find(ResourcesPlugin.FAMILY_MANUAL_BUILD).length > 0) {
            IPreferenceStore store = DebugUIPlugin.getDefault().getPreferenceStore();
            String waitForBuild = store.getString(PREF_WAIT_FOR_BUILD);
            if (waitForBuild.equals(MessageDialogWithToggle.PROMPT)) {
                MessageDialogWithToggle dialog = MessageDialogWithToggle
                        .openYesNoCancelQuestion(getShell(),
                                DebugUIMessages.DebugUIPlugin_23, DebugUIMessages.DebugUIPlugin_24, null,
                                false, store, PREF_WAIT_FOR_BUILD);
                // This follows the dialog's Yes/No meanings without remapping them: Yes sets wait
                // to true and No sets it to false. Cancel aborts loading, and any other return
                // code keeps wait false.
                switch (dialog.getReturnCode()) {
                case IDialogConstants.YES_ID:
                    wait = true;
                    break;
                case IDialogConstants.NO_ID:
                    wait = false;
                    break;
                case IDialogConstants.CANCEL_ID:
                    return false;
                }
            } else {
                if (waitForBuild.equals(MessageDialogWithToggle.ALWAYS)) {
                    wait = true;
                }
            }
        }
        if (wait) {
            IWorkbench workbench = DebugUIPlugin.getDefault().getWorkbench();

            IProgressService progressService = workbench.getProgressService();

            IRunnableWithProgress runnable = new IRunnableWithProgress() {
				public void run(IProgressMonitor pm) throws InvocationTargetException {
                    // wait for build completion
                    try {
                        // The manual build is joined before the automatic build. An interrupt
                        // skips the wait, and building still goes ahead unless the monitor was
                        // cancelled.
                        jobManager.join(ResourcesPlugin.FAMILY_MANUAL_BUILD, pm);
                        jobManager.join(ResourcesPlugin.FAMILY_AUTO_BUILD, pm);
					} catch (InterruptedException e) {
                        // ignore
                    }
                    if (!pm.isCanceled()) {
						try {
							result[0] = buildAndLaunch(pm);
						} catch (CoreException e) {
							throw new InvocationTargetException(e);
						}
                    }
                }
            };
            try {
                progressService.busyCursorWhile(runnable);
            } catch (InterruptedException e) {
                // ignore
            } catch (InvocationTargetException e) {
                result[0] = false;
                handleInvocationTargetException(e);
            }
        } else {
            IRunnableWithProgress runnable = new IRunnableWithProgress() {
                public void run(IProgressMonitor monitor) throws InvocationTargetException {
                    try {
                        if(!buildAndLaunch(monitor))
                        {
                        	// A failed build or check makes the value returned below false.
                        	result[0] = false;
                        	monitor.setCanceled(true);
                        }
					} catch (CoreException e) {
						throw new InvocationTargetException(e);
					}
                }
            };
            try {
                PlatformUI.getWorkbench().getProgressService().busyCursorWhile(runnable);
			} catch (InvocationTargetException e) {
				result[0] = false;
				handleInvocationTargetException(e);
			} catch (InterruptedException e) {
				// ignore cancellation exception
            }
        }
        // Errors inside the progress runnables are reported here; a Cancel in the build prompt, a
        // failed save or final check, or a build error makes this method return false.
        return result[0];
    }
    
    /**
     * Initiate the build and launch within the given progress monitor.
     */
    public boolean buildAndLaunch(IProgressMonitor monitor) throws CoreException {

        // The task name shows only one project. The set is never empty here because
        // saveAndBuildIfNeeded returns early when it has no projects.
        String message = projects.iterator().next().getName() + "..."; //$NON-NLS-1$
        monitor.beginTask(message, IProgressMonitor.UNKNOWN);
        return launch(monitor);
    }
    
    private void handleInvocationTargetException(InvocationTargetException e) {
        Throwable targetException = e.getTargetException();
        Throwable t = e;
        // A wrapped CoreException is reported directly so its status appears in the dialog; any
        // other cause is reported as the wrapper exception.
        if (targetException instanceof CoreException) {
            t = targetException;
        }

        DebugUIPlugin.errorDialog(DebugUIPlugin.getShell(), DebugUIMessages.DebugUITools_Error_1,
                "Exception occurred during program laoading", t); //$NON-NLS-1$
    }
    /**
     * Returns the workbench shell.
     * 
     * @return Shell
     */
    private static Shell getShell() {
    	return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
    }
    
    public boolean launch(IProgressMonitor monitor) throws CoreException {
        // The steps run in a fixed order: save, then build, then the final check. Each later step
        // relies on the one before it.
        LoadProgramLaunchDelegate delegate = new LoadProgramLaunchDelegate(projects);
        if (monitor == null) {
            monitor = new NullProgressMonitor();
        }

        boolean build = false;
        IProgressMonitor subMonitor = monitor;

        // Step 1
        /* Prelaunch body */
        if (!((ILaunchConfigurationDelegate2) delegate).preLaunchCheck(null, null, monitor)) {
            // Cancelling the shared monitor also tells the caller's progress operation that
            // loading was stopped.
            monitor.setCanceled(true);
            return false;
        }

        // Step 2
        // Don't build if suppressed
        subMonitor = new SubProgressMonitor(monitor, 100);
        // buildForLaunch returns false when the delegate has already built or the build is
        // suppressed; the workspace build runs only when it returns true.
        build = ((ILaunchConfigurationDelegate2) delegate).buildForLaunch(null, null, subMonitor);
        if (build) {
            // Make sure all the changes are built
            ResourcesPlugin.getWorkspace().build(IncrementalProjectBuilder.INCREMENTAL_BUILD,
                    subMonitor);
        }
        // Step 3

        subMonitor = new SubProgressMonitor(monitor, 100);
        // The final check can stop loading; it is passed a null configuration and mode.
        if (!((ILaunchConfigurationDelegate2) delegate).finalLaunchCheck(null, null, subMonitor)) {
            monitor.setCanceled(true);
            return false;
        }
        
        return true;
    }

}
