package com.ti.ccstudio.debug.service.events;

import com.ti.ccstudio.debug.service.contexts.ProgressTaskDMContext;

/**
 * Progress task completed event 
 *
 */
public class ProgrssTaskCompletedEvent extends ProgressTaskAbstractEvent {
	
	/**
	 * The empty default is always overwritten by the constructor, so a null argument yields null
	 * rather than "".
	 */
	private String error = "";

	public ProgrssTaskCompletedEvent(ProgressTaskDMContext context, String error) {
		super(context);
		this.error = error;
	}

	
	/**
	 * 
	 * @return Completion error, or empty string is corresponding operation was successfully completed
	 */
	public String getError() {
		return error;
	}
	
}
