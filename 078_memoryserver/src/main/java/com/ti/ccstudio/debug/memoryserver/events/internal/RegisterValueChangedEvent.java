package com.ti.ccstudio.debug.memoryserver.events.internal;

import java.util.EventListener;

/**
 * Raised by a register handler when its value changed.
 */
public class RegisterValueChangedEvent extends MemoryServerEventBaseClass {

	public RegisterValueChangedEvent(Object source) {
		super(source);
	}

	/**
	 * There are no arguments; each listener must implement IRegisterValueChangedEventHandler.
	 */
	public void raise() {
		for (EventListener listener : getListeners()) {
			((IRegisterValueChangedEventHandler) listener).handleRegisterValueChangedEvent(sourceObj);
		}
	}
}
