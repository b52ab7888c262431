package com.ti.uia.transport.jtag.events;

import com.ti.uia.transport.jtag.IDisposable;
import com.ti.uia.transport.jtag.IUIATransportMonitor;
import com.ti.uia.transport.jtag.JTTrace;

import java.util.EventListener;

/**
 * StatusChangedEvent informs its listeners of a status change, passing
 * the status icon and a status message.
 * 
 * Implements the IDisposable interface
 *
 */

public class StatusChangedEvent extends EventBaseClass implements IDisposable {

	/**
	 * The source object is wrapped here and passed to each handler with the icon and message.
	 */
	public StatusChangedEvent(Object obj)
	{
		super(obj);
	}


	// To raise the event, 
	public void raise(IUIATransportMonitor.EnumStatusIcon statusIcon,String msg)
	{
		// Since EventBaseClass encapsulates the listener list and sourceObj, we need
		// to send those to the event handler

		// Iterate through the vector raising the event
		for (int i=0; i<listOfEventListeners.size(); i ++)
		{
			// Listeners must implement IStatusChangedEventListener as well as EventListener,
			// otherwise the cast throws and the exception is caught.
			EventListener hdlr = listOfEventListeners.get(i);
			if (hdlr != null)
			{
				// One handler's failure does not stop notification of the remaining listeners.
				try
				{
					((IStatusChangedEventListener)hdlr).onStatusChangedEvent(sourceObj,statusIcon,msg);
				}
				catch (Exception e)
				{
					if(JTTrace.IsTraceErrorsEnabled)
					{
						JTTrace.logException("IJTRefreshRequiredEventHandler exception", "JTTargetChangedEvent.raise", e, null);	
					}
				}
			}
		}
	}

}
