package com.ti.ccstudio.debug.cacheview.properties;

import java.util.EventListener;
import java.util.EventObject;

/**
 * Defines the contract all classes must inherit to implement a method for
 * handling when a CcsProperty has valid changes.
 */
public interface IPropertyChangedEventHandler
    extends EventListener
{

    /**
     * The EventObject argument is the event's source object, which is the property that raised it.
     */
    void handlePropertyChangedEvent(EventObject sender);
}
