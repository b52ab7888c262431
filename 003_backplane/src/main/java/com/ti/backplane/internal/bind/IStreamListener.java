package com.ti.backplane.internal.bind;

import com.ti.backplane.bind.IFinished;

/**
 * Told of each record added to a stream value.
 */
public interface IStreamListener {
	/**
	 * The callback may be null; StreamValue.addRecord passes null.
	 */
	void onRecordAdded(Object record, IFinished callback);
}
