/*
 * Receives enable-complete events from wrapped activities. For ActivityEnableCompleteEventData it
 * takes the event source and tests whether it is an IActivity; other payloads are ignored.
 */
package com.ti.dvt.control.engine.activities.debugserver;

import com.ti.debug.engine.IActivity;
import com.ti.debug.engine.events.types.IObjectEventListener;
import com.ti.debug.engine.profileactivities.ActivityEnableCompleteEventData;

class Listener implements IObjectEventListener<Object> {
	public void onEvent(Object data) {
		if(data instanceof ActivityEnableCompleteEventData) {
			ActivityEnableCompleteEventData evData = (ActivityEnableCompleteEventData)data;
			Object activity = evData.getSource();
			boolean b = (activity instanceof IActivity);
		}
	}
}
