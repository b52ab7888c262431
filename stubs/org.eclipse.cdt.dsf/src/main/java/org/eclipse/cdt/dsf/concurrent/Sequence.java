// Stand-in for CDT DSF's Sequence: runs its steps one after another on a DSF executor; a failing step stops it and
// the steps already done are rolled back in reverse order.
package org.eclipse.cdt.dsf.concurrent;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.eclipse.cdt.dsf.internal.DsfPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;

public abstract class Sequence extends DsfRunnable implements Future<Object> {

	/** One step of a sequence. */
	public static class Step {
		private Sequence fSequence;

		void setSequence(Sequence sequence) {
			fSequence = sequence;
		}

		public Sequence getSequence() {
			return fSequence;
		}

		/** Does the step's work; completes rm when done. */
		public void execute(RequestMonitor rm) {
			rm.done();
		}

		/** Undoes the step after a later step failed; completes rm when done. */
		public void rollBack(RequestMonitor rm) {
			rm.done();
		}

		public int getTicks() {
			return 1;
		}

		public String getTaskName() {
			return ""; //$NON-NLS-1$
		}
	}

	/** A step that also reports progress. */
	public static class StepWithProgress extends Step {
		@Override
		public void execute(RequestMonitor rm) {
			IProgressMonitor pm = getSequence() == null ? new NullProgressMonitor() : getSequence().getProgressMonitor();
			execute(rm, pm == null ? new NullProgressMonitor() : new SubProgressMonitor(pm, getTicks()));
		}

		public void execute(RequestMonitor rm, IProgressMonitor pm) {
			rm.done();
		}
	}

	private final DsfExecutor fExecutor;
	private final RequestMonitor fRequestMonitor;
	private final IProgressMonitor fProgressMonitor;
	private final String fTaskName;
	private final String fRollbackTaskName;
	private final CountDownLatch fLatch = new CountDownLatch(1);
	private volatile IStatus fStatus = Status.OK_STATUS;
	private volatile boolean fCanceled;
	private boolean fStarted;
	private Step[] fSteps;

	public Sequence(DsfExecutor executor) {
		this(executor, null, "", "", null); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public Sequence(DsfExecutor executor, RequestMonitor rm) {
		this(executor, null, "", "", rm); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public Sequence(DsfExecutor executor, RequestMonitor rm, String taskName, String rollbackTaskName) {
		this(executor, null, taskName, rollbackTaskName, rm);
	}

	public Sequence(DsfExecutor executor, IProgressMonitor pm, String taskName, String rollbackTaskName) {
		this(executor, pm, taskName, rollbackTaskName, null);
	}

	public Sequence(DsfExecutor executor, IProgressMonitor pm, String taskName, String rollbackTaskName,
			RequestMonitor rm) {
		fExecutor = executor;
		fProgressMonitor = pm != null ? pm
				: (rm instanceof RequestMonitorWithProgress ? ((RequestMonitorWithProgress) rm).getProgressMonitor() : null);
		fTaskName = taskName;
		fRollbackTaskName = rollbackTaskName;
		fRequestMonitor = rm;
	}

	/** The steps to run, in order. */
	public abstract Step[] getSteps();

	public DsfExecutor getExecutor() {
		return fExecutor;
	}

	public RequestMonitor getRequestMonitor() {
		return fRequestMonitor;
	}

	public IProgressMonitor getProgressMonitor() {
		return fProgressMonitor;
	}

	public String getTaskName() {
		return fTaskName;
	}

	public String getRollbackTaskName() {
		return fRollbackTaskName;
	}

	public void run() {
		synchronized (this) {
			if (fStarted) {
				return;
			}
			fStarted = true;
		}
		fSteps = getSteps();
		if (fProgressMonitor != null) {
			int ticks = 0;
			for (Step s : fSteps) {
				ticks += s.getTicks();
			}
			fProgressMonitor.beginTask(fTaskName == null ? "" : fTaskName, ticks); //$NON-NLS-1$
		}
		for (Step s : fSteps) {
			s.setSequence(this);
		}
		executeStep(0);
	}

	private boolean isSequenceCanceled() {
		return fCanceled || (fProgressMonitor != null && fProgressMonitor.isCanceled())
				|| (fRequestMonitor != null && fRequestMonitor.isCanceled());
	}

	private void executeStep(final int index) {
		if (index >= fSteps.length) {
			finish(Status.OK_STATUS);
			return;
		}
		if (isSequenceCanceled()) {
			rollBack(index - 1, Status.CANCEL_STATUS);
			return;
		}
		final Step step = fSteps[index];
		RequestMonitor rm = new RequestMonitor(fExecutor, null) {
			@Override
			protected void handleCompleted() {
				if (isSuccess()) {
					if (fProgressMonitor != null && !(step instanceof StepWithProgress)) {
						fProgressMonitor.worked(step.getTicks());
					}
					executeStep(index + 1);
				} else {
					IStatus status = getStatus();
					if (status.isOK()) {
						status = Status.CANCEL_STATUS;
					}
					rollBack(index - 1, status);
				}
			}
		};
		try {
			step.execute(rm);
		} catch (RuntimeException e) {
			rollBack(index - 1, new Status(IStatus.ERROR, DsfPlugin.PLUGIN_ID,
					"Unhandled exception in sequence step " + index, e)); //$NON-NLS-1$
		}
	}

	private void rollBack(final int index, final IStatus failure) {
		if (index < 0) {
			finish(failure);
			return;
		}
		if (fProgressMonitor != null && fRollbackTaskName != null) {
			fProgressMonitor.subTask(fRollbackTaskName);
		}
		fSteps[index].rollBack(new RequestMonitor(fExecutor, null) {
			@Override
			protected void handleCompleted() {
				rollBack(index - 1, failure);
			}
		});
	}

	private void finish(IStatus status) {
		fStatus = status;
		if (fProgressMonitor != null) {
			fProgressMonitor.done();
		}
		fLatch.countDown();
		if (fRequestMonitor != null) {
			if (!status.isOK()) {
				fRequestMonitor.setStatus(status);
			}
			fRequestMonitor.done();
		}
	}

	/**
	 * This stub only sets a flag, which is read before the next step starts, and it returns true
	 * even when the sequence has already finished. The Future contract, which the CDT class
	 * follows, gives false once the task has completed.
	 */
	public boolean cancel(boolean mayInterruptIfRunning) {
		fCanceled = true;
		return true;
	}

	public boolean isCancelled() {
		return fCanceled;
	}

	public boolean isDone() {
		return fLatch.getCount() == 0;
	}

	public Object get() throws InterruptedException, ExecutionException {
		fLatch.await();
		return result();
	}

	public Object get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
		if (!fLatch.await(timeout, unit)) {
			throw new TimeoutException();
		}
		return result();
	}

	private Object result() throws ExecutionException {
		// A canceled sequence makes get() throw an ExecutionException in this stub. The Future
		// contract, which the CDT class keeps, throws a CancellationException for a canceled task
		// instead.
		if (fStatus.getSeverity() == IStatus.ERROR || fStatus.getSeverity() == IStatus.CANCEL) {
			throw new ExecutionException(new CoreException(fStatus));
		}
		return null;
	}
}
