/*
 * Callback that CtrvMemoryUpdateEvent.raise invokes with the wrapped source plus the start
 * address, length in MAUs and full-refresh flag it was given.
 */
package com.ti.ccstudio.debug.cacheview.eventhandlers;

import java.util.EventListener;
import java.util.EventObject;

public interface ICtrvMemoryUpdateEventHandler extends EventListener
{
	public void handleMemoryUpdateEvent(EventObject source, long startAdrs, long lengthInMAUs, boolean fullRefreshRequired);
}
