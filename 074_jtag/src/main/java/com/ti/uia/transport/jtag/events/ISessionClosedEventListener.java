package com.ti.uia.transport.jtag.events;

import java.util.EventListener;

/**
 * This is the listener type that SessionClosedEvent calls. The callback has no arguments.
 */
public interface ISessionClosedEventListener extends EventListener {

	//  when this event occurs, then run this code:
    void onDSFSessionClosedEvent();
}
