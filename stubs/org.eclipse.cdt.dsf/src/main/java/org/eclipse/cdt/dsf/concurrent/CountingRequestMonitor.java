// Stand-in for CDT DSF's CountingRequestMonitor: completes once done() was called as many times as set by setDoneCount().
package org.eclipse.cdt.dsf.concurrent;

import java.util.concurrent.Executor;

import org.eclipse.cdt.dsf.internal.DsfPlugin;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;

public class CountingRequestMonitor extends RequestMonitor {

	private int fDoneCount = -1;
	private int fCalls;
	private boolean fCompleted;

	public CountingRequestMonitor(Executor executor, RequestMonitor parentRequestMonitor) {
		super(executor, parentRequestMonitor);
	}

	/** Sets how many done() calls complete this monitor; 0 completes it at once. */
	public void setDoneCount(int count) {
		synchronized (this) {
			fDoneCount = count;
		}
		completeIfCounted();
	}

	@Override
	public void done() {
		synchronized (this) {
			fCalls++;
		}
		completeIfCounted();
	}

	private void completeIfCounted() {
		synchronized (this) {
			if (fCompleted || fDoneCount < 0 || fCalls < fDoneCount) {
				return;
			}
			fCompleted = true;
		}
		super.done();
	}

	/** The statuses of the counted requests are gathered; the worst one decides. */
	@Override
	public synchronized void setStatus(IStatus status) {
		IStatus current = getStatus();
		if (current.isOK()) {
			super.setStatus(status);
			return;
		}
		MultiStatus multi;
		if (current instanceof MultiStatus && DsfPlugin.PLUGIN_ID.equals(current.getPlugin())) {
			multi = (MultiStatus) current;
		} else {
			multi = new MultiStatus(DsfPlugin.PLUGIN_ID, 0, status.getMessage(), null);
			multi.add(current);
		}
		multi.add(status);
		super.setStatus(multi);
	}
}
