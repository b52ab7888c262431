/*
 * Turns DSF progress-task events into Eclipse user Jobs. A started event creates a DSJob and keys
 * it by its task context in activeTasks. Changed events update the job's percentage and
 * sub-activity under the job's own lock. A completed event removes the entry, wakes the job and
 * blocks until the job has finished. Each job's run loop polls on a short interval and passes
 * progress changes to its monitor. The workbench preference RUN_IN_BACKGROUND is turned off while
 * tasks run and restored from a saved copy when they end.
 */
package com.ti.ccstudio.debug.internal.ui;

import com.ti.ccstudio.debug.CCSDebugPlugin;
import com.ti.ccstudio.debug.IDebugFilter;
import com.ti.ccstudio.debug.service.contexts.ProgressTaskDMContext;
import com.ti.ccstudio.debug.service.events.AppTerminatedEvent;
import com.ti.ccstudio.debug.service.events.ProgrssTaskChangedEvent;
import com.ti.ccstudio.debug.service.events.ProgrssTaskCompletedEvent;
import com.ti.ccstudio.debug.service.events.ProgrssTaskStartedEvent;
import com.ti.ccstudio.debug.ui.internal.CCSSessionListener;
import com.ti.ccstudio.debug.ui.internal.ICCSDsfSessionListener;

import java.util.HashMap;
import java.util.concurrent.RejectedExecutionException;

import org.eclipse.cdt.dsf.service.DsfServiceEventHandler;
import org.eclipse.cdt.dsf.service.DsfSession;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.internal.WorkbenchPlugin;

/**
 *  Manages progress reporting for a DSF debugger.  It creates
 *  a progress monitor which reflects the current progress taking place
 *  on the back end.
 */
public class ProgressManager implements ICCSDsfSessionListener {

    /**
     * Used only when showPopup is false. The constructor always sets showPopup to true, so
     * scheduling uses a delay of 0.
     */
    static final int SHOW_DELAY = 100;
    /**
     * Wait timeout in milliseconds for the run loop. It sets how quickly a cancel request or a
     * progress change reaches the monitor, if no notify arrives first.
     */
    static final int POLL_INTERVAL = 100;


    /**
     * Shared by all jobs. firstShot is true until the first job is built. dsRunInBackground holds
     * the preference value seen at the end of the last job. gobalRunInBackground holds the user's
     * own setting, captured while no task was active.
     */
    boolean firstShot = true;
    boolean dsRunInBackground = false;
    boolean gobalRunInBackground;

    /**
     * Job class which responds to the progress messages from the DS
     *
     */
    class DSJob extends Job {
        /**
         * percentDone, subActivity and dirty are written by updateProgress and read by the run
         * loop, both under this job's monitor. completed and error are set by completeTask to end
         * the loop.
         */
        ProgressTaskDMContext taskContext;
        String remainingName;
        int percentDone;
        int percentDonePrevious;
        String subActivity;
        boolean dirty;
        String error;
        boolean completed;
        boolean totalIsAvailalbe;
        boolean showPopup;

        DSJob (ProgressTaskDMContext taskContext) {
            super(taskContext.name);
            this.taskContext = taskContext;
            setUser(true);
            remainingName = ""; //$NON-NLS-1$
            showPopup = true;
            // Decides whether the monitor is determinate with 100 units, or of unknown length
            // using -1.
            totalIsAvailalbe = taskContext.hasProgressCompleted;
            completed = false;
            // The DSJob is built before handleEvent puts it in activeTasks, so isEmpty() here
            // means no other task is running. Only then is the user's setting saved. A job that
            // starts while another is running would otherwise save the false value the first job
            // wrote.
            if (firstShot || !dsRunInBackground) {
                firstShot = false;
                IPreferenceStore preferenceStore = WorkbenchPlugin.getDefault().getPreferenceStore();
                if (activeTasks.isEmpty()) {
                    gobalRunInBackground = preferenceStore.getBoolean("RUN_IN_BACKGROUND"); //$NON-NLS-1$
                }
                preferenceStore.setValue("RUN_IN_BACKGROUND", false); //$NON-NLS-1$
            }
            schedule(showPopup ? 0 : SHOW_DELAY); // Force it up immediately
                                                    // or after delay
        }

