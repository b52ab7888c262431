// Stand-in for CDT DSF's Query: a future whose value is computed by an asynchronous request on a DSF executor.
package org.eclipse.cdt.dsf.concurrent;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;

public abstract class Query<V> extends DsfRunnable implements Future<V> {

	private final CountDownLatch fLatch = new CountDownLatch(1);
	private final DataRequestMonitor<V> fRm;
	private volatile boolean fCanceled;
	private volatile boolean fStarted;

	public Query() {
		fRm = new DataRequestMonitor<V>(ImmediateExecutor.getInstance(), null) {
			@Override
			protected void handleCompleted() {
				fLatch.countDown();
			}
		};
	}

	/** Computes the value; the query completes when rm is done. */
	protected abstract void execute(DataRequestMonitor<V> rm);

	public void run() {
		synchronized (this) {
			if (fStarted || fCanceled) {
				return;
			}
			fStarted = true;
		}
		try {
			execute(fRm);
		} catch (RuntimeException e) {
			doneException(e);
		}
	}

	/** Completes the query with the given exception. */
	protected void doneException(Throwable t) {
		if (fLatch.getCount() == 0) {
			return;
		}
		fRm.setStatus(new org.eclipse.core.runtime.Status(IStatus.ERROR, org.eclipse.cdt.dsf.internal.DsfPlugin.PLUGIN_ID,
				t.getMessage() != null ? t.getMessage() : t.toString(), t));
		if (!fRm.isDone()) {
			fRm.done();
		}
	}

	public V get() throws InterruptedException, ExecutionException {
		fLatch.await();
		return result();
	}

	public V get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
		if (!fLatch.await(timeout, unit)) {
			throw new TimeoutException();
		}
		return result();
	}

	private V result() throws ExecutionException {
		if (fCanceled) {
			throw new java.util.concurrent.CancellationException();
		}
		IStatus status = fRm.getStatus();
		if (status.getSeverity() == IStatus.ERROR || status.getSeverity() == IStatus.CANCEL) {
			throw new ExecutionException(new CoreException(status));
		}
		return fRm.getData();
	}

	public boolean cancel(boolean mayInterruptIfRunning) {
		synchronized (this) {
			if (fLatch.getCount() == 0) {
				return false;
			}
			fCanceled = true;
		}
		fRm.cancel();
		fLatch.countDown();
		return true;
	}

	public boolean isCancelled() {
		return fCanceled;
	}

	public boolean isDone() {
		return fLatch.getCount() == 0;
	}
}
