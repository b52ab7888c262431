/*
 * Dispatches a no-argument notification to every listener held by the base class. Each listener is
 * cast to ICtrvCacheInfoReadyToDisplayEventHandler and called with the one EventObject the base
 * constructor built around the source.
 */
package com.ti.ccstudio.debug.cacheview.eventhandlers;

import com.ti.ccstudio.debug.cacheview.CtrvTrace;
import com.ti.debug.engine.framework.IDisposable;

import java.util.EventListener;

public class CtrvCacheInfoReadyToDisplayEvent extends CtrvEventBaseClass implements IDisposable
{

	/*
	-------------------------------------------------------------------------------------------------------------------*\
	|  PUBLIC methods
	\*-----------------------------------------------------------------------------------------------------------------*/
	
	public CtrvCacheInfoReadyToDisplayEvent(Object sourceObj)
	{
		super(sourceObj);
	}
	
	public void raise()
	{
		// size() is read again on every pass, so a listener added by a handler during this loop is
		// also called in the same raise.
		for(int idx=0; idx<listOfEventListeners.size(); idx++)
		{
			EventListener hdlr = listOfEventListeners.get(idx);
			if(hdlr != null)
			{
				try
				{
					// A listener that does not implement the handler interface fails this cast.
					// The ClassCastException is caught below like any handler exception, and the
					// loop goes on to the next listener.
					ICtrvCacheInfoReadyToDisplayEventHandler iCtrvCacheInfoReadyToDisplayEventHandler = (ICtrvCacheInfoReadyToDisplayEventHandler)hdlr;
					iCtrvCacheInfoReadyToDisplayEventHandler.handleCacheInfoReadyToDisplayEvent(sourceObj);
				}
				catch(Exception e)
				{
					if(CtrvTrace.IsTraceErrorsEnabled) 
					{
						CtrvTrace.logException( "ICtrvCacheInfoReadyToDisplayEventHandler exception", "CtrvCacheInfoReadyToDisplayEvent.raise", e, null );
					}
				}
			}
		}
	}

}	// end of class
