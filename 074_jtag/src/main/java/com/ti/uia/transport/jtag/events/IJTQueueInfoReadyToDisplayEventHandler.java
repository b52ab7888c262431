/*
 * UIAQueueInfoReadyToDisplayEvent.raise calls this on each listener, passing null when that
 * event's source was null.
 */
package com.ti.uia.transport.jtag.events;

import java.util.EventListener;
import java.util.EventObject;

public interface IJTQueueInfoReadyToDisplayEventHandler extends EventListener 
{
	void handleQueueInfoReadyToDisplayEvent(EventObject eventObj);
}
