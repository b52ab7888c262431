package com.ti.ccstudio.debug.mptv.eventhandlers;

import java.util.EventListener;
import java.util.EventObject;

/**
 * The event handler interface for the MMU Read-only access flag setting changing event.
 */
public interface IMptvMmuReadOnlyAccessFlagChangedEventHandler extends EventListener
{
	/*******************************************************************************************************************
	 * handleMmuReadOnlyAccessFlagChangedEvent
	 *   The event handler interface for the MMU Read-only access flag setting changing event.
	 * @param sourceObj The object that raised this event.
	 * @param isReadOnlyAccessEnabled Boolean indicating whether or not the MMU is in a read-only access configuration or read-write access configuration. I.e. indicates that the AP (Access Permissions, AP[2]) bit in the MMU is currently set to true or not.
	 ******************************************************************************************************************/
	public abstract void handleMmuReadOnlyAccessFlagChangedEvent(EventObject sourceObj, boolean isReadOnlyAccessEnabled);
}
