/*
 * Broadcasts a physical memory update, with a flag telling whether a full refresh is needed, to
 * the listeners kept by the base class, together with the source object given at construction.
 */
package com.ti.ccstudio.debug.mptv.eventhandlers;

import com.ti.ccstudio.debug.mptv.MptvTrace;
import com.ti.debug.engine.framework.IDisposable;

import java.util.EventListener;

/**
 * This is the default implementation of the MptvPhysicalMemoryUpdateEvent.
 */
public class MptvPhysicalMemoryUpdateEvent extends MptvEventBaseClass implements
		IDisposable {
	public MptvPhysicalMemoryUpdateEvent(Object sourceObj) {
		super(sourceObj);
	}
	
	/**
	 * The flag goes to the handlers unchanged; the cast sits inside the try, so a listener that is
	 * not of the handler type is logged like a thrown exception and the loop moves on.
	 */
	public void raise(boolean fullRefreshRequired) {
		for (int i = 0; i < listOfEventListeners.size(); i++) {
			EventListener listener = listOfEventListeners.get(i);
			if (listener != null) {
				try {
					((IMptvPhysicalMemoryUpdateEventHandler)listener).handlePhysicalMemoryUpdateEvent(sourceObj, fullRefreshRequired);
				} catch (Exception ex) {
					if (MptvTrace.IsTraceErrorsEnabled) {
						MptvTrace.logException("IMptvPhysicalMemoryUpdateEventHandler exception", "MptvPhysicalMemoryUpdateEvent.raise", ex, null);
					}
				}
			}
		}
	}
}
