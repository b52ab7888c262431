package com.ti.ccstudio.debug.mptv.eventhandlers;

import java.util.EventListener;
import java.util.EventObject;

/**
 * The event handler interface for the MMU Configuration changing event.
 */
public interface IMptvMmuConfigurationChangedEventHandler extends EventListener
{
	/*******************************************************************************************************************
	 * handleMmuConfigurationChangedEvent
	 *   The event handler interface for the MMU Configuration changing event.
	 * @param sourceObj The object that raised this event.
	 * @param isMmuConfigurationSupported Boolean indicating whether or not the MMU is a configuration supported by the view that MMU-Explorer can display.
	 ******************************************************************************************************************/
	public abstract void handleMmuConfigurationChangedEvent(EventObject sourceObj, boolean isMmuConfigurationSupported);
}
