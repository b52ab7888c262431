package com.ti.uia.transport.jtag.events;

import com.ti.uia.transport.jtag.IDisposable;
import com.ti.uia.transport.jtag.JTTrace;
import com.ti.uia.transport.jtag.enums.EnumConfigChangeType;

import java.util.EventListener;

/**
 * TargetChangedEvent is the generalized Event for the client to know that the
 * target configuration has changed.
 * 
 * Implements the IDisposable interface
 *
 */

public class TargetChangedEvent extends EventBaseClass implements IDisposable {

	/**
	 * There is no source object, and handlers receive only the change type.
	 */
	public TargetChangedEvent()
	{
		super(null);
	}


	// To raise the event, only need to know the kind of configuration change
	public void raise(EnumConfigChangeType configChangeType)
	{
		// Since EventBaseClass encapsulates the listener list, we need
		// to send the event to each handler

		// Iterate through the vector raising the event
		for (int i=0; i<listOfEventListeners.size(); i ++)
		{
			// Listeners must implement ITargetConfigChangedEventListener. A ClassCastException
			// from a mismatched type is caught and logged.
			EventListener hdlr = listOfEventListeners.get(i);
			if (hdlr != null)
			{
				// A handler exception is logged so that delivery to the remaining listeners
				// continues.
				try
				{
					((ITargetConfigChangedEventListener)hdlr).onTargetConfigChangedEvent(configChangeType);
				}
				catch (Exception e)
				{
					if(JTTrace.IsTraceErrorsEnabled)
					{
						JTTrace.logException("ITargetConfigChangedEventHandler exception", "TargetChangedEvent.raise", e, null);	
					}
				}
			}
		}
	}

}
