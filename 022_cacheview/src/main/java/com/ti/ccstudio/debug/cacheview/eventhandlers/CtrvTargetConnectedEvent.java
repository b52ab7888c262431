/*
 * Dispatches a no-argument notification to each registered listener, calling
 * handleTargetConnectedEvent with the shared wrapped source in registration order.
 */
package com.ti.ccstudio.debug.cacheview.eventhandlers;

import com.ti.ccstudio.debug.cacheview.CtrvTrace;
import com.ti.debug.engine.framework.IDisposable;

import java.util.EventListener;

public class CtrvTargetConnectedEvent extends CtrvEventBaseClass implements IDisposable
{

	/*
	-------------------------------------------------------------------------------------------------------------------*\
	|  PUBLIC methods
	\*-----------------------------------------------------------------------------------------------------------------*/
	
	public CtrvTargetConnectedEvent(Object sourceObj)
	{
		super(sourceObj);
	}
	
	public void raise()
	{
		// Indexed iteration re-reads size() each pass, so a listener appended during the raise is
		// called too.
		for(int idx=0; idx<listOfEventListeners.size(); idx++)
		{
			EventListener hdlr = listOfEventListeners.get(idx);
			if(hdlr != null)
			{
				try
				{
					ICtrvTargetConnectedEventHandler iCtrvTargetConnectedEventHandler = (ICtrvTargetConnectedEventHandler)hdlr;
					iCtrvTargetConnectedEventHandler.handleTargetConnectedEvent(sourceObj);
				}
				catch(Exception e)
				{
					// Logging is gated by the error-trace flag. A failing or mistyped listener is
					// skipped, and the loop continues.
					if(CtrvTrace.IsTraceErrorsEnabled) 
					{
						CtrvTrace.logException( "CtrvTargetConnectedEvent exception", "CtrvTargetConnectedEvent.raise", e, null );
					}
				}
			}
		}
	}

}	// end of class
