// Stand-in for CDT DSF's DataRequestMonitor: a request monitor that also carries the request's result.
package org.eclipse.cdt.dsf.concurrent;

import java.util.concurrent.Executor;

public class DataRequestMonitor<V> extends RequestMonitor {

	private V fData;

	public DataRequestMonitor(Executor executor, RequestMonitor parentRequestMonitor) {
		super(executor, parentRequestMonitor);
	}

	public synchronized void setData(V data) {
		fData = data;
	}

	public synchronized V getData() {
		return fData;
	}

	/** Sets the result and completes the request. */
	public void done(V data) {
		setData(data);
		done();
	}

	@Override
	public String toString() {
		return "DataRequestMonitor (" + super.toString() + "): " + fData; //$NON-NLS-1$ //$NON-NLS-2$
	}
}
