package com.ti.backplane.internal.bind;

import com.ti.backplane.bind.IFinished;

import java.util.ArrayList;

/**
 * A stream of records: each added record goes to the stream listeners.
 */
public class StreamValue implements IStreamValue {

	private final ArrayList<IStreamListener> fListeners = new ArrayList<IStreamListener>(2);

	@Override
	public void addStreamListener(IStreamListener listener) {
		// Null and duplicate listeners are ignored, so each listener gets each record once.
		if (listener != null && !fListeners.contains(listener))
			fListeners.add(listener);
	}

	@Override
	public void removeStreamListener(IStreamListener listener) {
		fListeners.remove(listener);
	}

	/**
	 * Hands the record to every listener; the callback, when given, is told once all have it.
	 */
	public void addRecord(Object record, IFinished callback) {
		// Iterates over a copy so a listener may add or remove listeners during delivery.
		// Listeners get a null callback, and the caller's callback is done with null as soon as
		// the loop returns.
		for (IStreamListener listener : new ArrayList<IStreamListener>(fListeners))
			listener.onRecordAdded(record, null);
		if (callback != null)
			callback.done(null);
	}
}
