/*
 * Dispatches a notification carrying a sort option and an int direction. Each registered listener
 * receives both through handleSortOrderChangedEvent, together with the shared wrapped source.
 */
package com.ti.ccstudio.debug.cacheview.eventhandlers;

import com.ti.ccstudio.debug.cacheview.CtrvTrace;
import com.ti.ccstudio.debug.cacheview.enums.EnumSortOptions;
import com.ti.debug.engine.framework.IDisposable;

import java.util.EventListener;

public class CtrvSortOrderChangedEvent extends CtrvEventBaseClass implements IDisposable
{

	/*
	-------------------------------------------------------------------------------------------------------------------*\
	|  PUBLIC methods
	\*-----------------------------------------------------------------------------------------------------------------*/
	
	public CtrvSortOrderChangedEvent(Object sourceObj)
	{
		super(sourceObj);
	}
	
	/**
	 * Both values are forwarded exactly as passed; nothing here restricts direction to particular
	 * int values or rejects a null option.
	 */
	public void raise(EnumSortOptions enumSortOptions, int direction)
	{
		for(int idx=0; idx<listOfEventListeners.size(); idx++)
		{
			EventListener hdlr = listOfEventListeners.get(idx);
			if(hdlr != null)
			{
				try
				{
					ICtrvSortOrderChangedEventHandler iCtrvSortOrderChangedEventHandler = (ICtrvSortOrderChangedEventHandler)hdlr;
					iCtrvSortOrderChangedEventHandler.handleSortOrderChangedEvent(sourceObj, enumSortOptions, direction);
				}
				catch(Exception e)
				{
					// Exceptions are caught per listener and logged only when error tracing is
					// enabled, so one failing handler does not stop the rest.
					if(CtrvTrace.IsTraceErrorsEnabled) 
					{
						CtrvTrace.logException( "ICtrvSortOrderChangedEventHandler exception", "CtrvSortOrderChangedEvent.raise", e, null );
					}
				}
			}
		}
	}

}	// end of class
