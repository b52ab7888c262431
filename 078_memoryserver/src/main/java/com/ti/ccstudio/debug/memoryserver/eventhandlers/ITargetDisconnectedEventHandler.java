package com.ti.ccstudio.debug.memoryserver.eventhandlers;

import java.util.EventListener;
import java.util.EventObject;

/**
 * Told when the memory server's target disconnected.
 */
public interface ITargetDisconnectedEventHandler extends EventListener {

	/**
	 * A client that wants both connect and disconnect notices implements both interfaces.
	 */
	void handleTargetDisconnectedEvent(EventObject sender);
}
