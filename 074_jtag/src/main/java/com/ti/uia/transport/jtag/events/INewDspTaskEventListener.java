package com.ti.uia.transport.jtag.events;

import com.ti.uia.transport.jtag.model.JTDspTaskItem;

import java.util.EventListener;

/**
 * This is the listener type that NewDspTaskEvent casts registered listeners to. The task item is
 * the only argument.
 */
public interface INewDspTaskEventListener extends EventListener {
	
	//  when this event occurs, then run this code:
    void onNewDspTaskEvent(JTDspTaskItem eventSource);
    
}
