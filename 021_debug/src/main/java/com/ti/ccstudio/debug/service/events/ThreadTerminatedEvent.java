package com.ti.ccstudio.debug.service.events;

import com.ti.ccstudio.debug.service.contexts.ThreadDMContext;

/**
 * Thread terminated event.
 * 
 */
public class ThreadTerminatedEvent extends ExecutionContextTerminatedEvent {

	/**
	 * Constructor.
	 * 
	 * @param context The thread execution context related to this event.
	 */
	public ThreadTerminatedEvent(ThreadDMContext context) {
		// Narrows the terminated event to thread contexts.
		super(context);
	}
}
