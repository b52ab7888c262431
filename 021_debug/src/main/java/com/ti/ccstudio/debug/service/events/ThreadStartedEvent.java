package com.ti.ccstudio.debug.service.events;

import com.ti.ccstudio.debug.service.contexts.ThreadDMContext;

/**
 * Thread started event.
 * 
 */
public class ThreadStartedEvent extends ExecutionContextStartedEvent {

	/**
	 * Constructor.
	 * 
	 * @param context The thread execution context related to this event.
	 */
	public ThreadStartedEvent(ThreadDMContext context) {
		// Narrows the started event to thread contexts.
		super(context);	
	}
}
