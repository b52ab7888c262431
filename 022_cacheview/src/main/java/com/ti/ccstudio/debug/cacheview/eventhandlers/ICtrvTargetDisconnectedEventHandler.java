/*
 * Listener callback that receives the event object when a target disconnection is reported.
 */
package com.ti.ccstudio.debug.cacheview.eventhandlers;

import java.util.EventListener;
import java.util.EventObject;

public interface ICtrvTargetDisconnectedEventHandler extends EventListener
{
	void handleTargetDisconnectedEvent(EventObject eventObject);
}
