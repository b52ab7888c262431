/*
 * Prefetches new-breakpoint information in a background system job as threads start in debug
 * sessions. When a session starts, the listener registers itself for that session's service
 * events, and it removes itself when the session ends. A thread-started event schedules the
 * prefetch right away if the thread's execution context is connected. Otherwise the prefetch waits
 * for a one-shot listener on the target connection's connected event. The job is kept in fJob and
 * reused, and a thread-terminated event cancels it and clears the provider's validated cache.
 */
package com.ti.ccstudio.debug.internal.ui.breakpoint.actions;

import com.ti.ccstudio.debug.CCSDebugPlugin;
import com.ti.ccstudio.debug.IDebugFilter;
import com.ti.ccstudio.debug.service.contexts.ThreadDMContext;
import com.ti.ccstudio.debug.service.events.ThreadStartedEvent;
import com.ti.ccstudio.debug.service.events.ThreadTerminatedEvent;
import com.ti.debug.engine.events.types.ISimpleEventListener;

import org.eclipse.cdt.dsf.datamodel.DMContexts;
import org.eclipse.cdt.dsf.service.DsfServiceEventHandler;
import org.eclipse.cdt.dsf.service.DsfSession;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

public class BreakpointContextSessionListener implements DsfSession.SessionStartedListener,
        DsfSession.SessionEndedListener {

    /**
     * One job is shared by every session and thread this listener sees. preFetch creates it, and
     * thread termination resets it to null so the next prefetch builds a new job.
     */
    private Job fJob = null;
    /**
     * Kept in a field so the anonymous callback can pass itself to removeISimpleEventListener.
     */
    private ISimpleEventListener onConnect;

    @Override
    public void sessionEnded(DsfSession session) {
        session.removeServiceEventListener(this);
    }

    @Override
    public void sessionStarted(DsfSession session) {
        session.addServiceEventListener(this, null);
    }

    @DsfServiceEventHandler
    public void handleEvent(ThreadStartedEvent event) {
        final ThreadDMContext threadDmc = DMContexts.getAncestorOfType(event.getDMContext(),
                ThreadDMContext.class);

        if (threadDmc.getExecutionDMContext().isConnected()) {
            preFetch(threadDmc);
        } else {
            // The callback unregisters itself before prefetching, so each registration triggers at
            // most one prefetch.
            onConnect = new ISimpleEventListener() {
                @Override
                public void onEvent() {
                    threadDmc.getTask().getTargetConnection().onConnected().removeISimpleEventListener(
                            onConnect);
                    preFetch(threadDmc);
                }
            };
            threadDmc.getTask().getTargetConnection().onConnected().addISimpleEventListener(onConnect);
        }
    }

    @DsfServiceEventHandler
    public void handleEvent(ThreadTerminatedEvent event) {
        if (fJob != null) {
            fJob.cancel();
            fJob = null;
        }
        NewBreakpointContextProvider.clearValidatedCache();
    }

    private void preFetch(final ThreadDMContext threadDmc) {
        if (fJob == null) {
            // The job is built only while fJob is null and captures the threadDmc of the call that
            // creates it. Later reschedules therefore prefetch for that same thread context.
            fJob = new Job("Initializing Breakpoint") {
                {
                    // run as a system job so it is not shown in the progress UI
                    setSystem(true);
                }

                @Override
                protected IStatus run(IProgressMonitor monitor) {
                    try {
                        CCSDebugPlugin.debug(
                                "... Prefetching New Breakpoint Info for " + threadDmc.getBreakpointManagerDMContext().getName(), //$NON-NLS-1$
                                IDebugFilter.BREAKPOINT);
                        NewBreakpointContextProvider.preFetch(threadDmc, monitor);
                    } catch (Exception e) {
                        // failures are ignored
                    }
                    // Returns OK even when the prefetch throws, so a failure is not reported as a
                    // job error.
                    return Status.OK_STATUS;
                }
            };
        }
        // delay the collection by 1 second
        fJob.schedule(1000);
    }

}
