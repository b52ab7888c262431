/*
 * Dispatches a no-argument notification to each registered listener, calling
 * handleRefreshRequiredEvent with the shared wrapped source in registration order.
 */
package com.ti.ccstudio.debug.cacheview.eventhandlers;

import com.ti.ccstudio.debug.cacheview.CtrvTrace;
import com.ti.debug.engine.framework.IDisposable;

import java.util.EventListener;

public class CtrvRefreshRequiredEvent extends CtrvEventBaseClass implements IDisposable
{

	/*
	-------------------------------------------------------------------------------------------------------------------*\
	|  PUBLIC methods
	\*-----------------------------------------------------------------------------------------------------------------*/
	
	public CtrvRefreshRequiredEvent(Object sourceObj)
	{
		super(sourceObj);
	}
	
	public void raise()
	{
		// size() is checked on every pass, so a listener appended by a handler during this raise
		// is also called.
		for(int idx=0; idx<listOfEventListeners.size(); idx++)
		{
			EventListener hdlr = listOfEventListeners.get(idx);
			if(hdlr != null)
			{
				try
				{
					// A listener that is not an ICtrvRefreshRequiredEventHandler throws
					// ClassCastException here. It is caught per listener, so the remaining
					// listeners are still notified.
					ICtrvRefreshRequiredEventHandler iCtrvRefreshRequiredEventHandler = (ICtrvRefreshRequiredEventHandler)hdlr;
					iCtrvRefreshRequiredEventHandler.handleRefreshRequiredEvent(sourceObj);
				}
				catch(Exception e)
				{
					if(CtrvTrace.IsTraceErrorsEnabled) 
					{
						CtrvTrace.logException( "ICtrvRefreshRequiredEventHandler exception", "CtrvRefreshRequiredEvent.raise", e, null );
					}
				}
			}
		}
	}

}	// end of class
