/*
 * Tells the listeners registered on the base class that a refresh is required, passing only the
 * source object stored at construction.
 */
package com.ti.ccstudio.debug.mptv.eventhandlers;

import com.ti.ccstudio.debug.mptv.MptvTrace;
import com.ti.debug.engine.framework.IDisposable;

import java.util.EventListener;

/**
 * This is the default implementation of the MptvRefreshRequiredEvent.
 */
public class MptvRefreshRequiredEvent extends MptvEventBaseClass implements
		IDisposable {
	public MptvRefreshRequiredEvent(Object sourceObj) {
		super(sourceObj);
	}
	
	public void raise() {
		// Size is read again on every pass, so the bound follows the list as it stands; null slots
		// are skipped, and failures are traced only when error tracing is on.
		for (int i = 0; i < listOfEventListeners.size(); i++) {
			EventListener listener = listOfEventListeners.get(i);
			if (listener != null) {
				try {
					((IMptvRefreshRequiredEventHandler)listener).handleRefreshRequiredEvent(sourceObj);
				} catch (Exception ex) {
					if (MptvTrace.IsTraceErrorsEnabled) {
						MptvTrace.logException("IMptvRefreshRequiredEventHandler exception", "MptvRefreshRequiredEvent.raise", ex, null);
					}
				}
			}
		}
	}
}
