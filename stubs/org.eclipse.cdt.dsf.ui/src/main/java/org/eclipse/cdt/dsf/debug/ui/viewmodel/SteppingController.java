// Stand-in for CDT DSF's SteppingController: runs the steps the user asks for one at a time per execution
// context; a step asked for while the previous one has not yet stopped waits in a queue.
package org.eclipse.cdt.dsf.debug.ui.viewmodel;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.RejectedExecutionException;

import org.eclipse.cdt.dsf.concurrent.DataRequestMonitor;
import org.eclipse.cdt.dsf.concurrent.DsfRunnable;
import org.eclipse.cdt.dsf.concurrent.RequestMonitor;
import org.eclipse.cdt.dsf.debug.service.IRunControl;
import org.eclipse.cdt.dsf.debug.service.IRunControl.IExecutionDMContext;
import org.eclipse.cdt.dsf.debug.service.IRunControl.StepType;
import org.eclipse.cdt.dsf.internal.ui.DsfUIPlugin;
import org.eclipse.cdt.dsf.service.DsfServiceEventHandler;
import org.eclipse.cdt.dsf.service.DsfServicesTracker;
import org.eclipse.cdt.dsf.service.DsfSession;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class SteppingController {

	/** Most steps kept waiting per context. */
	private static final int STEP_QUEUE_LIMIT = 2;

	private final DsfSession fSession;
	private final DsfServicesTracker fTracker;
	private final Map<IExecutionDMContext, LinkedList<StepType>> fQueues = new HashMap<IExecutionDMContext, LinkedList<StepType>>();
	private final Set<IExecutionDMContext> fStepping = new HashSet<IExecutionDMContext>();
	private int fStepTimeout;
	private boolean fDisposed;

	public SteppingController(DsfSession session) {
		fSession = session;
		fTracker = new DsfServicesTracker(DsfUIPlugin.getBundleContext(), session.getId());
		runInSession(new DsfRunnable() {
			public void run() {
				fSession.addServiceEventListener(SteppingController.this, null);
			}
		});
	}

	public DsfSession getSession() {
		return fSession;
	}

	/** Milliseconds after which a step that has not stopped counts as running. */
	public void setStepTimeout(int timeout) {
		fStepTimeout = timeout;
	}

	public int getStepTimeout() {
		return fStepTimeout;
	}

	private void runInSession(Runnable r) {
		try {
			fSession.getExecutor().execute(r);
		} catch (RejectedExecutionException e) {
			// the session is over
		}
	}

	/** Whether a step of the type could be asked for now (run in the session's executor). */
	public void canEnqueueStep(IExecutionDMContext context, StepType stepType, DataRequestMonitor<Boolean> rm) {
		IRunControl runControl = fTracker.getService(IRunControl.class);
		if (runControl == null || fDisposed) {
			rm.done(false);
			return;
		}
		if (fStepping.contains(context)) {
			LinkedList<StepType> queue = fQueues.get(context);
			rm.done(queue == null || queue.size() < STEP_QUEUE_LIMIT);
			return;
		}
		runControl.canStep(context, stepType, rm);
	}

	/** Asks for a step; it runs at once, or after the step in progress has stopped. */
	public void enqueueStep(final IExecutionDMContext context, final StepType stepType) {
		runInSession(new DsfRunnable() {
			public void run() {
				if (fDisposed) {
					return;
				}
				if (fStepping.contains(context)) {
					LinkedList<StepType> queue = fQueues.get(context);
					if (queue == null) {
						fQueues.put(context, queue = new LinkedList<StepType>());
					}
					if (queue.size() < STEP_QUEUE_LIMIT) {
						queue.add(stepType);
					}
					return;
				}
				doStep(context, stepType);
			}
		});
	}

	/** Steps waiting for the context. */
	public int getPendingStepCount(IExecutionDMContext context) {
		LinkedList<StepType> queue = fQueues.get(context);
		return queue != null ? queue.size() : 0;
	}

	private void doStep(final IExecutionDMContext context, StepType stepType) {
		IRunControl runControl = fTracker.getService(IRunControl.class);
		if (runControl == null) {
			return;
		}
		fStepping.add(context);
		runControl.step(context, stepType, new RequestMonitor(fSession.getExecutor(), null) {
			@Override
			protected void handleFailure() {
				fStepping.remove(context);
				fQueues.remove(context);
				if (getStatus().getSeverity() == IStatus.ERROR) {
					DsfUIPlugin.log(new Status(IStatus.WARNING, DsfUIPlugin.PLUGIN_ID, getStatus().getMessage()));
				}
			}
		});
	}

	/** A stop ends the step in progress of the context (and of the contexts under it); the next waiting step runs. */
	@DsfServiceEventHandler
	public void eventDispatched(IRunControl.ISuspendedDMEvent event) {
		IExecutionDMContext context = event.getDMContext();
		for (IExecutionDMContext stepping : new HashSet<IExecutionDMContext>(fStepping)) {
			if (stepping.equals(context) || org.eclipse.cdt.dsf.datamodel.DMContexts.isAncestorOf(stepping, context)) {
				fStepping.remove(stepping);
				LinkedList<StepType> queue = fQueues.get(stepping);
				if (queue != null && !queue.isEmpty()) {
					doStep(stepping, queue.removeFirst());
				}
			}
		}
	}

	/** The end of a context drops its waiting steps. */
	@DsfServiceEventHandler
	public void eventDispatched(IRunControl.IExitedDMEvent event) {
		fStepping.remove(event.getDMContext());
		fQueues.remove(event.getDMContext());
	}

	public void dispose() {
		fDisposed = true;
		runInSession(new DsfRunnable() {
			public void run() {
				fSession.removeServiceEventListener(SteppingController.this);
				fQueues.clear();
				fStepping.clear();
			}
		});
		fTracker.dispose();
	}
}
