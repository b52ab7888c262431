package com.ti.uia.transport.jtag.events;

import com.ti.debug.engine.framework.IDisposable;
import com.ti.uia.host.core.Endpoint;
import com.ti.uia.transport.jtag.JTTrace;

import java.util.EventListener;

/**
 * Implements the IDisposable interface
 *
 */

public class EndpointAddedEvent extends EventBaseClass implements IDisposable {

	/**
	 * The non-null source object is wrapped in an EventObject and passed to every handler.
	 */
	public EndpointAddedEvent(Object obj)
	{
		super(obj);
	}


	// To raise the event, only need to know the endpoint that caused the event
	public void raise(Endpoint newEndpoint)
	{
		// Since EventBaseClass encapsulates the listener list and sourceObj, we need
		// to send those to the event handler

		// Iterate through the vector raising the event
		for (int i=0; i<listOfEventListeners.size(); i ++)
		{
			// Each listener is cast to IEndpointAddedEventListener. A listener of another type
			// throws ClassCastException, which the catch below logs before moving on.
			EventListener hdlr = listOfEventListeners.get(i);
			if (hdlr != null)
			{
				// An exception from one handler is caught so that the remaining listeners are
				// still notified.
				try
				{
					((IEndpointAddedEventListener)hdlr).handleEndpointAddedEvent(sourceObj, newEndpoint);
				}
				catch (Exception e)
				{
					if(JTTrace.IsTraceErrorsEnabled)
					{
						JTTrace.logException("JTEndpointAddedEvent exception", "JTEndpointAddedEvent.raise", e, null);	
					}
				}
			}
		}
	}

}
