/*
 * Listener contract whose single method receives the event object raised for a property change.
 */
package com.ti.ccstudio.debug.mptv.properties;

import java.util.EventListener;
import java.util.EventObject;

public interface IPropertyChangedEventHandler extends EventListener
{
	void handlePropertyChangedEvent(EventObject event);
}
