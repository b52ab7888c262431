package com.ti.uia.transport.jtag.events;

import com.ti.uia.host.core.Endpoint;

import java.util.EventListener;
import java.util.EventObject;

/**
 * This is the listener contract raised by JTEndpointAddedEvent, which casts each registered
 * listener to this type.
 */
public interface IJTEndpointAddedEventListener extends EventListener  {

	//  when this event occurs, then run this code:
    void handleEndpointAddedEvent(EventObject e, Endpoint endpt);
    
}
