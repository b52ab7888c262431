/*
 * Callback that CtrvSortOrderChangedEvent.raise invokes with the wrapped source, the sort option
 * and the int direction. Both values are forwarded exactly as passed to raise.
 */
package com.ti.ccstudio.debug.cacheview.eventhandlers;

import com.ti.ccstudio.debug.cacheview.enums.EnumSortOptions;

import java.util.EventListener;
import java.util.EventObject;

public interface ICtrvSortOrderChangedEventHandler extends EventListener
{
	public void handleSortOrderChangedEvent(EventObject source, EnumSortOptions enumSortOptions, int direction);
}
