/*
 * Callback that CtrvFontChangedEvent.raise casts each listener to and invokes with the wrapped
 * source.
 */
package com.ti.ccstudio.debug.cacheview.eventhandlers;

import java.util.EventListener;
import java.util.EventObject;

public interface ICtrvFontChangedEventHandler extends EventListener
{
	public void handleFontChangedEvent(EventObject source);
}
