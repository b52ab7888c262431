package com.ti.ccstudio.debug.mptv.eventhandlers;

import com.ti.ccstudio.debug.mptv.MptvTrace;
import com.ti.debug.engine.framework.IDisposable;

import java.util.EventListener;

/**
 * Event raised when the target halts
 */
public class MptvHaltEvent extends MptvEventBaseClass implements IDisposable
{
	/**
	 * Simple constructor
	 * @param sender Source object for the event args. Typically would be the object firing this
	 * event, such as a MemoryLocationUpdateListener
	 */
	public MptvHaltEvent(Object sender)
	{
		super(sender);
	}

	/**
	 * Raises the event to all registered listeners
	 * @param args Event args for this event
	 */
	public void raise(MptvHaltEventArgs args)
	{
		// The size is re-read on each pass, so listeners added by a handler during this raise are
		// also called in this pass.
		for(int i=0; i<listOfEventListeners.size(); i++)
		{
			EventListener hdlr = listOfEventListeners.get(i);
			if(hdlr != null)
			{
				try
				{
					  ((IMptvHaltEventHandler)hdlr).handleHaltEvent(sourceObj, args);
				}
				catch(Exception e)
				{
					// The exception is logged only when error tracing is on, and the loop always
					// goes on to the next listener.
					if(MptvTrace.IsTraceErrorsEnabled){ MptvTrace.logException("MptvHaltEvent exception","MptvHaltEvent.raise",e,null); }
				}
			}
		}
	}
}
