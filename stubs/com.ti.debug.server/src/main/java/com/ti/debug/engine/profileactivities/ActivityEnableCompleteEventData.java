/*
 * Stand-in for the debug server's "activity enabled" event data (the native server is not shipped).
 */
package com.ti.debug.engine.profileactivities;

public class ActivityEnableCompleteEventData {

	private final Object source;

	public ActivityEnableCompleteEventData(Object source) {
		this.source = source;
	}

	/** The activity that was enabled. */
	public Object getSource() {
		return source;
	}
}
