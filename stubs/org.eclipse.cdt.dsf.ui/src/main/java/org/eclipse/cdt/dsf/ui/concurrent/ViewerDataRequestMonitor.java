// Stand-in for CDT DSF's ViewerDataRequestMonitor: a data request monitor that serves a viewer update; on success
// it completes the update, on failure it passes the status to the update and completes it.
package org.eclipse.cdt.dsf.ui.concurrent;

import java.util.concurrent.Executor;

import org.eclipse.cdt.dsf.concurrent.DataRequestMonitor;
import org.eclipse.debug.core.IRequest;

public class ViewerDataRequestMonitor<V> extends DataRequestMonitor<V> {

	private final IRequest fUpdate;

	public ViewerDataRequestMonitor(Executor executor, IRequest update) {
		super(executor, null);
		fUpdate = update;
	}

	@Override
	public boolean isCanceled() {
		return fUpdate.isCanceled() || super.isCanceled();
	}

	@Override
	protected void handleSuccess() {
		fUpdate.done();
	}

	@Override
	protected void handleErrorOrWarning() {
		fUpdate.setStatus(getStatus());
		fUpdate.done();
	}

	@Override
	protected void handleCancel() {
		fUpdate.setStatus(getStatus());
		fUpdate.done();
	}
}
