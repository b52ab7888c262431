/*
 * Callback that CtrvRefreshRequiredEvent.raise casts each registered listener to and invokes with
 * the wrapped source.
 */
package com.ti.ccstudio.debug.cacheview.eventhandlers;

import java.util.EventListener;
import java.util.EventObject;

public interface ICtrvRefreshRequiredEventHandler extends EventListener
{
	public void handleRefreshRequiredEvent(EventObject source);
}
