/*
 * Callback run when symbol data needs refreshing; unlike the other handlers here it does not
 * extend EventListener.
 */
package com.ti.ccstudio.debug.cacheview.eventhandlers;

import java.util.EventObject;

public interface ICtrvSymbolRefreshRequiredEventHandler
{
	void handleSymbolRefreshRequiredEvent(EventObject eventObject);
}
