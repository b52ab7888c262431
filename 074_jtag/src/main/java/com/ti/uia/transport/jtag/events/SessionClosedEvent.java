package com.ti.uia.transport.jtag.events;

import com.ti.uia.transport.jtag.IDisposable;
import com.ti.uia.transport.jtag.JTTrace;

import java.util.EventListener;

/**
 * The EventClass derives from EventBaseClass and adds the specific event that is to be 
 * notified. It raises an event when the session has ended.
 * Use of the EventBaseClass is to contain the listener list and 
 * do the minimum work for the *BaseClass.
 * 
 *
 */
public class SessionClosedEvent extends EventBaseClass implements IDisposable {

	/**
	 * The source is null, and the callback takes no arguments.
	 */
	public SessionClosedEvent()
	{
		super(null);
	}
	

	// Raise the event to every registered listener
	public void raise()
	{
		// Since EventBaseClass encapsulates the listener list, we need
		// to send the event to each handler

		// Iterate through the vector raising the event
        for (int i=0; i<listOfEventListeners.size(); i ++)
		{
			// Each listener is cast to ISessionClosedEventListener. A wrong type raises
			// ClassCastException, which is caught below.
			EventListener hdlr = listOfEventListeners.get(i);
			if (hdlr != null)
			{
				// Exceptions from one handler are logged so that later handlers are still
				// notified.
				try
				{
					((ISessionClosedEventListener)hdlr).onDSFSessionClosedEvent();
				}
				catch (Exception e)
				{
					if(JTTrace.IsTraceErrorsEnabled)
					{
						JTTrace.logException("ISessionClosedEventListener exception", "SessionClosedEvent.raise", e, null);	
					}
				}
			}
		}
	}

}
