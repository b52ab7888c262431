package com.ti.ccstudio.debug.ui.profileClockStatus;

import com.ti.ccstudio.debug.CCSDsfSessions;
import com.ti.ccstudio.debug.CCSUtil;
import com.ti.ccstudio.debug.service.contexts.ThreadDMContext;
import com.ti.ccstudio.debug.service.events.ThreadStartedEvent;
import com.ti.ccstudio.debug.service.events.ThreadTerminatedEvent;
import com.ti.ccstudio.debug.ui.DebugUIUtils;
import com.ti.ccstudio.debug.ui.internal.CCSSessionListener;
import com.ti.ccstudio.debug.ui.internal.ICCSDsfSessionListener;
import com.ti.ccstudio.debug.ui.targetStatus.statusBar.CCSStatusBar;
import com.ti.xpcom.XPCOMException;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.RejectedExecutionException;

import org.eclipse.cdt.dsf.datamodel.DMContexts;
import org.eclipse.cdt.dsf.service.DsfServiceEventHandler;
import org.eclipse.cdt.dsf.service.DsfSession;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.debug.ui.contexts.DebugContextEvent;
import org.eclipse.debug.ui.contexts.IDebugContextListener;
import org.eclipse.debug.ui.contexts.IDebugContextService;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.progress.WorkbenchJob;

/**
 * The status line indicator for the profile clock status.
 * 
 */
