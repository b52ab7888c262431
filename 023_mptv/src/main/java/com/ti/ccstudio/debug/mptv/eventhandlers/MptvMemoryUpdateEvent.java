package com.ti.ccstudio.debug.mptv.eventhandlers;

import com.ti.ccstudio.debug.mptv.MptvTrace;
import com.ti.debug.engine.framework.IDisposable;

import java.util.EventListener;

/**
 * Event raised when a memory location that has been read in the past has had its data changed
 */
public class MptvMemoryUpdateEvent extends MptvEventBaseClass implements IDisposable
{
	/**
	 * Simple constructor
	 * @param sender Source object for the event args. Typically would be the object firing this
	 * event, such as a MemoryLocationUpdateListener
	 */
	public MptvMemoryUpdateEvent(Object sender)
	{
		super(sender);
	}

	/**
	 * Raises the event to all registered listeners
	 * @param startAdrs The start address of the changed memory
	 * @param lengthInMAUs The length of the changed memory, in MAUs
	 * @param invalidateEntireCache Indicates that the entire cache is to be invalidated
	 */
	public void raise(long startAdrs, long lengthInMAUs, boolean invalidateEntireCache)
	{
		// Each listener gets the same start, length and invalidate flag; nothing here checks that
		// the length is positive or that the range does not wrap.
		for(int i=0; i<listOfEventListeners.size(); i++)
		{
			EventListener hdlr = listOfEventListeners.get(i);
			if(hdlr != null)
			{
				try
				{
					  ((IMptvMemoryUpdateEventHandler)hdlr).handleMemoryUpdateEvent(sourceObj, startAdrs, lengthInMAUs, invalidateEntireCache);
				}
				catch(Exception e)
				{
					// Unlike the other events, this one logs the exception whether or not error
					// tracing is enabled, and the loop still goes on.
					MptvTrace.logException("OnMemoryUpdateEvent exception","MemoryUpdateEventListener.raise",e,null);
				}
			}
		}
	}
}
