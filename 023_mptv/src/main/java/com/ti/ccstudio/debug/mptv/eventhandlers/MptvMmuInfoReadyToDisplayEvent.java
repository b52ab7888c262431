package com.ti.ccstudio.debug.mptv.eventhandlers;

import com.ti.ccstudio.debug.mptv.MptvTrace;
import com.ti.debug.engine.framework.IDisposable;

import java.util.EventListener;

/**
 * Raised when the MMU information is ready to be displayed.
 */
public class MptvMmuInfoReadyToDisplayEvent extends MptvEventBaseClass implements IDisposable
{
	/**
	 * Simple constructor
	 * @param sender Source object for the event args. Typically would be the object firing this
	 * event, such as a MemoryLocationUpdateListener
	 */
	public MptvMmuInfoReadyToDisplayEvent(Object sender)
	{
		super(sender);
	}

	/*******************************************************************************************************************
	 * raise
	 *   Raises the event to all registered listeners
	 ******************************************************************************************************************/
	public void raise()
	{
		// The size is re-read on each pass, so the list may change while this raise is running and
		// the loop picks up those changes.
		for(int i=0; i<listOfEventListeners.size(); i++)
		{
			EventListener hdlr = listOfEventListeners.get(i);
			if(hdlr != null)
			{
				try
				{
					  ((IMptvMmuInfoReadyToDisplayEventHandler)hdlr).handleMmuInfoReadyToDisplayEvent(sourceObj);
				}
				catch(Exception e)
				{
					// The exception is logged only when error tracing is enabled, and the
					// remaining listeners are still called.
					if(MptvTrace.IsTraceErrorsEnabled){ MptvTrace.logException("IMptvMmuInfoReadyToDisplayEventHandler exception","MptvMmuInfoReadyToDisplayEvent.raise",e,null); }
				}
			}
		}
	}
}
