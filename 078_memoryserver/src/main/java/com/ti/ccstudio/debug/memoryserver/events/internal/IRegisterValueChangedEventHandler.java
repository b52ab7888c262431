package com.ti.ccstudio.debug.memoryserver.events.internal;

import java.util.EventListener;
import java.util.EventObject;

/**
 * Told when the value of a register handler changed; the event's source is the handler.
 */
public interface IRegisterValueChangedEventHandler extends EventListener {

	/**
	 * The handler is the sender's source; read the new value from it.
	 */
	void handleRegisterValueChangedEvent(EventObject sender);
}
