package com.ti.ccstudio.debug.mptv.eventhandlers;

import com.ti.ccstudio.debug.mptv.MptvTrace;
import com.ti.debug.engine.framework.IDisposable;

import java.util.EventListener;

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
		// The try wraps the whole loop, so the first handler that throws ends notification, and
		// later listeners are not told of the disconnect.
		try {
			// There is no null check here; a null entry raises a NullPointerException, which ends
			// the loop through the catch below.
			for (EventListener listener : listOfEventListeners) {
				((IMptvTargetDisconnectedEventHandler)listener).handleTargetDisconnectedEvent(sourceObj);
			}
		} catch (Exception ex) {
			if (MptvTrace.IsTraceErrorsEnabled) {
				MptvTrace.logException("MptvTargetDisconnectedEvent exception", "MptvTargetDisconnectedEvent.raise", ex, null);
			}
		}
	}
}
