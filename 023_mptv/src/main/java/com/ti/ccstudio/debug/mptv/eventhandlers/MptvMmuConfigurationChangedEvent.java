package com.ti.ccstudio.debug.mptv.eventhandlers;

import com.ti.ccstudio.debug.mptv.MptvTrace;
import com.ti.debug.engine.framework.IDisposable;

import java.util.EventListener;

/**
 * Raised when the MMU configuration changes.
 */
public class MptvMmuConfigurationChangedEvent extends MptvEventBaseClass implements IDisposable
{
	/**
	 * Simple constructor
	 * @param sender Source object for the event args. Typically would be the object firing this
	 * event, such as a MemoryLocationUpdateListener
	 */
	public MptvMmuConfigurationChangedEvent(Object sender)
	{
		super(sender);
	}

	/*******************************************************************************************************************
	 * raise
	 *   Raises the event to all registered listeners
	 * @param isMmuConfigurationSupported Boolean, indicates whether or not the MMU is a configuration supported by the view that MMU-Explorer can display.
	 ******************************************************************************************************************/
	public void raise(boolean isMmuConfigurationSupported)
	{
		// Listeners are called in registration order. The size is re-read on each pass, so a
		// listener added during the raise is also notified in this pass.
		for(int i=0; i<listOfEventListeners.size(); i++)
		{
			EventListener hdlr = listOfEventListeners.get(i);
			if(hdlr != null)
			{
				try
				{
					  ((IMptvMmuConfigurationChangedEventHandler)hdlr).handleMmuConfigurationChangedEvent(sourceObj, isMmuConfigurationSupported);
				}
				catch(Exception e)
				{
					// The exception is logged only when error tracing is on, so with tracing off a
					// failing listener fails silently.
					if(MptvTrace.IsTraceErrorsEnabled){ MptvTrace.logException("IMptvMmuConfigurationChangedEventHandler exception","MptvMmuConfigurationChangedEvent.raise",e,null); }
				}
			}
		}
	}
}
