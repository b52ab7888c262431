package com.ti.ccstudio.project.ui.internal.wizards.project;

import com.ti.ccstudio.project.core.services.IServicesUIDelegate;
import com.ti.ccstudio.project.core.services.ProjectCreator;
import com.ti.ccstudio.project.core.services.ProjectCreator.CCSProjectCreationCommand;
import com.ti.ccstudio.project.ui.internal.ProjectUIMessages;
import com.ti.common.project.core.internal.services.AProjectService;
import com.ti.common.project.core.internal.services.IServiceCommand;

import java.util.LinkedList;
import java.util.Queue;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.progress.WorkbenchJob;

/**
 * Responsible for handling services that come from the project-core plug-in
 * that actually have user-interface components to them (like wizards).
 */
public class ServicesUIDelegate implements IServicesUIDelegate {
    /**
     * Launches a wizard UI Job to handle services invoked from other UI-less
     * entities. Handles the case where multiple jobs are initiated in parallel
     * by queueing them up and dispatching them serially.
     *
     */
    private class JobDispatcher implements DisposeListener {
        /**
         * Pending wizard jobs are held here in arrival order. waiting stays true from when a job
         * is scheduled until its wizard dialog's shell is disposed.
         */
        private final Queue<Job> jobQueue = new LinkedList<Job>();
        private boolean waiting;

        @Override
        public void widgetDisposed(DisposeEvent paramDisposeEvent) {
            // Disposal of a dispatched wizard's shell marks that wizard as finished, so the next
            // queued job may start.
            dispatchNextJob();
        }

        /**
         * Retrieves the next job form the queue and {@link Job#schedule()}s it,
         * or sets the state to idle if the queue is empty.
         */
        private synchronized void dispatchNextJob() {
            if (!jobQueue.isEmpty()) {
                // waiting is set whenever a job leaves the queue, so later queueJob calls only
                // enqueue until this wizard closes.
                jobQueue.remove().schedule();

                waiting = true;
            } else {
                waiting = false;
            }
        }

        /**
         * Adds the given job to the queue. If there was no previous job in the
         * queue, it launches the job.
         */
        private synchronized void queueJob(Job job) {
            jobQueue.add(job);

            // Only an idle dispatcher starts a job directly. This keeps at most one wizard open at
            // a time.
            if (!waiting) {
                dispatchNextJob();
            }
        }
    }

    private final JobDispatcher jobDispatcher = new JobDispatcher();

    @Override
    public Object run(AProjectService service, IServiceCommand cmd) {
        // Handle the command invocation based on the service and command
        // instances.

        if (service instanceof ProjectCreator) {
            if (cmd instanceof CCSProjectCreationCommand) {
                handleCCSProjectCreationService((CCSProjectCreationCommand) cmd);
            }
        }

        // The result is always null, whether or not the command was handled.
        return null;
    }

    private void handleCCSProjectCreationService(
            final CCSProjectCreationCommand cmd) {
        final CCSProjectCreationCommand fCmd = cmd;
        // Stale validation state is purged before queueing, because the wizard may only open much
        // later if others are ahead in the queue.
        fCmd.purgeValidationResult();

        // A WorkbenchJob runs in the UI thread, which SWT needs for creating the shell and dialog.
        jobDispatcher.queueJob(new WorkbenchJob("") {

            @Override
            public IStatus runInUIThread(IProgressMonitor paramIProgressMonitor) {
                boolean attached = false;
                try {
                    final IWorkbench workbench = PlatformUI.getWorkbench();
                    final Shell shell = workbench.getActiveWorkbenchWindow()
                            .getShell();
                    NewCCSProjectWizard w = new NewCCSProjectWizard(fCmd);

                    w.setWindowTitle(ProjectUIMessages.newCCSProjectWizard_title);
                    w.init(workbench, StructuredSelection.EMPTY);

                    final WizardDialog wd = new WizardDialog(shell, w);
                    // Non-blocking open lets this job return at once. Serial dispatch then relies only
                    // on the dispose listener below.
                    wd.setBlockOnOpen(false);
                    wd.open();

                    // The listener is attached after open() because the dialog's shell is created by
                    // open(). It drives dispatch of the next queued job.
                    wd.getShell().addDisposeListener(jobDispatcher);
                    attached = true;
                    return Status.OK_STATUS;
                } finally {
                    if (!attached) {
                        jobDispatcher.dispatchNextJob();
                    }
                }
            }
        });
    }
}
