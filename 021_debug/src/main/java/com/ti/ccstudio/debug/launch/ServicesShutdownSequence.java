/*
 * Shuts down, on the session executor, the services listed by the init sequence, in the reverse of
 * their start order. The first step opens a services tracker for the session, the middle steps
 * look up and shut down one service each through that tracker, and the last step disposes the
 * tracker. The caller's request monitor is notified when the whole sequence ends.
 */
package com.ti.ccstudio.debug.launch;

import com.ti.ccstudio.debug.CCSDebugPlugin;

import java.util.ArrayList;

import org.eclipse.cdt.dsf.concurrent.RequestMonitor;
import org.eclipse.cdt.dsf.concurrent.Sequence;
import org.eclipse.cdt.dsf.service.DsfServicesTracker;
import org.eclipse.cdt.dsf.service.DsfSession;
import org.eclipse.cdt.dsf.service.IDsfService;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Debugger services shutdown and dispose sequence.
 *
 * Shuts down the given services in reverse order of their start.
 * 
 */
public class ServicesShutdownSequence extends Sequence {
	
	/**
	 * Services to shutdown, in the order they were started; they are
	 * shut down in reverse order.
	 */
	ArrayList<Class<?>> shutdown = null;
	
	/**
	 * All services shutdown steps, brought together.
	 */
	Step[] mergedSteps = null;

	/**
	 * Hold the DsfServicesTracker instance specific to this debug session.
	 */
	private String fSessionId;
	private DsfSession fSession;
	/**
	 * Exists only between trackerInit and trackerDispose; shutdownService depends on it, so every
	 * ShutdownStep must run between those two steps.
	 */
	private DsfServicesTracker fTracker;
    

    /**
     * Initialize DsfServicesTracker for shutting down services.
     */
    Step trackerInit = new Step() {
        @Override
        public void execute(RequestMonitor requestMonitor) {
            assert CCSDebugPlugin.getBundleContext() != null;
            fTracker = new DsfServicesTracker(
                CCSDebugPlugin.getBundleContext(), fSessionId);
            requestMonitor.done();
        }
        @Override
        public void rollBack(RequestMonitor rm) {
            // Undoes trackerInit if a later step fails and the sequence rolls back.
            fTracker.dispose();
            fTracker = null;
            rm.done();
        }
    };

    /**
     * Dispose DsfServicesTracker.
     */
    Step trackerDispose = new Step() {
		@Override
		public void execute(RequestMonitor rm) {
            fTracker.dispose();
            fTracker = null;
            rm.done();
		}
    };

    /*
     * ShutdownStep
     */
	private static class ShutdownStep extends Step {
		
		private Class<?> service;
		private ServicesShutdownSequence container;
		
		ShutdownStep(Class<?> svc, ServicesShutdownSequence sseq) {
			service = svc;
			container = sseq;
		}
		
		@Override
		public void execute(RequestMonitor rm) {
			// Delegates to the enclosing sequence, so that the lookup uses its tracker and
			// executor.
			container.shutdownService(service, rm);
		}

	}

    /**
     * Constructor.
     */
    public ServicesShutdownSequence(DsfSession session, ArrayList<Class<?>> toShutdown, RequestMonitor rm) {
        super(session.getExecutor(), rm);
        fSession = session;
        fSessionId = fSession.getId();
		shutdown = toShutdown;
    }

	@Override
    public Step[] getSteps() {
		if (mergedSteps == null) {
			// Services to shutdown are in shutdown list.
			if (shutdown != null && shutdown.size() > 0) {
				// The tracker steps are always present, even when the list is null or empty. In
				// that case the sequence just opens and disposes a tracker.
				mergedSteps = new Step[2+shutdown.size()];
				mergedSteps[0] = trackerInit;
				// The pre-decrement makes i run from size-1 down to 0 while j fills slots 1
				// onward. For example, started [A, B, C] gives [trackerInit, C, B, A,
				// trackerDispose].
				for (int i = shutdown.size(), j = 1; --i>=0; j++) {
					mergedSteps[j] = new ShutdownStep(shutdown.get(i), this);
				}
				mergedSteps[mergedSteps.length-1] = trackerDispose;
			} else {
				mergedSteps = new Step[2];
				mergedSteps[0] = trackerInit;
				mergedSteps[mergedSteps.length-1] = trackerDispose;
			}
		}
		return mergedSteps;
	}
    
    private void shutdownService(Class<?> clazz, RequestMonitor rm) {
		// The lookup is done by class, so it finds whichever instance of that class is registered
		// in this session.
		IDsfService service = (IDsfService) fTracker.getService(clazz);
		if (service != null) {
			service.shutdown(new RequestMonitor(getExecutor(), rm) {
			    @Override
			    protected void handleCompleted() {
			    	// A failed shutdown is logged, but the step's monitor is completed without
			    	// that status, so the remaining services are still shut down.
			    	if(!isSuccess()) {
			    		CCSDebugPlugin.log(getStatus());
			    	}
		            rm.done();
			    }
			});
		} else {
			// A service that is not registered produces an INFO status rather than an error
			// status.
			rm.setStatus(new Status(IStatus.INFO, "com.ti.ccstudio.debug", 10005,
									"Service '" + clazz.getName() + "' not found.", null));
			rm.done();
		}
    }
}
