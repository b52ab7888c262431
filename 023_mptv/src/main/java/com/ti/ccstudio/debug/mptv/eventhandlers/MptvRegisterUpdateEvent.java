/*
 * Forwards a register update, described by a RegisterUpdateArgs, to the listeners kept by the base
 * class, along with the source object given at construction.
 */
package com.ti.ccstudio.debug.mptv.eventhandlers;

import com.ti.ccstudio.debug.memoryserver.eventhandlers.RegisterUpdateArgs;
import com.ti.ccstudio.debug.mptv.MptvTrace;
import com.ti.debug.engine.framework.IDisposable;

import java.util.EventListener;

/**
 * This is the default implementation of the MptvRegisterUpdateEvent.
 */
public class MptvRegisterUpdateEvent extends MptvEventBaseClass implements
		IDisposable {
	public MptvRegisterUpdateEvent(Object sourceObj) {
		super(sourceObj);
	}
	
	public void raise(RegisterUpdateArgs rgstrUpd) {
		for (int i = 0; i < listOfEventListeners.size(); i++) {
			EventListener listener = listOfEventListeners.get(i);
			if (listener != null) {
				// An exception from one handler, including a failed cast, is caught here so the
				// remaining listeners are still called; it is logged only when error tracing is
				// on.
				try {
					((IMptvRegisterUpdateEventHandler)listener).handleRegisterUpdateEvent(sourceObj, rgstrUpd);
				} catch (Exception ex) {
					if (MptvTrace.IsTraceErrorsEnabled) {
						MptvTrace.logException("MptvRegisterUpdateEvent exception", "MptvRegisterUpdateEvent.raise", ex, null);
					}
				}
			}
		}
	}
}
