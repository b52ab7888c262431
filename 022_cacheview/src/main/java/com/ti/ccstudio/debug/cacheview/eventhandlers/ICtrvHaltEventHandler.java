/*
 * Callback that CtrvHaltEvent.raise invokes with the wrapped source and the one shared
 * CtrvHaltEventArgs.
 */
package com.ti.ccstudio.debug.cacheview.eventhandlers;

import java.util.EventListener;
import java.util.EventObject;

public interface ICtrvHaltEventHandler extends EventListener
{
	public void handleHaltEvent(EventObject sourceObj, CtrvHaltEventArgs eventArgs);
}
