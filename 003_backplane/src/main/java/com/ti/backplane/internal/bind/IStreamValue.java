package com.ti.backplane.internal.bind;

/**
 * A value that is a stream of records.
 */
public interface IStreamValue {
	/**
	 * StreamValue ignores null and duplicate listeners.
	 */
	void addStreamListener(IStreamListener listener);

	void removeStreamListener(IStreamListener listener);
}
