package com.ti.uia.transport.jtag.events;

import com.ti.uia.transport.jtag.IDisposable;
import com.ti.uia.transport.jtag.JTTrace;
import com.ti.uia.transport.jtag.model.JTDspTaskItem;

import java.util.EventListener;

public class NewDspTaskEvent extends EventBaseClass implements IDisposable {

	/**
	 * There is no source object, and handlers receive only the task item.
	 */
	public NewDspTaskEvent()
	{
		super(null);
	}


	// To raise the event, only need to know the new DSP task item
	public void raise(JTDspTaskItem newDspTaskItem)
	{
		// Since EventBaseClass encapsulates the listener list, we need
		// to send the event to each handler

		// Iterate through the vector raising the event
		for (int i=0; i<listOfEventListeners.size(); i ++)
		{
			// Listeners must implement INewDspTaskEventListener, otherwise the cast fails and the
			// failure is logged.
			EventListener hdlr = listOfEventListeners.get(i);
			if (hdlr != null)
			{
				// A handler's exception is contained so that the remaining handlers still run.
				try
				{
					((INewDspTaskEventListener)hdlr).onNewDspTaskEvent(newDspTaskItem);
				}
				catch (Exception e)
				{
					if(JTTrace.IsTraceErrorsEnabled)
					{
						JTTrace.logException("INewDspTaskEventListener exception", "NewDspTaskEvent.raise", e, null);	
					}
				}
			}
		}
	}

}
