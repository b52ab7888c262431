// Stand-in for CDT DSF's RequestMonitor: completion callback of an asynchronous request, run on a given executor.
package org.eclipse.cdt.dsf.concurrent;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.RejectedExecutionException;

import org.eclipse.cdt.dsf.internal.DsfPlugin;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;

public class RequestMonitor {

	/** Listener told when a request monitor is canceled. */
	public interface ICanceledListener {
		void requestCanceled(RequestMonitor rm);
	}

	private final Executor fExecutor;
	private final RequestMonitor fParentRequestMonitor;
	private IStatus fStatus = Status.OK_STATUS;
	private boolean fDone;
	private volatile boolean fCanceled;
	private List<ICanceledListener> fCancelListeners;

	public RequestMonitor(Executor executor, RequestMonitor parentRequestMonitor) {
		fExecutor = executor;
		fParentRequestMonitor = parentRequestMonitor;
		if (parentRequestMonitor != null) {
			parentRequestMonitor.addCancelListener(new ICanceledListener() {
				public void requestCanceled(RequestMonitor rm) {
					cancel();
				}
			});
		}
	}

	public Executor getExecutor() {
		return fExecutor;
	}

	public RequestMonitor getParentRequestMonitor() {
		return fParentRequestMonitor;
	}

	public synchronized void setStatus(IStatus status) {
		fStatus = status;
	}

	public synchronized IStatus getStatus() {
		return fStatus;
	}

	public void cancel() {
		List<ICanceledListener> listeners;
		synchronized (this) {
			if (fCanceled) {
				return;
			}
			fCanceled = true;
			listeners = fCancelListeners == null ? null : new ArrayList<ICanceledListener>(fCancelListeners);
		}
		if (listeners != null) {
			for (ICanceledListener l : listeners) {
				l.requestCanceled(this);
			}
		}
	}

	public boolean isCanceled() {
		return fCanceled || (fParentRequestMonitor != null && fParentRequestMonitor.isCanceled());
	}

	public synchronized void addCancelListener(ICanceledListener listener) {
		if (fCancelListeners == null) {
			fCancelListeners = new ArrayList<ICanceledListener>();
		}
		fCancelListeners.add(listener);
	}

	public synchronized void removeCancelListener(ICanceledListener listener) {
		if (fCancelListeners != null) {
			fCancelListeners.remove(listener);
		}
	}

	/** Sets the status and completes the request. */
	public void done(IStatus status) {
		setStatus(status);
		done();
	}

	/** Completes the request: the handlers run on this monitor's executor. */
	public void done() {
		synchronized (this) {
			if (fDone) {
				// A second done() call is only logged and ignored in this stub, and the handlers
				// do not run again; the CDT class throws an IllegalStateException to the caller
				// instead.
				DsfPlugin.log(new Status(IStatus.ERROR, DsfPlugin.PLUGIN_ID, "RequestMonitor: " + this //$NON-NLS-1$
						+ ", done() method called more than once", new IllegalStateException())); //$NON-NLS-1$
				return;
			}
			fDone = true;
		}
		try {
			fExecutor.execute(new DsfRunnable() {
				public void run() {
					handleCompleted();
				}
			});
		} catch (RejectedExecutionException e) {
			handleRejectedExecutionException();
		}
	}

	public synchronized boolean isDone() {
		return fDone;
	}

	public boolean isSuccess() {
		return !isCanceled() && getStatus().getSeverity() <= IStatus.INFO;
	}

	protected void handleCompleted() {
		if (isSuccess()) {
			handleSuccess();
		} else {
			handleFailure();
		}
	}

	protected void handleSuccess() {
		handleOK();
	}

	/** Older name of {@link #handleSuccess()}. */
	protected void handleOK() {
		if (fParentRequestMonitor != null) {
			fParentRequestMonitor.done();
		}
	}

	protected void handleFailure() {
		if (isCanceled() || getStatus().getSeverity() == IStatus.CANCEL) {
			handleCancel();
		} else {
			handleErrorOrWarning();
		}
	}

	protected void handleErrorOrWarning() {
		if (getStatus().getSeverity() == IStatus.ERROR) {
			handleError();
		} else {
			handleWarning();
		}
	}

	protected void handleError() {
		propagateStatus();
	}

	protected void handleWarning() {
		propagateStatus();
	}

	protected void handleCancel() {
		propagateStatus();
	}

	private void propagateStatus() {
		if (fParentRequestMonitor != null) {
			IStatus status = getStatus();
			if (status.isOK() && isCanceled()) {
				status = Status.CANCEL_STATUS;
			}
			fParentRequestMonitor.setStatus(status);
			fParentRequestMonitor.done();
		} else if (getStatus().getSeverity() == IStatus.ERROR) {
			DsfPlugin.log(getStatus());
		}
	}

	protected void handleRejectedExecutionException() {
		IStatus status = new Status(IStatus.ERROR, DsfPlugin.PLUGIN_ID, "Request for monitor: '" + this //$NON-NLS-1$
				+ "' resulted in a rejected execution exception."); //$NON-NLS-1$
		if (!getStatus().isOK()) {
			status = new MultiStatus(DsfPlugin.PLUGIN_ID, IStatus.ERROR, new IStatus[] { getStatus(), status },
					status.getMessage(), null);
		}
		setStatus(status);
		if (fParentRequestMonitor != null) {
			fParentRequestMonitor.setStatus(status);
			fParentRequestMonitor.done();
		} else {
			DsfPlugin.log(status);
		}
	}

	@Override
	public String toString() {
		return "RequestMonitor (" + super.toString() + "): " + getStatus(); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
