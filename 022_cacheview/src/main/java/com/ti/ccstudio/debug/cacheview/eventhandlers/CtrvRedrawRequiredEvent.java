/*
 * Dispatches a no-argument notification to each registered listener, calling
 * handleRedrawRequiredEvent with the shared wrapped source.
 */
package com.ti.ccstudio.debug.cacheview.eventhandlers;

import com.ti.ccstudio.debug.cacheview.CtrvTrace;
import com.ti.debug.engine.framework.IDisposable;

import java.util.EventListener;

public class CtrvRedrawRequiredEvent extends CtrvEventBaseClass implements IDisposable
{

	/*
	-------------------------------------------------------------------------------------------------------------------*\
	|  PUBLIC methods
	\*-----------------------------------------------------------------------------------------------------------------*/
	
	public CtrvRedrawRequiredEvent(Object sourceObj)
	{
		super(sourceObj);
	}
	
	public void raise()
	{
		for(int idx=0; idx<listOfEventListeners.size(); idx++)
		{
			EventListener hdlr = listOfEventListeners.get(idx);
			if(hdlr != null)
			{
				try
				{
					// ICtrvRedrawRequiredEventHandler does not extend EventListener, so a listener
					// must implement both types to be registered through addListener and to pass
					// this cast.
					ICtrvRedrawRequiredEventHandler iCtrvRedrawRequiredEventHandler = (ICtrvRedrawRequiredEventHandler)hdlr;
					iCtrvRedrawRequiredEventHandler.handleRedrawRequiredEvent(sourceObj);
				}
				catch(Exception e)
				{
					// Failures are logged only when error tracing is on; either way the loop goes
					// on to the next listener.
					if(CtrvTrace.IsTraceErrorsEnabled) 
					{
						CtrvTrace.logException( "ICtrvRedrawRequiredEventHandler exception", "CtrvRedrawRequiredEvent.raise", e, null );
					}
				}
			}
		}
	}

}	// end of class
