/*
 * Callback for CtrvRedrawRequiredEvent; it is not an EventListener, so implementers must also
 * implement that type to register.
 */
package com.ti.ccstudio.debug.cacheview.eventhandlers;

import java.util.EventObject;

public interface ICtrvRedrawRequiredEventHandler
{
	public void handleRedrawRequiredEvent(EventObject source);
}
