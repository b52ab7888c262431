/*
 * Dispatches a no-argument notification to each listener registered in the base class. It calls
 * handleCtrvMemoryAnalysisCompleteEvent with the shared wrapped source, in registration order.
 */
package com.ti.ccstudio.debug.cacheview.eventhandlers;

import com.ti.ccstudio.debug.cacheview.CtrvTrace;
import com.ti.debug.engine.framework.IDisposable;

import java.util.EventListener;

public class CtrvMemoryAnalysisCompleteEvent extends CtrvEventBaseClass implements IDisposable
{

	/*
	-------------------------------------------------------------------------------------------------------------------*\
	|  PUBLIC methods
	\*-----------------------------------------------------------------------------------------------------------------*/
	
	public CtrvMemoryAnalysisCompleteEvent(Object sourceObj)
	{
		super(sourceObj);
	}
	
	public void raise()
	{
		// The loop bound is re-evaluated each pass, so listeners added by a handler during the
		// raise are reached too.
		for(int idx=0; idx<listOfEventListeners.size(); idx++)
		{
			EventListener hdlr = listOfEventListeners.get(idx);
			if(hdlr != null)
			{
				try
				{
					// The cast and the handler call share one try block per listener, so a
					// listener of another type is logged when error tracing is on and then skipped
					// without stopping the loop.
					ICtrvMemoryAnalysisCompleteEventHandler iCtrvMemoryAnalysisCompleteEventHandler = (ICtrvMemoryAnalysisCompleteEventHandler)hdlr;
					iCtrvMemoryAnalysisCompleteEventHandler.handleCtrvMemoryAnalysisCompleteEvent(sourceObj);
				}
				catch(Exception e)
				{
					if(CtrvTrace.IsTraceErrorsEnabled) 
					{
						CtrvTrace.logException( "ICtrvMemoryAnalysisCompleteEventHandler exception", "CtrvMemoryAnalysisCompleteEvent.raise", e, null );
					}
				}
			}
		}
	}

}	// end of class
