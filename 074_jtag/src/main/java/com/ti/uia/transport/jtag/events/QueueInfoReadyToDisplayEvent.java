package com.ti.uia.transport.jtag.events;

import com.ti.debug.engine.framework.IDisposable;
import com.ti.uia.transport.jtag.JTTrace;

import java.util.EventListener;

/**
 * The EventClass raises an event when queue information is ready to be displayed.
 * 
 * 
 */
public class QueueInfoReadyToDisplayEvent extends EventBaseClass implements IDisposable {

	/**
	 * The source object is wrapped once here, and that EventObject is the sole argument given to
	 * every handler.
	 */
	public QueueInfoReadyToDisplayEvent(Object obj)
	{
		super(obj);
	}
	

	// Raise the event to every registered listener
	public void raise()
	{
		// Since EventBaseClass encapsulates the listener list and sourceObj, we need
		// to send those to the event handler

		// Iterate through the vector raising the event
        for (int i=0; i<listOfEventListeners.size(); i ++)
		{
			// Listeners must implement IQueueInfoReadyToDisplayEventHandler, otherwise a
			// ClassCastException is caught and logged.
			EventListener hdlr = listOfEventListeners.get(i);
			if (hdlr != null)
			{
				// A failure in one handler is contained so that later handlers are still called.
				try
				{
					((IQueueInfoReadyToDisplayEventHandler)hdlr).handleQueueInfoReadyToDisplayEvent(sourceObj);
				}
				catch (Exception e)
				{
					if(JTTrace.IsTraceErrorsEnabled)
					{
						JTTrace.logException("IJTQueueInfoReadyToDisplayEventHandler exception", "JTQueueInfoReadyToDisplayEvent.raise", e, null);	
					}
				}
			}
		}
	}

}
