/*
 * Dispatches a no-argument notification to each registered listener through
 * handleTargetDisconnectedEvent, passing the shared wrapped source.
 */
package com.ti.ccstudio.debug.cacheview.eventhandlers;

import com.ti.ccstudio.debug.cacheview.CtrvTrace;
import com.ti.debug.engine.framework.IDisposable;

import java.util.EventListener;

public class CtrvTargetDisconnectedEventListener extends CtrvEventBaseClass implements IDisposable
{

	/*
	-------------------------------------------------------------------------------------------------------------------*\
	|  PUBLIC methods
	\*-----------------------------------------------------------------------------------------------------------------*/
	
	public CtrvTargetDisconnectedEventListener(Object sourceObj)
	{
		super(sourceObj);
	}
	
	public void raise()
	{
		// One try block wraps the whole loop. The first listener that throws or fails the cast
		// ends the raise, and the listeners after it are not called.
		try
		{
			// Changing the list from inside a handler makes this iterator throw
			// ConcurrentModificationException on its next step, which also ends the raise.
			for(EventListener l : listOfEventListeners)
			{
				ICtrvTargetDisconnectedEventHandler iTargetDisconnectedEventHandler = (ICtrvTargetDisconnectedEventHandler)l;
				iTargetDisconnectedEventHandler.handleTargetDisconnectedEvent(sourceObj);
			}
		}
		catch(Exception e)
		{
			if(CtrvTrace.IsTraceErrorsEnabled) 
			{
				CtrvTrace.logException( "CtrvTargetDisconnectedEvent exception", "CtrvTargetDisconnectedEvent.raise", e, null );
			}
		}
	}

}	// end of class
