/*
 * Passes connect, disconnect and register update notifications to registered listeners, choosing
 * for each event only those listeners that implement the matching handler interface. A listener is
 * added at most once. The list is guarded by this object's lock, but dispatch loops over a copy
 * taken under that lock, so a handler may add or remove listeners without disturbing the loop, and
 * no handler runs while the lock is held.
 */
package com.ti.ccstudio.debug.memoryserver.target;

import java.util.ArrayList;
import java.util.EventListener;
import java.util.EventObject;

import com.ti.ccstudio.debug.memoryserver.eventhandlers.IRegisterUpdateEventHandler;
import com.ti.ccstudio.debug.memoryserver.eventhandlers.ITargetConnectedEventHandler;
import com.ti.ccstudio.debug.memoryserver.eventhandlers.ITargetDisconnectedEventHandler;
import com.ti.ccstudio.debug.memoryserver.eventhandlers.RegisterUpdateArgs;

/**
 * Passes the target's connect, disconnect and register update events to the listeners that
 * handle them.
 */
public class TargetEventHandler {

	/**
	 * Given as the event source for connect and disconnect events; register updates use the
	 * register instead.
	 */
	private final Object source;
	private final ArrayList<EventListener> listeners = new ArrayList<EventListener>();

	public TargetEventHandler(Object source) {
		this.source = source;
	}

	public synchronized void addEventListener(EventListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public synchronized void removeEventListener(EventListener listener) {
		listeners.remove(listener);
	}

	private synchronized ArrayList<EventListener> copy() {
		return new ArrayList<EventListener>(listeners);
	}

	public void raiseTargetConnected() {
		for (EventListener l : copy()) {
			if (l instanceof ITargetConnectedEventHandler) {
				((ITargetConnectedEventHandler) l).handleTargetConnectedEvent(new EventObject(source));
			}
		}
	}

	public void raiseTargetDisconnected() {
		for (EventListener l : copy()) {
			if (l instanceof ITargetDisconnectedEventHandler) {
				((ITargetDisconnectedEventHandler) l).handleTargetDisconnectedEvent(new EventObject(source));
			}
		}
	}

	public void raiseRegisterUpdate(Object register, RegisterUpdateArgs args) {
		// Each listener gets its own EventObject whose source is the register passed in, not this
		// handler's source.
		for (EventListener l : copy()) {
			if (l instanceof IRegisterUpdateEventHandler) {
				((IRegisterUpdateEventHandler) l).handleRegisterUpdateEvent(new EventObject(register), args);
			}
		}
	}
}
