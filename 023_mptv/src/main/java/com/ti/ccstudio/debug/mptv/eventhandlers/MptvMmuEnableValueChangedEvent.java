package com.ti.ccstudio.debug.mptv.eventhandlers;

import com.ti.ccstudio.debug.mptv.MptvTrace;
import com.ti.debug.engine.framework.IDisposable;

import java.util.EventListener;

/**
 * Raised when the MMU Enable state changes.
 */
public class MptvMmuEnableValueChangedEvent extends MptvEventBaseClass implements IDisposable
{
	/**
	 * Simple constructor
	 * @param sender Source object for the event args. Typically would be the object firing this
	 * event, such as a MemoryLocationUpdateListener
	 */
	public MptvMmuEnableValueChangedEvent(Object sender)
	{
		super(sender);
	}

	/*******************************************************************************************************************
	 * raise
	 *   Raises the event to all registered listeners
	 * @param isMmuEnabled Indicates the current Mmu state ie. enabled or disabled.
	 ******************************************************************************************************************/
	public void raise(boolean isMmuEnabled)
	{
		// Listeners are called in the order they were added. Removing one during the raise can
		// make the loop skip the next listener.
		for(int i=0; i<listOfEventListeners.size(); i++)
		{
			EventListener hdlr = listOfEventListeners.get(i);
			if(hdlr != null)
			{
				try
				{
					  ((IMptvMmuEnableValueChangedEventHandler)hdlr).handleMmuEnableValueChangedEvent(sourceObj, isMmuEnabled);
				}
				catch(Exception e)
				{
					// A failing or wrongly typed listener is logged only when error tracing is on,
					// and it never stops delivery to the rest.
					if(MptvTrace.IsTraceErrorsEnabled){ MptvTrace.logException("IMptvMmuEnableValueChangedEventHandler exception","MptvMmuEnableValueChangedEvent.raise",e,null); }
				}
			}
		}
	}
}
