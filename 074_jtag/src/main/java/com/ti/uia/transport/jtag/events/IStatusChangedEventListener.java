package com.ti.uia.transport.jtag.events;

import com.ti.uia.transport.jtag.IUIATransportMonitor;

import java.util.EventObject;

/**
 * This does not extend EventListener, so an implementation must also implement EventListener
 * before addListener can register it.
 */
public interface IStatusChangedEventListener {
	
	//  when this event occurs, then run this code:
    void onStatusChangedEvent(EventObject eventSource,IUIATransportMonitor.EnumStatusIcon StatusIcon, String statusMessage);
}
