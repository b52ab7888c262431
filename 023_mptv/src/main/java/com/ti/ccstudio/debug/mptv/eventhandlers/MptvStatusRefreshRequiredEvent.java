/*
 * Passes a status string and a status icon to the listeners held by the base class, along with the
 * source object given at construction.
 */
package com.ti.ccstudio.debug.mptv.eventhandlers;

import com.ti.ccstudio.debug.mptv.MptvTrace;
import com.ti.ccstudio.debug.mptv.enums.EnumStatusIcon;
import com.ti.debug.engine.framework.IDisposable;

import java.util.EventListener;

/**
 * This is the default implementation of the MptvStatusRefreshRequiredEvent.
 */
public class MptvStatusRefreshRequiredEvent extends MptvEventBaseClass implements
		IDisposable {
	public MptvStatusRefreshRequiredEvent(Object sourceObj) {
		super(sourceObj);
	}
	
	/**
	 * Null entries in the listener list are skipped rather than failing the loop, and an Exception
	 * from a handler is swallowed after optional tracing, so the caller does not see it.
	 */
	public void raise(String statusString, EnumStatusIcon statusIcon) {
		for (int i = 0; i < listOfEventListeners.size(); i++) {
			EventListener listener = listOfEventListeners.get(i);
			if (listener != null) {
				try {
					((IMptvStatusRefreshRequiredEventHandler)listener).handleStatusRefreshRequiredEvent(sourceObj, statusString, statusIcon);
				} catch (Exception ex) {
					if (MptvTrace.IsTraceErrorsEnabled) {
						MptvTrace.logException("IMptvRefreshRequiredEventHandler exception", "MptvRefreshRequiredEvent.raise", ex, null);
					}
				}
			}
		}
	}
}
