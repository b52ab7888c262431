package com.ti.ccstudio.debug.mptv.eventhandlers;

import java.util.EventListener;
import java.util.EventObject;

/**
 * The event handler interface for the Physical Memory Update event.
 */
public interface IMptvPhysicalMemoryUpdateEventHandler extends EventListener
{
	/*******************************************************************************************************************
	 * handlePhysicalMemoryUpdateEvent
	 *   The event handler signature for the notification that physical memory has been updated.
	 * @param sourceObj The object that raised this event.
	 * @param fullRefreshNeeded Boolean to indicate whether or not a full refresh is needed.
	 ******************************************************************************************************************/
	public abstract void handlePhysicalMemoryUpdateEvent(EventObject sourceObj, boolean fullRefreshNeeded);
}
