/*
 * Dispatches a notification made of a start address, a length in MAUs and a full-refresh flag.
 * Each registered listener gets these through handleMemoryUpdateEvent, along with the shared
 * wrapped source.
 */
package com.ti.ccstudio.debug.cacheview.eventhandlers;

import com.ti.ccstudio.debug.cacheview.CtrvTrace;
import com.ti.debug.engine.framework.IDisposable;

import java.util.EventListener;

public class CtrvMemoryUpdateEvent extends CtrvEventBaseClass implements IDisposable
{

	/*
	-------------------------------------------------------------------------------------------------------------------*\
	|  PUBLIC methods
	\*-----------------------------------------------------------------------------------------------------------------*/
	
	public CtrvMemoryUpdateEvent(Object sourceObj)
	{
		super(sourceObj);
	}
	
	/**
	 * No range check is made here; a zero length or any start address is forwarded to every
	 * handler exactly as given.
	 */
	public void raise(long startAdrs, long lengthInMAUs, boolean fullRefreshRequired)
	{
		for(int idx=0; idx<listOfEventListeners.size(); idx++)
		{
			EventListener hdlr = listOfEventListeners.get(idx);
			if(hdlr != null)
			{
				try
				{
					ICtrvMemoryUpdateEventHandler iCtrvMemoryUpdateEventHandler = (ICtrvMemoryUpdateEventHandler)hdlr;
					iCtrvMemoryUpdateEventHandler.handleMemoryUpdateEvent(sourceObj, startAdrs, lengthInMAUs, fullRefreshRequired);
				}
				catch(Exception e)
				{
					// This catch logs every failure regardless of the trace flag, and the loop
					// then continues with the next listener.
					CtrvTrace.logException( "OnMemoryUpdateEvent exception", "CtrvMemoryUpdateEventListener.raise", e, null );
				}
			}
		}
	}

}	// end of class
