package com.ti.backplane.internal;

import com.ti.backplane.bind.IStaleListener;

import java.util.ArrayList;

/**
 * The stale state of a bind and its stale listeners.
 */
public class StaleBindImpl {

	private boolean fStale;
	private final ArrayList<IStaleListener> fListeners = new ArrayList<IStaleListener>(2);

	public boolean isStale() {
		return fStale;
	}

	/**
	 * Sets the state; the listeners are told when it changes.
	 */
	public void setStale(boolean stale) {
		// An unchanged state notifies no one.
		if (fStale == stale)
			return;
		fStale = stale;
		notifyStaleListeners();
	}

	/**
	 * Returns true when this is the first listener.
	 */
	public boolean addStaleListener(IStaleListener listener) {
		if (listener == null || fListeners.contains(listener))
			return false;
		fListeners.add(listener);
		// False for null, for duplicates and for every add after the first.
		return fListeners.size() == 1;
	}

	/**
	 * Returns true when the last listener was removed.
	 */
	public boolean removeStaleListener(IStaleListener listener) {
		// Removing an unknown listener gives false, even when the list is empty.
		return fListeners.remove(listener) && fListeners.isEmpty();
	}

	public boolean hasStaleListeners() {
		return !fListeners.isEmpty();
	}

	public void notifyStaleListeners() {
		// Listeners are called on a copy, so one can remove itself while being told.
		for (IStaleListener listener : new ArrayList<IStaleListener>(fListeners))
			listener.onStaleChanged();
	}
}
