/*
 * Notifies registered handlers that a register read or write has finished, passing the wrapped
 * source and which kind of request it was.
 */
package com.ti.ccstudio.debug.memoryserver.eventhandlers;

import java.util.EventListener;

import com.ti.ccstudio.debug.memoryserver.enums.EnumRegisterRequestType;
import com.ti.ccstudio.debug.memoryserver.events.internal.MemoryServerEventBaseClass;

/**
 * Raised by a register handler when a request for its register has completed.
 */
public class RegisterRequestCompleteEvent extends MemoryServerEventBaseClass {

	public RegisterRequestCompleteEvent(Object source) {
		super(source);
	}

	public void raise(EnumRegisterRequestType requestType) {
		// Walks a copy of the listeners, so a handler may unregister during its call; each
		// listener must implement IRegisterRequestCompleteEventHandler or the cast throws.
		for (EventListener listener : getListeners()) {
			((IRegisterRequestCompleteEventHandler) listener).handleRegisterRequestCompleteEvent(sourceObj,
					requestType);
		}
	}
}
