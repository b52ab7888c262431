/*
 * Dispatches a notification to each registered listener through handleMemoryHierarchyUpdateEvent.
 * Each handler receives only the shared wrapped source.
 */
package com.ti.ccstudio.debug.cacheview.eventhandlers;

import com.ti.ccstudio.debug.cacheview.CtrvTrace;
import com.ti.debug.engine.framework.IDisposable;

import java.util.EventListener;

public class CtrvMemoryHierarchyUpdateEvent extends CtrvEventBaseClass implements IDisposable 
{

	/*
	-------------------------------------------------------------------------------------------------------------------*\
	|  PUBLIC methods
	\*-----------------------------------------------------------------------------------------------------------------*/
	
	public CtrvMemoryHierarchyUpdateEvent(Object sourceObj)
	{
		super(sourceObj);
	}
	
	public void raise(long startAdrs, long lengthInMAUs, boolean fullRefreshRequired)
	{
		for(int idx=0; idx<listOfEventListeners.size(); idx++)
		{
			EventListener hdlr = listOfEventListeners.get(idx);
			if(hdlr != null)
			{
				try
				{
					// ICtrvMemoryHierarchyUpdateEventHandler does not extend EventListener. A
					// listener must therefore implement both types: EventListener so addListener
					// accepts it, and the handler interface so it passes this cast.
					ICtrvMemoryHierarchyUpdateEventHandler iCtrvMemoryHierarchyUpdateEventHandler = (ICtrvMemoryHierarchyUpdateEventHandler)hdlr;
					iCtrvMemoryHierarchyUpdateEventHandler.handleMemoryHierarchyUpdateEvent(sourceObj);
				}
				catch(Exception e)
				{
					// This catch logs every exception without checking
					// CtrvTrace.IsTraceErrorsEnabled, and the loop then moves on to the next
					// listener.
					CtrvTrace.logException( "OnMemoryUpdateEvent exception", "MemoryUpdateEventListener.raise", e, null );
				}
			}
		}
	}

}	// end of class
