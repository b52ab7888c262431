/*
 * Callback that CtrvCacheInfoReadyToDisplayEvent.raise invokes with the wrapped event source only.
 */
package com.ti.ccstudio.debug.cacheview.eventhandlers;

import java.util.EventListener;
import java.util.EventObject;

public interface ICtrvCacheInfoReadyToDisplayEventHandler extends EventListener
{
	public void handleCacheInfoReadyToDisplayEvent(EventObject source);
}
