/*
 * Dispatches a notification that carries a CtrvHaltEventArgs to each registered listener. It calls
 * handleHaltEvent with the base class's wrapped source and those args.
 */
package com.ti.ccstudio.debug.cacheview.eventhandlers;

import com.ti.ccstudio.debug.cacheview.CtrvTrace;
import com.ti.debug.engine.framework.IDisposable;

import java.util.EventListener;

public class CtrvHaltEvent extends CtrvEventBaseClass implements IDisposable
{

	/*
	-------------------------------------------------------------------------------------------------------------------*\
	|  PUBLIC methods
	\*-----------------------------------------------------------------------------------------------------------------*/
	
	public CtrvHaltEvent(Object sourceObj)
	{
		super(sourceObj);
	}
	
	/**
	 * The same eventArgs instance goes to every listener in turn, not a separate one per listener.
	 */
	public void raise(CtrvHaltEventArgs eventArgs)
	{
		for(int idx=0; idx<listOfEventListeners.size(); idx++)
		{
			EventListener hdlr = listOfEventListeners.get(idx);
			if(hdlr != null)
			{
				try
				{
					ICtrvHaltEventHandler iCtrvHaltEventHandler = (ICtrvHaltEventHandler)hdlr;
					iCtrvHaltEventHandler.handleHaltEvent(sourceObj, eventArgs);
				}
				catch(Exception e)
				{
					// Exceptions, including a ClassCastException from a listener of another type,
					// are logged only when error tracing is enabled; otherwise they are dropped
					// and the loop continues.
					if(CtrvTrace.IsTraceErrorsEnabled) 
					{
						CtrvTrace.logException( "CtrvHaltEvent exception", "CtrvHaltEvent.raise", e, null );
					}
				}
			}
		}
	}

}	// end of class
