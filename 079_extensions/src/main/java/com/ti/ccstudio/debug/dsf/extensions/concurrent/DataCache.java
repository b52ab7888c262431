package com.ti.ccstudio.debug.dsf.extensions.concurrent;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import org.eclipse.cdt.dsf.concurrent.DataRequestMonitor;
import org.eclipse.core.runtime.IStatus;

/**
 * A value fetched once: the first {@link #wait(DataRequestMonitor)} starts {@link #retrieve}, the
 * callers that wait meanwhile are queued, and all of them, as every later caller, get the same
 * result (data or error status). To be used on the executor it is created with.
 */
public abstract class DataCache<V> {

	private final Executor executor;
	private final List<DataRequestMonitor<V>> waiting = new ArrayList<DataRequestMonitor<V>>();
	private boolean retrieving;
	/**
	 * Counts resets. A fetch that completes in an older generation is discarded and started again.
	 */
	private int generation;
	private boolean valid;
	private V data;
	private IStatus status;

	protected DataCache(Executor executor) {
		this.executor = executor;
	}

	/**
	 * Fetches the value and completes the monitor with it.
	 */
	protected abstract void retrieve(DataRequestMonitor<V> rm);

	/**
	 * Completes the monitor with the value, fetching it first if it has not been.
	 */
	public void wait(DataRequestMonitor<V> rm) {
		if (valid) {
			complete(rm);
			return;
		}
		waiting.add(rm);
		// Only one fetch runs at a time; later callers join the waiting list.
		if (retrieving) {
			return;
		}
		startRetrieve();
	}

	private void startRetrieve() {
		retrieving = true;
		final int started = generation;
		retrieve(new DataRequestMonitor<V>(executor, null) {
			@Override
			protected void handleCompleted() {
				// A reset happened during this fetch, so its result is stale. The waiters stay
				// queued for the new fetch.
				if (started != generation) {
					startRetrieve();
					return;
				}
				set(getData(), getStatus());
			}
		});
	}

	/**
	 * @return whether the value has been fetched
	 */
	public boolean isValid() {
		return valid;
	}

	/**
	 * @return the value fetched, or <code>null</code>
	 */
	public V getData() {
		return data;
	}

	/**
	 * Forgets the value: the next wait fetches it again.
	 */
	public void reset() {
		// Waiters of a running fetch stay queued and are served by the refetch started when that
		// fetch completes.
		generation++;
		valid = false;
		data = null;
		status = null;
	}

	private void set(V newData, IStatus newStatus) {
		retrieving = false;
		valid = true;
		data = newData;
		status = newStatus;
		// Copied before completing, since a monitor's completion may call wait() and add to the
		// list.
		List<DataRequestMonitor<V>> done = new ArrayList<DataRequestMonitor<V>>(waiting);
		waiting.clear();
		for (DataRequestMonitor<V> rm : done) {
			complete(rm);
		}
	}

	private void complete(DataRequestMonitor<V> rm) {
		// An error status wins over the data.
		if (status != null && !status.isOK()) {
			rm.setStatus(status);
		} else {
			rm.setData(data);
		}
		rm.done();
	}
}
