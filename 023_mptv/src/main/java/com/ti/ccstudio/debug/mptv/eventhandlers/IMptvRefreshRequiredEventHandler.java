package com.ti.ccstudio.debug.mptv.eventhandlers;

import java.util.EventListener;
import java.util.EventObject;

/**
 * The event handler interface for notifying the container that a refresh is required.
 */
public interface IMptvRefreshRequiredEventHandler extends EventListener
{
	/*******************************************************************************************************************
	 * handleRefreshRequiredEvent
	 *   The event handler signature for notifying the container that a refresh of the entire pagetable should be done.
	 * @param sourceObj The object that raised this event.
	 ******************************************************************************************************************/
	public abstract void handleRefreshRequiredEvent(EventObject sourceObj);

}
