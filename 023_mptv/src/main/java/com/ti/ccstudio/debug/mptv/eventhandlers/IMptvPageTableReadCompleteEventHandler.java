package com.ti.ccstudio.debug.mptv.eventhandlers;

import java.util.EventListener;
import java.util.EventObject;

/**
 * The event handler interface for the notification that a page table read has completed.
 */
public interface IMptvPageTableReadCompleteEventHandler extends EventListener
{
	/*******************************************************************************************************************
	 * handlePageTableReadCompleteEvent
	 *   The event handler interface for the notification that a page table read has completed.
	 * @param sourceObj The event object that fired this event
	 ******************************************************************************************************************/
	public abstract void handlePageTableReadCompleteEvent(EventObject sourceObj);
}
