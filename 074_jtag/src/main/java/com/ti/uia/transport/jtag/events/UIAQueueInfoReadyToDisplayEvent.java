package com.ti.uia.transport.jtag.events;

import com.ti.debug.engine.framework.IDisposable;
import com.ti.uia.transport.jtag.JTTrace;

import java.util.EventListener;

public class UIAQueueInfoReadyToDisplayEvent extends JTEventBaseClass implements IDisposable {

	/**
	 * The source object becomes the EventObject handed to each handler. A null source is passed as
	 * null.
	 */
	public UIAQueueInfoReadyToDisplayEvent(Object obj)
	{
		super(obj);
	}
	

	// Raise the event to every registered listener
	public void raise()
	{
		// Since JTEventBaseClass encapsulates the listener list and sourceObj, we need
		// to send those to the event handler

		// Iterate through the vector raising the event
        for (int i=0; i<listOfEventListeners.size(); i ++)
		{
			// Listeners must implement IJTQueueInfoReadyToDisplayEventHandler, otherwise the cast
			// fails inside the try.
			EventListener hdlr = listOfEventListeners.get(i);
			if (hdlr != null)
			{
				// A failing handler is logged and skipped so that later listeners still run.
				try
				{
					((IJTQueueInfoReadyToDisplayEventHandler)hdlr).handleQueueInfoReadyToDisplayEvent(sourceObj);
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
