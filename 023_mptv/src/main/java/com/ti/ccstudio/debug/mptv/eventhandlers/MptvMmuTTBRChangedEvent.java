package com.ti.ccstudio.debug.mptv.eventhandlers;

import com.ti.ccstudio.debug.mptv.MptvTrace;
import com.ti.debug.engine.framework.IDisposable;

import java.util.EventListener;

/**
 * Raised when the MMU TTBR (Translation Table Base Register) gets changed by the debugger or the client program.
 */
public class MptvMmuTTBRChangedEvent extends MptvEventBaseClass implements IDisposable
{
	/**
	 * Simple constructor
	 * @param sender Source object for the event args. Typically would be the object firing this
	 * event, such as a MemoryLocationUpdateListener
	 */
	public MptvMmuTTBRChangedEvent(Object sender)
	{
		super(sender);
	}

	/*******************************************************************************************************************
	 * raise
	 *   Raises the event to all registered listeners
	 ******************************************************************************************************************/
	public void raise()
	{
		// No value is passed with this event, so a listener must read the new register state
		// itself.
		for(int i=0; i<listOfEventListeners.size(); i++)
		{
			EventListener hdlr = listOfEventListeners.get(i);
			if(hdlr != null)
			{
				try
				{
					  ((IMptvMmuTTBRChangedEventHandler)hdlr).handleMmuTTBRChangedEvent(sourceObj);
				}
				catch(Exception e)
				{
					// The exception is logged only when error tracing is enabled, so with tracing
					// off it is silently absorbed.
					if(MptvTrace.IsTraceErrorsEnabled){ MptvTrace.logException("IMptvMmuTTBRChangedEventHandler exception","MptvMmuTTBRChangedEvent.raise",e,null); }
				}
			}
		}
	}
}
