package com.ti.ccstudio.debug.mptv.eventhandlers;

import com.ti.ccstudio.debug.mptv.enums.EnumStatusIcon;

import java.util.EventListener;
import java.util.EventObject;

/**
 * The event handler interface for notifying the container that the status icon needs to be refreshed.
 */
public interface IMptvStatusRefreshRequiredEventHandler extends EventListener
{
	/*******************************************************************************************************************
	 * handleStatusRefreshRequiredEvent
	 *   The event handler signature for notifying the container that a refresh of the statusbar icon for CPU selection should be done.
	 * @param sourceObj The object that raised this event.
	 * @param CPUSelected Indicates which CPU is the one that is actually selected. Used to tell the observer
	 *                           whether it is necessary to do an update if it is the CPU that just halted that is the one
	 *                            that actually has the icon status changing.
	 * @param statusIconEnum The CPU status icon EnumStatusIcon to update the status bar icon with for the CPU.
	 ******************************************************************************************************************/
	public abstract void handleStatusRefreshRequiredEvent(EventObject sourceObj, String CPUSelected, EnumStatusIcon statusIconEnum);
}
