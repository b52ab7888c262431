/*
 * Dispatches a notification carrying a message string and an EnumStatusIcon. Each registered
 * listener receives them through handleStatusRefreshRequiredEvent, together with the shared
 * wrapped source.
 */
package com.ti.ccstudio.debug.cacheview.eventhandlers;

import com.ti.ccstudio.debug.cacheview.CtrvTrace;
import com.ti.ccstudio.debug.cacheview.enums.EnumStatusIcon;
import com.ti.debug.engine.framework.IDisposable;

import java.util.EventListener;

public class CtrvStatusRefreshRequiredEvent extends CtrvEventBaseClass implements IDisposable
{

	/*
	-------------------------------------------------------------------------------------------------------------------*\
	|  PUBLIC methods
	\*-----------------------------------------------------------------------------------------------------------------*/
	
	public CtrvStatusRefreshRequiredEvent(Object sourceObj)
	{
		super(sourceObj);
	}
	
	/**
	 * statusMsg may be any string, null included, and goes to each handler unchanged together with
	 * statusIcon.
	 */
	public void raise(String statusMsg, EnumStatusIcon statusIcon)
	{
		for(int idx=0; idx<listOfEventListeners.size(); idx++)
		{
			EventListener hdlr = listOfEventListeners.get(idx);
			if(hdlr != null)
			{
				try
				{
					ICtrvStatusRefreshRequiredEventHandler iCtrvStatusRefreshRequiredEventHandler = (ICtrvStatusRefreshRequiredEventHandler)hdlr;
					iCtrvStatusRefreshRequiredEventHandler.handleStatusRefreshRequiredEvent(sourceObj, statusMsg, statusIcon);
				}
				catch(Exception e)
				{
					// Each listener's failure is caught separately and logged only when error
					// tracing is on, so later listeners are still called.
					if(CtrvTrace.IsTraceErrorsEnabled) 
					{
						CtrvTrace.logException( "ICtrvRefreshRequiredEventHandler exception", "CtrvRefreshRequiredEvent.raise", e, null );
					}
				}
			}
		}
	}

}	// end of class
