package com.ti.ccstudio.debug.mptv.eventhandlers;

import java.util.EventListener;
import java.util.EventObject;

/**
 * The event handler interface for the MMU Enable state changing event.
 */
public interface IMptvMmuEnableValueChangedEventHandler extends EventListener
{
	/*******************************************************************************************************************
	 * handleMmuEnableValueChangedEvent
	 *   The event handler interface for the MMU Enable state changing event.
	 * @param sourceObj The object that raised this event.
	 * @param isMmuEnabled Boolean indicating whether or not the MMU is Enabled or not.
	 ******************************************************************************************************************/
	public abstract void handleMmuEnableValueChangedEvent(EventObject sourceObj, boolean isMmuEnabled);
}
