/*
 * Callback for listeners told that the status display must refresh, receiving the event, the new
 * status text and the icon to show.
 */
package com.ti.ccstudio.debug.cacheview.eventhandlers;

import com.ti.ccstudio.debug.cacheview.enums.EnumStatusIcon;

import java.util.EventListener;
import java.util.EventObject;

public interface ICtrvStatusRefreshRequiredEventHandler extends EventListener
{
	void handleStatusRefreshRequiredEvent(EventObject eventObject,
			String statusText, EnumStatusIcon enumStatusIcon);
}
