package com.ti.ccstudio.debug.mptv.eventhandlers;

import java.util.EventListener;
import java.util.EventObject;

/**
 * The event handler interface for the MMU information being ready to display.
 */
public interface IMptvMmuInfoReadyToDisplayEventHandler extends EventListener
{
	/*******************************************************************************************************************
	 * handleMmuInfoReadyToDisplayEvent
	 *   The event handler interface for the MMU information being ready to display.
	 * @param sourceObj The object that raised this event.
	 ******************************************************************************************************************/
	public abstract void handleMmuInfoReadyToDisplayEvent(EventObject sourceObj);
}
