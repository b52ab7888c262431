package com.ti.ccstudio.debug.mptv.eventhandlers;

import java.util.EventListener;
import java.util.EventObject;

/**
 * The event handler interface for notifications on target running.
 */
public interface IMptvTargetRunningEventHandler extends EventListener
{
	/*******************************************************************************************************************
	 * handleTargetRunningEvent
	 *   The event handler interface for notifications on target running.
	 * @param sourceObj The object that raised this event.
	 ******************************************************************************************************************/
	public abstract void handleTargetRunningEvent(EventObject sourceObj);
}