        @Override
        protected IStatus run(IProgressMonitor monitor) {
            // Progress is sent as a delta. For example, if percentDone goes 0, 30, 75,
            // internalWorked gets 30 and then 45, reaching 75 of 100. When the total is unknown,
            // only the sub-task text is updated.
            int total = totalIsAvailalbe ? 100 : -1;
            boolean userCancelled = false;

            monitor.beginTask(taskContext.name, total);

            while (!completed) {
                // The cancel request is forwarded on every pass while the monitor is canceled.
                // userCancelled remembers this so the final status can tell a user cancel apart
                // from a real error.
                if (taskContext.canCancel && monitor.isCanceled()) {
                    userCancelled = true;
                    taskContext.cancel();
                }

                // wait() releases the lock, so updateProgress and completeTask can enter. The
                // notify in completeTask wakes the loop early. An interrupt is ignored, and the
                // loop checks completed again.
                synchronized (this) {
                    if (dirty) {
                        if (total != -1) {
                            monitor.internalWorked(percentDone
                                    - percentDonePrevious);
                        }
                        percentDonePrevious = percentDone;
                        monitor.subTask(getFullName());
                    }
                    try {
                        this.wait(POLL_INTERVAL);
                    } catch (InterruptedException e) {
                    }
                }
            }

            IStatus ret = Status.OK_STATUS;

            // A non-empty error becomes an ERROR status, except the exact text "User Canceled"
            // after the user did cancel. If "User Canceled" arrives without a user cancel, it is
            // still reported as an error.
            if ((error != null) && (!error.equals(""))) { //$NON-NLS-1$
                if (!error.equals("User Canceled") || !userCancelled) { //$NON-NLS-1$
                    ret = new Status(IStatus.ERROR, "com.ti.ccstudio.debug.ui", 1, error, null); //$NON-NLS-1$
                }
            }
            // Saves the preference value as this job leaves it, which decides whether the next job
            // saves the user setting again. The preference is set back to true if the user
            // originally had it on.
            IPreferenceStore preferenceStore = WorkbenchPlugin.getDefault().getPreferenceStore();
            dsRunInBackground = preferenceStore.getBoolean("RUN_IN_BACKGROUND"); //$NON-NLS-1$
            if (gobalRunInBackground) {
                preferenceStore.setValue("RUN_IN_BACKGROUND", true); //$NON-NLS-1$
            }
            return ret;
        }

        /**
         * Builds the sub-task label from subActivity, then the task name in parentheses (or a
         * single space if there is none), then a note if the task cannot be canceled. For example,
         * "Loading" with task "flash" that can be canceled gives "Loading(flash)".
         */
        synchronized String getFullName() {
            String subtask = " "; //$NON-NLS-1$
            if ((taskContext.taskName != null)
                    && (taskContext.taskName.length() > 0)) {
                subtask = "(" + taskContext.taskName + ")"; //$NON-NLS-1$ //$NON-NLS-2$
            }

            String fullName = subActivity + subtask;
            if (!taskContext.canCancel) {
                fullName += "(Cannot be canceled)"; //$NON-NLS-1$
            }

            return fullName;
        }

        /**
         * completed and error are set under the lock, and notify wakes the run loop. join() then
         * blocks the caller, which is the DSF event handler, until run() returns and the
         * preference has been restored. After the first call, later calls do nothing.
         */
        void completeTask (String error) {
            if (!completed) {
                synchronized(this) {
                    completed = true;
                    this.error = error;
                    this.notify();
                }

                try {
                    join();
                } catch (InterruptedException e) {
                    ;
                }
            }
        }

