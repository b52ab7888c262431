package com.ti.ccstudio.debug.mptv.eventhandlers;

import com.ti.ccstudio.debug.mptv.MptvTrace;
import com.ti.debug.engine.framework.IDisposable;

import java.util.ArrayList;
import java.util.EventListener;
import java.util.List;

/**
 * This is the default implementation of the MptvTargetDisconnectedEventListener.
 */
public class MptvTargetDisconnectedEventListener extends MptvEventBaseClass implements
		IDisposable {
	public MptvTargetDisconnectedEventListener(Object sourceObj) {
		super(sourceObj);
	}
	
	/**
	 * Called when the target is disconnected
	 */
	public void raise() {
		// Take a snapshot first, so a handler may unregister itself during notification.
		List<EventListener> listeners = new ArrayList<EventListener>(listOfEventListeners);
		for (EventListener listener : listeners) {
			// Null entries are skipped, and each handler has its own try, so one that throws
			// does not keep later listeners from being told of the disconnect.
			if (listener == null) {
				continue;
			}
			try {
				((IMptvTargetDisconnectedEventHandler)listener).handleTargetDisconnectedEvent(sourceObj);
			} catch (Exception ex) {
				if (MptvTrace.IsTraceErrorsEnabled) {
					MptvTrace.logException("MptvTargetDisconnectedEvent exception", "MptvTargetDisconnectedEvent.raise", ex, null);
				}
			}
		}
	}
}
