package com.ti.ccstudio.debug.mptv.eventhandlers;

import com.ti.ccstudio.debug.mptv.MptvTrace;
import com.ti.debug.engine.framework.IDisposable;

import java.util.ArrayList;
import java.util.EventListener;
import java.util.List;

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
		// Each handler is called on its own, from a copy of the list, so one failing or
		// unregistering handler does not stop the rest from hearing that the target is running.
		List<EventListener> snapshot = new ArrayList<EventListener>(listOfEventListeners);
		for (EventListener listener : snapshot) {
			if (listener == null) {
				continue;
			}
			try {
				((IMptvTargetRunningEventHandler)listener).handleTargetRunningEvent(sourceObj);
			} catch (Exception ex) {
				if (MptvTrace.IsTraceErrorsEnabled) {
					MptvTrace.logException("MptvTargetRunningEvent exception", "MptvTargetRunningEvent.raise", ex, null);
				}
			}
		}
	}
}
