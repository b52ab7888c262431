package com.ti.ccstudio.debug.memoryserver.eventhandlers;

import java.util.EventListener;

import com.ti.ccstudio.debug.memoryserver.events.internal.MemoryServerEventBaseClass;

/**
 * Raised by a register list when it has read the values of all its registers.
 */
public class GetRegisterContextValuesCompleteEvent extends MemoryServerEventBaseClass {

	public GetRegisterContextValuesCompleteEvent(Object source) {
		super(source);
	}

	/**
	 * Listeners are called from a copy of the list, in registration order. Each must implement
	 * IGetRegisterContextValuesCompleteEventHandler, or the cast throws ClassCastException.
	 */
	public void raise() {
		for (EventListener listener : getListeners()) {
			((IGetRegisterContextValuesCompleteEventHandler) listener)
					.handleGetRegisterContextValuesCompleteEvent(sourceObj);
		}
	}
}
