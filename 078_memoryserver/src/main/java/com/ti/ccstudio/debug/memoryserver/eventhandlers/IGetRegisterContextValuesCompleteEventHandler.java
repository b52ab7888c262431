package com.ti.ccstudio.debug.memoryserver.eventhandlers;

import java.util.EventListener;
import java.util.EventObject;

/**
 * Told when a register list has read the values of all its registers.
 */
public interface IGetRegisterContextValuesCompleteEventHandler extends EventListener {

	/**
	 * The sender is the EventObject that wraps the event's source.
	 */
	void handleGetRegisterContextValuesCompleteEvent(EventObject sender);
}
