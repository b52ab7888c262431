/*
 * Callback with no arguments, called on each listener by UIAProjectLoadedEvent.raise.
 */
package com.ti.uia.autostart.events;

import java.util.EventListener;

public interface IUIAProjectLoadedEventListener extends EventListener
{
	public abstract void onUIAProjectLoadedEvent();
}
