package com.ti.uia.transport.jtag.events;

import com.ti.uia.transport.jtag.IDisposable;
import com.ti.uia.transport.jtag.JTTrace;
import com.ti.uia.transport.jtag.enums.EnumConfigChangeType;

import java.util.EventListener;

/**
 * JTTargetChangedEvent notifies its ITargetConfigChangedEventListener listeners
 * of a target configuration change.
 * 
 * Implements the IDisposable interface
 *
 */

public class JTTargetChangedEvent extends JTEventBaseClass implements IDisposable {

	/**
	 * There is no source object, and raise passes only the change type.
	 */
	public JTTargetChangedEvent()
	{
		super(null);
	}


	// To raise the event, only need to know the kind of configuration change
	public void raise(EnumConfigChangeType configChangeType)
	{
		// Since JTEventBaseClass encapsulates the listener list and sourceObj, we need
		// to send those to the event handler

		// Iterate through the vector raising the event
		for (int i=0; i<listOfEventListeners.size(); i ++)
		{
			// Every listener is cast to ITargetConfigChangedEventListener. A mismatched type
			// throws ClassCastException, which is caught below.
			EventListener hdlr = listOfEventListeners.get(i);
			if (hdlr != null)
			{
				// The catch keeps one failing handler from stopping notification of later
				// listeners.
				try
				{
					((ITargetConfigChangedEventListener)hdlr).onTargetConfigChangedEvent(configChangeType);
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
