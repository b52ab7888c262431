/*
 * Listener callback that receives the event object when the target is reported as running.
 */
package com.ti.ccstudio.debug.cacheview.eventhandlers;

import java.util.EventListener;
import java.util.EventObject;

public interface ICtrvTargetRunningEventHandler extends EventListener
{
	void handleTargetRunningEvent(EventObject eventObject);
}
