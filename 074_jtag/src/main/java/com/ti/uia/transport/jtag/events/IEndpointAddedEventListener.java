package com.ti.uia.transport.jtag.events;

import com.ti.uia.host.core.Endpoint;

import java.util.EventListener;
import java.util.EventObject;

/** 
 *  List of interested parties will implement this interface in order to hear
 *  when events occur.
 * 
 *
 */
public interface IEndpointAddedEventListener extends EventListener  {

	//  when this event occurs, then run this code:
    void handleEndpointAddedEvent(EventObject e, Endpoint endpt);
    
}
