package com.ti.backplane.bind;

/**
 * Told when the stale state of a bind changes.
 */
public interface IStaleListener {
	/**
	 * The listener gets no argument and reads isStale from the bind.
	 */
	void onStaleChanged();
}
