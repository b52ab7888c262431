package com.ti.ccstudio.debug.mptv.eventhandlers;

import com.ti.ccstudio.debug.mptv.MptvTrace;
import com.ti.debug.engine.framework.IDisposable;

import java.util.EventListener;

/**
 * Raised whenever ANY of the page tables are done being read completely.
 * (This is called more frequently than the MptvMasterPageTableReadCompleteEvent).
 */
public class MptvPageTableReadCompleteEvent extends MptvEventBaseClass implements IDisposable
{
	/*******************************************************************************************************************
	 * Simple constructor
	 * @param sender Source object for the event args. Typically would be the object firing this event, such as a MemoryLocationUpdateListener
	 ******************************************************************************************************************/
	public MptvPageTableReadCompleteEvent(Object sender)
	{
		super(sender);
	}

	/*******************************************************************************************************************
	 * raise
	 *   Raises the event to all registered listeners
	 ******************************************************************************************************************/
	public void raise()
	{
		// This event can be raised many times during one full table read, so the work done in each
		// listener adds up.
		for(int i=0; i<listOfEventListeners.size(); i++)
		{
			EventListener hdlr = listOfEventListeners.get(i);
			if(hdlr != null)
			{
				try
				{
					  ((IMptvPageTableReadCompleteEventHandler)hdlr).handlePageTableReadCompleteEvent(sourceObj);
				}
				catch(Exception e)
				{
					// The exception is logged only when error tracing is on, and the loop always
					// continues, so a failing listener never stops the listeners registered after
					// it.
					if(MptvTrace.IsTraceErrorsEnabled){ MptvTrace.logException("IMptvPageTableReadCompleteEventHandler exception","MptvPageTableReadCompleteEvent.raise",e,null); }
				}
			}
		}
	}
}
