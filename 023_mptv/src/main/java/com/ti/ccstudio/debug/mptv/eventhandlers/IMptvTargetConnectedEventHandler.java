package com.ti.ccstudio.debug.mptv.eventhandlers;

import java.util.EventListener;
import java.util.EventObject;

/**
 * The event handler interface for notifications on target connection.
 */
public interface IMptvTargetConnectedEventHandler extends EventListener
{
	/*******************************************************************************************************************
	 * handleTargetConnectedEvent
	 *   The event handler interface for notifications on target connection.
	 * @param sourceObj The object that raised this event.
	 ******************************************************************************************************************/
	public abstract void handleTargetConnectedEvent(EventObject sourceObj);
}
