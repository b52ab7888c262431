package com.ti.ccstudio.debug.service.events;

import com.ti.ccstudio.debug.service.contexts.ProgressTaskDMContext;

/**
 * Abstract progress task event 
 *
 */
abstract class ProgressTaskAbstractEvent {
	
	/**
	 * The progress task context shared by the started, changed and completed events.
	 */
	protected final ProgressTaskDMContext context;

	ProgressTaskAbstractEvent(ProgressTaskDMContext context) {
		this.context = context;
	}
	
	/**
	 * 
	 * @return ProgressTaskDMContext this event is associated with
	 */
	public ProgressTaskDMContext getDMContext() {
		return context;
	}
}
