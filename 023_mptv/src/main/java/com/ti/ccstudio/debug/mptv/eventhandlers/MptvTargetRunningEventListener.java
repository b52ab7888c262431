package com.ti.ccstudio.debug.mptv.eventhandlers;

import com.ti.ccstudio.debug.mptv.MptvTrace;
import com.ti.debug.engine.framework.IDisposable;

import java.util.EventListener;

/**
 * This is the default implementation of the MptvTargetRunningEventListener.
 */
public class MptvTargetRunningEventListener extends MptvEventBaseClass implements
		IDisposable {
	public MptvTargetRunningEventListener(Object sourceObj) {
		super(sourceObj);
	}
	
	/**
	 * Called when the target is running
	 */
	public void raise() {
		// One try around the whole loop means the first exception stops every remaining handler
		// from hearing that the target is running.
		try {
			// Null entries are not skipped; one fails inside the try and ends the loop.
			for (EventListener listener : listOfEventListeners) {
				((IMptvTargetRunningEventHandler)listener).handleTargetRunningEvent(sourceObj);
			}
		} catch (Exception ex) {
			if (MptvTrace.IsTraceErrorsEnabled) {
				MptvTrace.logException("MptvTargetRunningEvent exception", "MptvTargetRunningEvent.raise", ex, null);
			}
		}
	}
}
