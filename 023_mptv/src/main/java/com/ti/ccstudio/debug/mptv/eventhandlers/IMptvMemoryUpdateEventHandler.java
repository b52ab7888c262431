package com.ti.ccstudio.debug.mptv.eventhandlers;

import java.util.EventListener;
import java.util.EventObject;

/**
 * Event interface for the callback to the client when the debugger auto-refresh cycle needs to be initiated.
 */
public interface IMptvMemoryUpdateEventHandler extends EventListener
{
	/**
	 * Event handler signature method for the callback to the client when the debugger auto-refresh cycle
	 * needs to be initiated.
	 * @param sourceObj Source EventObject. ie. MptvMemoryUpdateEvent that caused this to be fired
	 * @param startAdrs The start address of the cached data that has become stale.
	 * @param lengthInMAUs The Length of memory to refresh, in MAUs (minimum addressable units, ie. System bytes)
	 * @param invalidateEntireCache Indicates that the entire cache is to be invalidated.
	 */
	public abstract void handleMemoryUpdateEvent(EventObject sourceObj, long startAdrs, long lengthInMAUs, boolean invalidateEntireCache);
}
