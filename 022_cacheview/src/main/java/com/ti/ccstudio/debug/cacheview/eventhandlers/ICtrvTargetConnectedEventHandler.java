/*
 * Listener callback that receives the event object when a target connection is reported.
 */
package com.ti.ccstudio.debug.cacheview.eventhandlers;

import java.util.EventListener;
import java.util.EventObject;

public interface ICtrvTargetConnectedEventHandler extends EventListener
{
	void handleTargetConnectedEvent(EventObject eventObject);
}
