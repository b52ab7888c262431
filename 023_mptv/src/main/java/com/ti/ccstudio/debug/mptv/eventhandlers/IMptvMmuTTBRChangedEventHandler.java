package com.ti.ccstudio.debug.mptv.eventhandlers;

import java.util.EventListener;
import java.util.EventObject;

/**
 * The event handler interface for changes of the MMU TTBR (Translation Table Base Register).
 */
public interface IMptvMmuTTBRChangedEventHandler extends EventListener
{
	/*******************************************************************************************************************
	 * handleMmuTTBRChangedEvent
	 *   The event handler signature for the notification that the TTBR has changed.
	 * @param sourceObj The object that raised this event.
	 ******************************************************************************************************************/
	public abstract void handleMmuTTBRChangedEvent(EventObject sourceObj);
}
