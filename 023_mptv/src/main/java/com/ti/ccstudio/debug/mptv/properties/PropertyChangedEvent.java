package com.ti.ccstudio.debug.mptv.properties;

import com.ti.ccstudio.debug.memoryserver.events.internal.MemoryServerEventBaseClass;

import java.util.EventListener;

/**
 * This event is raised when a property value changes.
 */
public class PropertyChangedEvent extends MemoryServerEventBaseClass
{
    public PropertyChangedEvent(Object source)
    {
        super(source);
    }

    /**
     * Listeners are called in registration order. An exception from one listener stops the loop,
     * so later listeners are not called for that change.
     */
    public void raise()
    {
        try
        {
            for (int index = 0; index < listOfEventListeners.size(); index++)
            {
                EventListener hdlr = (EventListener) listOfEventListeners.get(index);
                // Call the listener's event handler
                ((IPropertyChangedEventHandler) hdlr).handlePropertyChangedEvent(sourceObj);
            }
        }
        catch (Exception ex)
        {
            // Listener failures are ignored.
        }
    }
}
