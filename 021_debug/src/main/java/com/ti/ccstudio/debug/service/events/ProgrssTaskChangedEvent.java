package com.ti.ccstudio.debug.service.events;

import com.ti.ccstudio.debug.service.contexts.ProgressTaskDMContext;

/**
 * Progress task changed event 
 *
 */
public class ProgrssTaskChangedEvent extends ProgressTaskAbstractEvent {
	
	private String subActivity;
	
	private int percentDone;

	/**
	 * The percentage is stored as given; no range check keeps it within 0 to 100.
	 */
	public ProgrssTaskChangedEvent(ProgressTaskDMContext context, String subActivity, int percentDone) {
		super(context);
		this.subActivity = subActivity;
		this.percentDone = percentDone;
	}

	/**
	 * 
	 * @return Name of the current sub-activity
	 */
	public String getSubActivity() {
		return subActivity;
	}

	/**
	 * 
	 * @return Percentage of completion of this execution context
	 */
	public int getPercentDone() {
		return percentDone;
	}
	
}
