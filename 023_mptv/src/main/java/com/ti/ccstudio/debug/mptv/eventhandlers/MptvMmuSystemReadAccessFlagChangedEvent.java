package com.ti.ccstudio.debug.mptv.eventhandlers;

import com.ti.ccstudio.debug.mptv.MptvTrace;
import com.ti.debug.engine.framework.IDisposable;

import java.util.EventListener;

/**
 * Raised when the MMU system read access flag is either set or cleared.
 */
public class MptvMmuSystemReadAccessFlagChangedEvent extends MptvEventBaseClass implements IDisposable
{
	/**
	 * Simple constructor
	 * @param sender Source object for the event args. Typically would be the object firing this
	 * event, such as a MemoryLocationUpdateListener
	 */
	public MptvMmuSystemReadAccessFlagChangedEvent(Object sender)
	{
		super(sender);
	}

	/*******************************************************************************************************************
	 * raise
	 *   Raises the event to all registered listeners
	 ******************************************************************************************************************/
	public void raise(boolean isSystemReadAccessEnabled)
	{
		// Listeners are called in registration order, and the list size is re-read on each pass,
		// so a listener removed mid-raise can make the next one be skipped.
		for(int i=0; i<listOfEventListeners.size(); i++)
		{
			EventListener hdlr = listOfEventListeners.get(i);
			if(hdlr != null)
			{
				try
				{
					  ((IMptvMmuSystemReadAccessFlagChangedEventHandler)hdlr).handleMmuSystemReadAccessFlagChangedEvent(sourceObj, isSystemReadAccessEnabled);
				}
				catch(Exception e)
				{
					// The exception is logged only when error tracing is on, and the loop goes on
					// to the next listener.
					if(MptvTrace.IsTraceErrorsEnabled){ MptvTrace.logException("IMptvMmuSystemReadAccessFlagChangedEventHandler exception","MptvMmuSystemReadAccessFlagChangedEvent.raise",e,null); }
				}
			}
		}
	}
}
