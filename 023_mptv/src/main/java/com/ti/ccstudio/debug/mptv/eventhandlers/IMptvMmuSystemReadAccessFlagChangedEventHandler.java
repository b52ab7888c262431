package com.ti.ccstudio.debug.mptv.eventhandlers;

import java.util.EventListener;
import java.util.EventObject;

/**
 * The event handler interface for the MMU System read access flag setting changing event.
 */
public interface IMptvMmuSystemReadAccessFlagChangedEventHandler extends EventListener
{
	/*******************************************************************************************************************
	 * handleMmuSystemReadAccessFlagChangedEvent
	 *   The event handler interface for the MMU System read access flag setting changing event.
	 * @param sourceObj The object that raised this event.
	 * @param isSystemReadAccessEnabled Boolean indicating whether or not system read access is enabled in the MMU.
	 ******************************************************************************************************************/
	public abstract void handleMmuSystemReadAccessFlagChangedEvent(EventObject sourceObj, boolean isSystemReadAccessEnabled);
}
