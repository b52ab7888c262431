/*
 * Notifies the registered listeners that the target has connected, handing them the source object
 * given at construction.
 */
package com.ti.ccstudio.debug.mptv.eventhandlers;

import com.ti.ccstudio.debug.mptv.MptvTrace;
import com.ti.debug.engine.framework.IDisposable;

import java.util.EventListener;

/**
 * This is the default implementation of the MptvTargetConnectedEvent.
 */
public class MptvTargetConnectedEvent extends MptvEventBaseClass implements
		IDisposable {
	public MptvTargetConnectedEvent(Object sourceObj) {
		super(sourceObj);
	}
	
	/**
	 * Called when the target is connected
	 */
	public void raise() {
		// Listeners are called in list order on the calling thread; one whose handler throws, or
		// which is not a connected-event handler, is logged when error tracing is on and the rest
		// are still notified.
		for (int i = 0; i < listOfEventListeners.size(); i++) {
			EventListener listener = listOfEventListeners.get(i);
			if (listener != null) {
				try {
					((IMptvTargetConnectedEventHandler)listener).handleTargetConnectedEvent(sourceObj);
				} catch (Exception ex) {
					if (MptvTrace.IsTraceErrorsEnabled) {
						MptvTrace.logException("MptvTargetConnectedEvent exception", "MptvTargetConnectedEvent.raise", ex, null);
					}
				}
			}
		}
	}
}
