package com.ti.ccstudio.debug.memoryserver.events.internal;

import java.util.ArrayList;
import java.util.EventListener;
import java.util.EventObject;

import com.ti.ccstudio.debug.memoryserver.interfaces.IDisposable;

/**
 * The base of the memory server's events: a source and the listeners that a subclass's raise
 * calls.
 */
public class MemoryServerEventBaseClass implements IDisposable {

	protected EventObject sourceObj = null;
	/**
	 * Changed only under this object's lock; raise iterates over a copy taken under that lock.
	 */
	protected ArrayList<EventListener> listOfEventListeners = new ArrayList<EventListener>();
	/**
	 * Volatile so that isDisposed, which takes no lock, sees the write made by dispose.
	 */
	private volatile boolean disposed = false;

	public MemoryServerEventBaseClass(Object sourceObj) {
		// The source is wrapped once here, and every raise passes this same EventObject.
		this.sourceObj = new EventObject(sourceObj);
	}

	/**
	 * Adds a listener once; a listener already registered is not added again.
	 */
	public synchronized void addListener(EventListener eventHandler) {
		// contains uses equals, so a listener equal to a registered one is skipped too.
		if (!listOfEventListeners.contains(eventHandler)) {
			listOfEventListeners.add(eventHandler);
		}
	}

	public synchronized void removeListener(EventListener eventHandler) {
		listOfEventListeners.remove(eventHandler);
	}

	public int getNumListeners() {
		return listOfEventListeners.size();
	}

	/**
	 * @return a copy of the listeners, so that a listener may unregister while being called
	 */
	protected synchronized ArrayList<EventListener> getListeners() {
		return new ArrayList<EventListener>(listOfEventListeners);
	}

	public boolean isDisposed() {
		return disposed;
	}

	public synchronized void dispose() {
		listOfEventListeners.clear();
		disposed = true;
	}
}
