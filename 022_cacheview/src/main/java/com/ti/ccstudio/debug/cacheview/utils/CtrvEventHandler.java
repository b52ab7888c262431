package com.ti.ccstudio.debug.cacheview.utils;

import java.util.ArrayList;
import java.util.EventListener;
import java.util.EventObject;

/**
 * This is an OO class that may be used as members of classes to signalize external
 * listeners that some events have occurred.
 */
public class CtrvEventHandler {
	public CtrvEventHandler(Object source) {
		sourceObj = new EventObject(source);
		listOfEvents = new ArrayList<EventListener>();
	}

	/** A simple object that wraps the reference to the source object (the one that
	 * actually creates this handler).
	 */
	protected EventObject sourceObj = null;

	/**
	 * Empties the listener list before the object is reclaimed, and still runs the inherited
	 * finalizer if clearing throws.
	 */
	@Override
	protected void finalize() throws Throwable {
		try {
			listOfEvents.clear();
		} finally {
			super.finalize();
		}
	}

	/** An ArrayList containing each of the listeners to raise. */
	protected ArrayList<EventListener> listOfEvents = null;

	/**
	 * Adds a new listener to the list of events to raise.
	 * @param listener - must be derived from EventListener.
	 */
	public void addListener(final EventListener listener) {
		// A listener already registered is not added twice, so each listener appears once whatever
		// the number of add calls; equality is decided by the listener's own equals.
		if (!listOfEvents.contains(listener)) {
			listOfEvents.add(listener);
		}
	}

	/**
	 * Removes a listener to the list of events that were added (listeners that are
	 * not in the list are ignored).
	 * @param listener - must be derived from EventListener.
	 */
	public void removeListener(final EventListener listener) {
		listOfEvents.remove(listener);
	}

	/** Removes all listeners. */
	public void clear() {
		// Removes from the front one element at a time until the list is empty; an already empty
		// list is left as is.
		while (listOfEvents.size() > 0) {
			listOfEvents.remove(0);
		}
	}

}
