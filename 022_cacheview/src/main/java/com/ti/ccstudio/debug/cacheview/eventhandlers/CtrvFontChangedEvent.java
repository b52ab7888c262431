/*
 * Dispatches a no-argument notification to the listeners held by the base class. It calls
 * handleFontChangedEvent on each listener in registration order, passing the shared wrapped
 * source.
 */
package com.ti.ccstudio.debug.cacheview.eventhandlers;

import com.ti.ccstudio.debug.cacheview.CtrvTrace;
import com.ti.debug.engine.framework.IDisposable;

import java.util.EventListener;

public class CtrvFontChangedEvent extends CtrvEventBaseClass implements IDisposable
{

	/*
	-------------------------------------------------------------------------------------------------------------------*\
	|  PUBLIC methods
	\*-----------------------------------------------------------------------------------------------------------------*/
	
	public CtrvFontChangedEvent(Object sourceObj)
	{
		super(sourceObj);
	}
	
	public void raise()
	{
		// size() is re-read on each pass, so the loop also reaches listeners appended by a handler
		// during this raise.
		for(int idx=0; idx<listOfEventListeners.size(); idx++)
		{
			EventListener hdlr = listOfEventListeners.get(idx);
			if(hdlr != null)
			{
				try
				{
					// Each listener has its own try block, so a failed cast or a throwing handler
					// is logged only when error tracing is on, and the remaining listeners are
					// still called.
					ICtrvFontChangedEventHandler iCtrvFontChangedEventHandler = (ICtrvFontChangedEventHandler)hdlr;
					iCtrvFontChangedEventHandler.handleFontChangedEvent(sourceObj);
				}
				catch(Exception e)
				{
					if(CtrvTrace.IsTraceErrorsEnabled) 
					{
						CtrvTrace.logException( "ICtrvFontChangedEventHandler exception", "CtrvFontChangedEvent.raise", e, null );
					}
				}
			}
		}
	}

}	// end of class
