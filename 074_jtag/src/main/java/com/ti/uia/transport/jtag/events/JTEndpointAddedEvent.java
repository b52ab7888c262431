package com.ti.uia.transport.jtag.events;

import com.ti.debug.engine.framework.IDisposable;
import com.ti.uia.host.core.Endpoint;
import com.ti.uia.transport.jtag.JTTrace;

import java.util.EventListener;

/**
 * JTEndpointAddedEvent notifies its listeners that an endpoint has been added.
 * 
 * Implements the IDisposable interface
 *
 */

public class JTEndpointAddedEvent extends JTEventBaseClass implements IDisposable {

	/**
	 * A non-null source object becomes the EventObject passed to each handler. A null source is
	 * passed on as null.
	 */
	public JTEndpointAddedEvent(Object obj)
	{
		super(obj);
	}


	// To raise the event, only need to know the endpoint that caused the event
	public void raise(Endpoint newEndpoint)
	{
		// Since JTEventBaseClass encapsulates the listener list and sourceObj, we need
		// to send those to the event handler

		// Iterate through the vector raising the event
		for (int i=0; i<listOfEventListeners.size(); i ++)
		{
			// Each listener must implement IJTEndpointAddedEventListener. Any other type throws
			// ClassCastException, which is caught and logged.
			EventListener hdlr = listOfEventListeners.get(i);
			if (hdlr != null)
			{
				// A failure in one handler is logged and does not stop delivery to the rest.
				try
				{
					((IJTEndpointAddedEventListener)hdlr).handleEndpointAddedEvent(sourceObj, newEndpoint);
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
