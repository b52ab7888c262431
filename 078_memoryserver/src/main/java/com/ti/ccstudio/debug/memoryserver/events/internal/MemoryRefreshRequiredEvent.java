package com.ti.ccstudio.debug.memoryserver.events.internal;

import java.util.EventListener;

import com.ti.ccstudio.debug.memoryserver.public_events.RefreshRequiredEventArgs;

/**
 * Raised by the memory server when what it holds of target memory is stale.
 */
public class MemoryRefreshRequiredEvent extends MemoryServerEventBaseClass {

	public MemoryRefreshRequiredEvent(Object source) {
		super(source);
	}

	/**
	 * Every listener gets the same args object, in registration order. Each must implement
	 * IMemoryRefreshRequiredEventHandler.
	 */
	public void raise(RefreshRequiredEventArgs args) {
		for (EventListener listener : getListeners()) {
			((IMemoryRefreshRequiredEventHandler) listener).handleMemoryRefreshRequiredEvent(sourceObj, args);
		}
	}
}
