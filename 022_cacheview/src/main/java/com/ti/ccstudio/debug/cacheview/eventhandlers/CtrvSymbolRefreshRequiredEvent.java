/*
 * Dispatches a no-argument notification to each registered listener, calling
 * handleSymbolRefreshRequiredEvent with the shared wrapped source.
 */
package com.ti.ccstudio.debug.cacheview.eventhandlers;

import com.ti.ccstudio.debug.cacheview.CtrvTrace;
import com.ti.debug.engine.framework.IDisposable;

import java.util.EventListener;

public class CtrvSymbolRefreshRequiredEvent extends CtrvEventBaseClass implements IDisposable
{

	/*
	-------------------------------------------------------------------------------------------------------------------*\
	|  PUBLIC methods
	\*-----------------------------------------------------------------------------------------------------------------*/
	
	public CtrvSymbolRefreshRequiredEvent(Object sourceObj)
	{
		super(sourceObj);
	}
	
	public void raise()
	{
		// The bound is re-read each pass, so listeners added by a handler during the raise are
		// also reached.
		for(int idx=0; idx<listOfEventListeners.size(); idx++)
		{
			EventListener hdlr = listOfEventListeners.get(idx);
			if(hdlr != null)
			{
				try
				{
					// A listener of another type fails this cast. The exception is caught for that
					// listener alone and logged when error tracing is enabled.
					ICtrvSymbolRefreshRequiredEventHandler iCtrvSymbolRefreshRequiredEventHandler = (ICtrvSymbolRefreshRequiredEventHandler)hdlr;
					iCtrvSymbolRefreshRequiredEventHandler.handleSymbolRefreshRequiredEvent(sourceObj);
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
