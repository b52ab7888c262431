package com.ti.ccstudio.debug.mptv.eventhandlers;

import com.ti.ccstudio.debug.mptv.MptvTrace;
import com.ti.debug.engine.framework.IDisposable;

import java.util.EventListener;

/**
 * Raised when the MMU read-only access (AP[2] bit) is either set or cleared.
 */
public class MptvMmuReadOnlyAccessFlagChangedEvent extends MptvEventBaseClass implements IDisposable
{
	/**
	 * Simple constructor
	 * @param sender Source object for the event args. Typically would be the object firing this
	 * event, such as a MemoryLocationUpdateListener
	 */
	public MptvMmuReadOnlyAccessFlagChangedEvent(Object sender)
	{
		super(sender);
	}

	/*******************************************************************************************************************
	 * raise
	 *   Raises the event to all registered listeners
	 ******************************************************************************************************************/
	public void raise(boolean isReadOnlyAccessEnabled)
	{
		// The loop re-reads the list size, so a listener can add or remove listeners during a
		// raise and those changes take effect in this same pass.
		for(int i=0; i<listOfEventListeners.size(); i++)
		{
			EventListener hdlr = listOfEventListeners.get(i);
			if(hdlr != null)
			{
				try
				{
					  ((IMptvMmuReadOnlyAccessFlagChangedEventHandler)hdlr).handleMmuReadOnlyAccessFlagChangedEvent(sourceObj, isReadOnlyAccessEnabled);
				}
				catch(Exception e)
				{
					// The exception is logged only when error tracing is on, so one bad listener
					// never blocks the rest.
					if(MptvTrace.IsTraceErrorsEnabled){ MptvTrace.logException("IMptvMmuReadOnlyAccessFlagChangedEventHandler exception","MptvMmuReadOnlyAccessFlagChangedEvent.raise",e,null); }
				}
			}
		}
	}
}