public class ProfileClockStatusIndicator implements ICCSDsfSessionListener, IDebugContextListener,
        ProfileClockStatusManager.IProfileClockStatusListener {
   /**
     * A thread context together with its id.
     */
    class TargetContext {
        /**
         * Stays null in the null context; dataChanged checks for the null context before
         * dereferencing it.
         */
        ThreadDMContext threadDMContext;
        public String id;

        /**
         * Builds the null context only, with no id and no thread context; fNullContext is the one
         * instance made this way.
         */
        public TargetContext() {
        }

        public TargetContext(String id, ThreadDMContext tdm) {
            this.threadDMContext = tdm;
            this.id = id;
        }
    }

    /**
     * Map of all ThreadDMContexts for this session. Used to update the Target
     * Status when a session receives an event.
     */
    Map<ThreadDMContext, TargetContext> targetContexts = Collections
            .synchronizedMap(new HashMap<ThreadDMContext, TargetContext>());

    /**
     * The null context (no current context) for updating target status
     * information.
     */
    final TargetContext fNullContext = new TargetContext();

    /**
     * The currently active context, if any.
     */
    TargetContext activeContext = fNullContext;

    /**
     * Current workbench.
     */
    IWorkbenchWindow workbenchWindow;

    /**
     * The job that will update clock value in status bar.
     */
    WorkbenchJob updateJob;

    /**
     * The CCS DSF session listener.
     */
    private CCSSessionListener fCCSSessionListener = null;

    /**
     * The debug context listener.
     */
    private IDebugContextService fContextService = null;

    /**
     * The status bar control to display the target status values in.
     */
    private CCSStatusBar statusBarControl;

    /**
     * The Clock Status indicator
     */
    ProfileClockStatusIndicator(IWorkbenchWindow window,
            CCSStatusBar statusBar) {
        // The job that will update clock value in clock status indicator
        updateJob = new WorkbenchJob("Clock Update") { //$NON-NLS-1$
            // Runs on the UI thread, so the status bar widget may be touched here; the null check
            // covers a status bar removed after scheduling.
            @Override
            public IStatus runInUIThread(IProgressMonitor monitor) {
                if (statusBarControl != null) {
                    statusBarControl.update();
                }
                return Status.OK_STATUS;
            }
        };
        // A system job at DECORATE priority stays out of the progress views and runs behind more
        // urgent work.
        updateJob.setSystem(true);
        updateJob.setPriority(Job.DECORATE);

        // These fields must be set before debugContextActivated and the change listener can reach
        // them later in the constructor.
        this.workbenchWindow = window;
        this.statusBarControl = statusBar;
        // Registers with the session listener so connectToSession can attach this object as a DSF
        // service event listener.
        this.fCCSSessionListener = new CCSSessionListener(this);
        this.fCCSSessionListener.init();

        // Listen for active Debug Thread Context changes
        this.fContextService = DebugUITools
                .getDebugContextManager().getContextService(window);
        // From here on debugContextChanged may be called, so the fields above must already be in
        // place.
        this.fContextService.addDebugContextListener(this);

        // Add the active context to our status listener
        ThreadDMContext activeThreadDmc = DebugUIUtils
                .getActiveDebugThreadDMContext();

        // Add all contexts for the current session with their target
        // properties.
        DsfSession[] sessions = CCSDsfSessions.instance().getSessions();
        // Only the first session's threads are pre-registered; threads started later arrive
        // through eventDispatched.
        if (sessions.length > 0) {
            // Contexts must be in targetContexts before debugContextActivated, or
            // setActiveTargetContext finds no entry and leaves the null context active.
            for (ThreadDMContext tdm : CCSUtil.getThreadContexts(sessions[0])) {
                addSessionToDebugContext(tdm);
            }
        }

        // Make the active context messages active
        debugContextActivated(activeThreadDmc);

        // Registered last, so dataChanged never runs on a half-built indicator.
        ProfileClockStatusManager.INSTANCE.addChangeListener(this);
    }

    /**
     * Undoes the constructor's registrations; calling it twice throws NullPointerException because
     * the listener fields are set to null.
     */
    public void dispose() {
        this.fCCSSessionListener.shutdown();
        this.fCCSSessionListener = null;

        // Stop listening for active Debug Context changes
        this.fContextService.removeDebugContextListener(this);
        this.fContextService = null;

        ProfileClockStatusManager.INSTANCE.removeChangeListener(this);

        if (this.updateJob != null) {
            this.updateJob.cancel();
        }

    }

    /**
     * Cancelling first folds a burst of updates into one pending status bar refresh.
     */
    private void updateStatusLineManager() {
        if (this.updateJob != null) {
            this.updateJob.cancel();
        }
        // The null check above does not guard this call; updateJob is always set in the
        // constructor.
        this.updateJob.schedule();
    }

    /**
     * Records a thread context once, keyed by the context; a repeat call keeps the first entry.
     */
    private void addSessionToDebugContext(ThreadDMContext tdm) {
        if (tdm == null) {
            return;
        }

        try {
            // Check and put are separate map calls, so two threads racing can both insert; the
            // later entry wins.
            if (this.targetContexts.get(tdm) == null) {
                TargetContext targetContext = null;
                // The id is the task's full path name, which debugContextActivated compares with
                // the thread's display name.
                String id = tdm.getTask().getFullPathName();
                targetContext = new TargetContext(id, tdm);

                this.targetContexts.put(tdm, targetContext);

            }
        } catch (XPCOMException xcpe) {
            // Do nothing.
        }
    }

    /**
     * Make the relevant target status messages active for the selected thread
     * context, and remember which context is active.
     * 
     * @param threadDmc The active global thread DM context.
     */
    public void debugContextActivated(final ThreadDMContext threadDmc) {
        // Runs off the calling thread, so context activation does not block the caller; the status
        // bar update is passed back to the UI thread.
        Job job = new Job("Target Status Context Activated") { //$NON-NLS-1$
            @Override
            protected IStatus run(IProgressMonitor monitor) {
                if (threadDmc != null) {
                    TargetContext targetContext = getActiveTargetContext();
                    if (!targetContext.equals(fNullContext)) {
                        // Returns early when the active context's id equals the display name of
                        // the new thread, so no repeat refresh is scheduled.
                        if (targetContext.id.equals(threadDmc.getDisplayName())) {
                            return Status.OK_STATUS;
                        }
                    }
                    if (targetContext != null) {
                        ProfileClockStatusIndicator.this
                                .setActiveTargetContext(threadDmc);
                    }
                } else {
                    // A null thread context clears the active context back to fNullContext.
                    setActiveTargetContext(null);
                }
                return org.eclipse.core.runtime.Status.OK_STATUS;
            }
        };
        job.setSystem(true);
        job.schedule();
    }

    /**
     * Connect to the debug service event handler
     * 
     * @param session The current DSF session.
     */
    @Override
    public void connectToSession(final DsfSession session) {
        // Inactive or null sessions are ignored; an executor that is shut down throws
        // RejectedExecutionException, which is dropped.
        if ((session == null) || (!session.isActive())) {
            return;
        }
        try {
            // Listener registration runs on the session executor, and the session is checked again
            // there because it may end in between.
            session.getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    /* Add the event listener */
                    if (session.isActive()) {
                        session.addServiceEventListener(
                                ProfileClockStatusIndicator.this, null);
                    }
                }
            });
        } catch (RejectedExecutionException exc) {
        }
    }

    /**
     * Dis-connect from the debug service event handler
     * 
     * @param session The current DSF session.
     */
    @Override
    public void disconnectFromSession(final DsfSession session) {
        // Mirrors connectToSession; an inactive session gets no removal call.
        if ((session == null) || (!session.isActive())) {
            return;
        }
        try {
            session.getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    /* Remove the event listener */
                    if (session.isActive()) {
                        session.removeServiceEventListener(ProfileClockStatusIndicator.this);
                    }
                }
            });
        } catch (RejectedExecutionException exc) {
        }
    }

    /**
     * Receives a thread started event from the dsf session.
     * 
     * @param event A Thread Running event.
     */
    @DsfServiceEventHandler
    public void eventDispatched(final ThreadStartedEvent event) {
        // The event context may be a child of the thread, so the thread ancestor is looked up; a
        // null result is ignored by addSessionToDebugContext.
        ThreadDMContext threadDmc = DMContexts.getAncestorOfType(
                event.getDMContext(), ThreadDMContext.class);
        addSessionToDebugContext(threadDmc);
    }

    /**
     * Receives a thread terminated event from the dsf session.
     * 
     * @param event A Thread Terminated event.
     */
    @DsfServiceEventHandler
    public void eventDispatched(final ThreadTerminatedEvent event) {
        // Any thread end clears the active context, whichever thread ended.
        setActiveTargetContext(null);
        updateStatusLineManager();
    }

    /**
     * Sets the active target status context.
     * 
     * @param tdm The active global thread DM context.
     */
    private void setActiveTargetContext(final ThreadDMContext tdm) {
        // A context not yet in targetContexts is ignored and leaves the current active context
        // unchanged.
        if (tdm != null) {
            final TargetContext context = this.targetContexts
                    .get(tdm);
            if (context != null) {
                // The status bar is a widget and must be changed on the UI thread.
                Display.getDefault().asyncExec(new Runnable() {
                    @Override
                    public void run() {
                        if (statusBarControl != null) {
                            statusBarControl.setStatus(tdm);
                            updateStatusLineManager();
                        }

                    }
                });

                // Set at once, before the queued UI update runs.
                this.activeContext = context;
            }
        } else {
            this.activeContext = this.fNullContext;
        }
    }

    /**
     * Returns the currently active target.
     * 
     * @return The currently active target context.
     */
    private TargetContext getActiveTargetContext() {
        return this.activeContext;
    }

    /**
     * Debug context changed.
     * 
     * @param event Debug context event.
     */
    @Override
    public void debugContextChanged(DebugContextEvent event) {
        // Only activation events change the displayed context.
        if ((event.getFlags() & DebugContextEvent.ACTIVATED) > 0) {
            ThreadDMContext tdm = DebugUIUtils
                    .getActiveDebugThreadDMContext();
            debugContextActivated(tdm);
        }

    }

    /**
     * Update the target status information.
     * 
     * @param tdm The active global thread DM context.
     */
    @Override
    public void dataChanged(final ThreadDMContext tdm) {
        // The null context has no thread context, so the equals check must run before
        // threadDMContext is used.
        TargetContext context = getActiveTargetContext();

        /*
         * Only the active context is shown, and only when there is a status bar.
         */
        if ((this.statusBarControl != null) && !context.equals(this.fNullContext)
                && context.threadDMContext.equals(tdm)) {
            statusBarControl.setStatus(tdm);
            updateStatusLineManager();
        }
    }

    /**
     * Set the status bar.
     * 
     * @param statusBar The status bar.
     */
    public void setStatusBar(CCSStatusBar statusBar) {
        this.statusBarControl = statusBar;
    }
}
