package com.ti.ccstudio.debug.mptv.eventhandlers;

import com.ti.ccstudio.debug.memoryserver.events.internal.MemoryServerEventBaseClass;

import java.util.EventListener;

/**
 * Internal event that lets the MptvEngine know that the MMU information is ready to start reading the page tables
 */
public class MmuInfoReadyEvent extends MemoryServerEventBaseClass
{
	/**
	 * Simple constructor
	 * @param sender Source object for the event args. Typically would be the object firing this
	 * event, such as a MemoryLocationUpdateListener
	 */
	public MmuInfoReadyEvent(Object sender)
	{
		super(sender);
	}

	/**
	 * Raises the event to all registered listeners
	 */
	public void raise()
	{
		// The list size is re-read on every pass, so a listener added during the raise is called
		// in this same pass, and one removed can shift a later listener past the index so that it
		// is skipped.
		for(int i=0; i<listOfEventListeners.size(); i++)
		{
			EventListener hdlr = (EventListener)listOfEventListeners.get(i);
			if(hdlr != null)
			{
				try
				{
					  ((IMmuInfoReadyEventHandler)hdlr).handleMmuInfoReadyEvent(sourceObj);
				}
				catch(Exception e)
				{
					/* Nothing to do here, just don't want an error to get thrown into the runtime. */
				}
			}
		}
	}
}
