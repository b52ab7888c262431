/*
 * Dispatches a notification to each registered listener through
 * handleMemoryLevelEnableChangedEvent. It forwards the config option and the enabled flag
 * unchanged, together with the shared wrapped source.
 */
package com.ti.ccstudio.debug.cacheview.eventhandlers;

import com.ti.ccstudio.debug.cacheview.CtrvTrace;
import com.ti.ccstudio.debug.memoryserver.configoptions.IConfigOption_MemoryLevelEnable;
import com.ti.debug.engine.framework.IDisposable;

import java.util.EventListener;

public class CtrvMemoryLevelEnableChangedEvent extends CtrvEventBaseClass implements IDisposable
{

	/*
	-------------------------------------------------------------------------------------------------------------------*\
	|  PUBLIC methods
	\*-----------------------------------------------------------------------------------------------------------------*/
	
	public CtrvMemoryLevelEnableChangedEvent(Object sourceObj)
	{
		super(sourceObj);
	}
	
	/**
	 * Neither argument is checked here; a null option reaches every handler as null.
	 */
	public void raise(IConfigOption_MemoryLevelEnable memoryLevelConfigOption, boolean isEnabled)
	{
		for(int idx=0; idx<listOfEventListeners.size(); idx++)
		{
			EventListener hdlr = listOfEventListeners.get(idx);
			if(hdlr != null)
			{
				try
				{
					// A cast failure or handler exception is caught per listener, so the others
					// are still notified. Logging happens only when error tracing is enabled.
					ICtrvMemoryLevelEnableChangedEventHandler iCtrvMemoryLevelEnableChangedEventHandler = (ICtrvMemoryLevelEnableChangedEventHandler)hdlr;
					iCtrvMemoryLevelEnableChangedEventHandler.handleMemoryLevelEnableChangedEvent(sourceObj, memoryLevelConfigOption, isEnabled);
				}
				catch(Exception e)
				{
					if(CtrvTrace.IsTraceErrorsEnabled) 
					{
						CtrvTrace.logException( "ICtrvMemoryLevelEnableChangedEventHandler exception", "CtrvMemoryLevelEnableChangedEvent.raise", e, null );
					}
				}
			}
		}
	}

}	// end of class
