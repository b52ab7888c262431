/*
 * Dispatches a no-argument notification to each registered listener through
 * handleTargetRunningEvent, passing the shared wrapped source.
 */
package com.ti.ccstudio.debug.cacheview.eventhandlers;

import com.ti.ccstudio.debug.cacheview.CtrvTrace;
import com.ti.debug.engine.framework.IDisposable;

import java.util.EventListener;

public class CtrvTargetRunningEventListener extends CtrvEventBaseClass implements IDisposable
{

	/*
	-------------------------------------------------------------------------------------------------------------------*\
	|  PUBLIC methods
	\*-----------------------------------------------------------------------------------------------------------------*/
	
	public CtrvTargetRunningEventListener(Object sourceObj)
	{
		super(sourceObj);
	}
	
	public void raise()
	{
		// The try block surrounds the entire loop. An exception from any listener, or a failed
		// cast, stops notification of every listener after it.
		try
		{
			for(EventListener l : listOfEventListeners)
			{
				ICtrvTargetRunningEventHandler iTargetRunningEventHandler = (ICtrvTargetRunningEventHandler)l;
				iTargetRunningEventHandler.handleTargetRunningEvent(sourceObj);
			}
		}
		catch(Exception e)
		{
			if(CtrvTrace.IsTraceErrorsEnabled) 
			{
				CtrvTrace.logException( "CtrvTargetRunningEvent exception", "CtrvTargetRunningEvent.raise", e, null );
			}
		}
	}

}	// end of class
