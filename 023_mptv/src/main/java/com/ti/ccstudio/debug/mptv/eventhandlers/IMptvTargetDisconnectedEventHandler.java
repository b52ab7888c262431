package com.ti.ccstudio.debug.mptv.eventhandlers;

import java.util.EventListener;
import java.util.EventObject;

/**
 * The event handler interface for notifications on target disconnection.
 */
public interface IMptvTargetDisconnectedEventHandler extends EventListener
{
	/*******************************************************************************************************************
	 * handleTargetDisconnectedEvent
	 *   The event handler interface for notifications on target disconnection.
	 * @param sourceObj The object that raised this event.
	 ******************************************************************************************************************/
	public abstract void handleTargetDisconnectedEvent(EventObject sourceObj);
}
