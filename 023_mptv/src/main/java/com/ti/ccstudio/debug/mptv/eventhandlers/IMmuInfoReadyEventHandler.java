package com.ti.ccstudio.debug.mptv.eventhandlers;

import java.util.EventObject;

/**
 * Internal event that lets the MptvEngine know that the MMU information is ready to start reading the page tables
 */
public interface IMmuInfoReadyEventHandler
{
	/**
	 * Event handler method signature used to receive callback when the MMU information is ready
	 * @param args Event args for this event
	 */
	public abstract void handleMmuInfoReadyEvent(EventObject args);
}