        /**
         * Marks the job dirty only when a value actually changes. subActivity must not be null,
         * because equals is called on it.
         */
        synchronized void updateProgress (int percentDone,
                                                      String subActivity) {
            if (percentDone != this.percentDone) {
                this.percentDone = percentDone;
                dirty = true;
            }
            if (!subActivity.equals(this.subActivity)) {
                this.subActivity = subActivity;
                dirty = true;
            }
        }
    }


    /**
     * Holds the tasks that have started and not yet completed, keyed by their task context. The
     * event handlers and the DSJob constructor read it.
     */
    HashMap<ProgressTaskDMContext, DSJob> activeTasks = new HashMap<ProgressTaskDMContext, DSJob>();
    CCSSessionListener sessionListener;
    

    /**
     * init and shutdown forward to this listener, which is given this manager as its
     * ICCSDsfSessionListener.
     */
    public ProgressManager () {
        sessionListener = new CCSSessionListener(this);
    }

    public void init() {
        sessionListener.init();
    }

    public void shutdown() {        
        sessionListener.shutdown();
    }

    @Override
    public void connectToSession(DsfSession session) {
        // Register for progress events for the session
        session.addServiceEventListener(this, null);
    }

    /**
     * Removal runs on the session executor. It checks isActive again there because the session may
     * end before the runnable runs. If the executor rejects the task, the session is already down
     * and there is nothing to remove.
     */
    @Override
    public void disconnectFromSession(final DsfSession session) {
        if ((session != null) && session.isActive()) {
            try {
            session.getExecutor().execute(new Runnable () {
                @Override
                public void run() {
                    if (session.isActive()) {
                        // Removes the ProgressManager registered in connectToSession, not the
                        // Runnable.
                        session.removeServiceEventListener(ProgressManager.this);
                    }
                }
            });
            } catch (RejectedExecutionException e) {
                // getExecutor() throws this exception if session is
                // shut down.  Don't do anything as an app has gone
                // down from under us
            }
        }

    }


    @DsfServiceEventHandler
    public void handleEvent (AppTerminatedEvent event) {
        if (CCSDebugPlugin.DEBUG) {
            CCSDebugPlugin.debug("UI app ended :", IDebugFilter.PROGRESS_TASK); //$NON-NLS-1$
        }
    }

    /**
     * Building the DSJob schedules it at once, so the progress entry appears before the first
     * changed event arrives.
     */
    @DsfServiceEventHandler
    public void handleEvent (ProgrssTaskStartedEvent event) {
        if (CCSDebugPlugin.DEBUG) {
            CCSDebugPlugin.debug("UI received started:" + event.getDMContext().name, IDebugFilter.PROGRESS_TASK); //$NON-NLS-1$
        }
        ProgressTaskDMContext context = event.getDMContext();
        activeTasks.put(context, new DSJob(context));
    }

    /**
     * The entry is removed before completing the job, so later changed events for this context are
     * ignored. A completed event for an unknown context does nothing.
     */
    @DsfServiceEventHandler
    public void handleEvent (ProgrssTaskCompletedEvent event) {
        if (CCSDebugPlugin.DEBUG) {
            CCSDebugPlugin.debug("UI received complited:" + event.getDMContext().name, IDebugFilter.PROGRESS_TASK); //$NON-NLS-1$
        }
        ProgressTaskDMContext context = event.getDMContext();
        DSJob job = activeTasks.remove(context);
        if (job != null) {
            job.completeTask(event.getError());
        }
    }

    /**
     * Events for contexts that never started, or have already completed, are dropped.
     */
    @DsfServiceEventHandler
    public void handleEvent (ProgrssTaskChangedEvent event) {
        if (CCSDebugPlugin.DEBUG) {
            CCSDebugPlugin.debug("UI received changed:" + event.getDMContext().name, IDebugFilter.PROGRESS_TASK); //$NON-NLS-1$
        }
        DSJob job = activeTasks.get(event.getDMContext());
        if (job != null) {
            job.updateProgress(event.getPercentDone(), event.getSubActivity());
        }
    }
}
