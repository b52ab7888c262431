package com.ti.ccstudio.debug.memoryserver.eventhandlers;

import java.util.EventListener;
import java.util.EventObject;

/**
 * Told when the memory server's target connected.
 */
public interface ITargetConnectedEventHandler extends EventListener {

	/**
	 * It extends EventListener so the server's event lists can hold it.
	 */
	void handleTargetConnectedEvent(EventObject sender);
}
