/*
 * Provides a command handler that rebuilds the selected projects' build configurations by running
 * a clean build followed by a full build in one background workspace job. execute passes the
 * current structured selection to a lazily created CCSRebuildAction, whose runInBackground gathers
 * the configurations and schedules the job. The job belongs to the manual-build job family and
 * shows its progress to the user. A CoreException from either build becomes the job's returned
 * status.
 */
package com.ti.ccstudio.project.ui.internal.actions;

import java.util.List;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IBuildConfiguration;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.resources.WorkspaceJob;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.window.IShellProvider;
import org.eclipse.ui.handlers.HandlerUtil;
import org.eclipse.ui.progress.IProgressConstants2;

/**
 * Creates a rebuild all action
 */
public class RebuildProjectAction extends BuildProjectAction_hack
{
    
    /**
     * Build action that cleans the selected configurations and then performs
     * a full build.
     */
    private static class CCSRebuildAction extends CCSBuildAction {
        
        /**
         * Creates a full rebuild action.
         * 
         * @param shellProvider - provides a shell
         */
        public CCSRebuildAction(IShellProvider shellProvider) {
            // FULL_BUILD is given to the inherited action as its build kind; the clean step is
            // added separately in runInBackground.
            super(shellProvider, IncrementalProjectBuilder.FULL_BUILD);
        }
        
        @Override
        public void runInBackground(ISchedulingRule rule, Object[] jobFamilies) {
            // Null or empty means nothing in the selection can be built, so no job is scheduled.
            List buildConfigurations = getBuildConfigurationsToBuild();
            if (buildConfigurations == null || buildConfigurations.isEmpty())
                return;
            // Copied into a final array so the anonymous job can still read it after this method
            // has returned.
            final IBuildConfiguration[] configs = (IBuildConfiguration[]) buildConfigurations
                    .toArray(new IBuildConfiguration[buildConfigurations.size()]);
            
            // Always run manual builds in a job with a progress dialog
            Job job = new WorkspaceJob(removeMnemonics(getText())) {
                @Override
                public boolean belongsTo(Object family) {
                    // Being in the manual-build family lets code that waits on or cancels manual
                    // builds find this job.
                    return ResourcesPlugin.FAMILY_MANUAL_BUILD.equals(family);
                }
                
                @Override
                public IStatus runInWorkspace(IProgressMonitor monitor) {
                    IStatus status = null;
                    // The empty task name is replaced at once by setTaskName with the visible
                    // operation message.
                    monitor.beginTask("", 10000);
                    monitor.setTaskName(getOperationMessage());
                    try {
                        // The 'clean' call here is a hack
                        // Ideally, the CCSBuildAction should be able to handle
                        // this case.
                        ResourcesPlugin
                                .getWorkspace()
                                .build(configs, IncrementalProjectBuilder.CLEAN_BUILD,
                                        shouldPerformResourcePruning(),
                                        new SubProgressMonitor(monitor, 10000));
                        // Runs only if the clean build returns normally; when the clean throws
                        // CoreException, the full build is skipped and that exception's status is
                        // returned.
                        ResourcesPlugin
                                .getWorkspace()
                                .build(configs, IncrementalProjectBuilder.FULL_BUILD,
                                        shouldPerformResourcePruning(),
                                        new SubProgressMonitor(monitor, 10000));
                    }
                    catch (CoreException e) {
                        status = e.getStatus();
                    }
                    // Cancellation is signalled by exception rather than by a status, so a
                    // cancelled rebuild is reported neither as OK nor as an error result.
                    if (monitor.isCanceled())
                        throw new OperationCanceledException();
                    monitor.done();
                    // OK_STATUS when neither build threw.
                    return status == null ? Status.OK_STATUS : status;
                }
            };
            
            // Together with setUser, this makes the platform show the job's progress to the user,
            // including on the taskbar icon.
            job.setProperty(IProgressConstants2.SHOW_IN_TASKBAR_ICON_PROPERTY, Boolean.TRUE);
            job.setUser(true);
            job.schedule();
        }
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see
     * org.eclipse.core.commands.AbstractHandler#execute(org.eclipse.core.commands
     * .ExecutionEvent)
     */
    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException {
        ISelection sel = HandlerUtil.getCurrentSelection(event);
        // A selection that is not structured is ignored, and the command returns without building.
        if (!(sel instanceof IStructuredSelection)) {
            return null;
        }
        // Create a delegate action on first use
        if (delegate == null) {
            // Created once and reused on later executions; the workbench window from the first
            // event stays its shell provider.
            delegate = new CCSRebuildAction(HandlerUtil.getActiveWorkbenchWindow(event));
        }
        
        // The selection has to be pushed before run so that the build works on the configurations
        // of the current selection.
        delegate.selectionChanged((StructuredSelection) sel);
        delegate.run();
        
        return null;
    }
    
}
