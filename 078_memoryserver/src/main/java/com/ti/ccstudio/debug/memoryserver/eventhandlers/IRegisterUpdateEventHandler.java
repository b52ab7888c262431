package com.ti.ccstudio.debug.memoryserver.eventhandlers;

import java.util.EventListener;
import java.util.EventObject;

/**
 * Told when a register of the target was written.
 */
public interface IRegisterUpdateEventHandler extends EventListener {

	/**
	 * The arguments hold the written register's name and its new value.
	 */
	void handleRegisterUpdateEvent(EventObject sender, RegisterUpdateArgs args);
}
