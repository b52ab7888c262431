/*
 * A progress-task event with no data beyond the ProgressTaskDMContext held by
 * ProgressTaskAbstractEvent.
 */
package com.ti.ccstudio.debug.service.events;

import com.ti.ccstudio.debug.service.contexts.ProgressTaskDMContext;

/**
 * Progress task started event 
 *
 */
public class ProgrssTaskStartedEvent extends ProgressTaskAbstractEvent {
	
	public ProgrssTaskStartedEvent(ProgressTaskDMContext context) {
		super(context);
	}
	
}
