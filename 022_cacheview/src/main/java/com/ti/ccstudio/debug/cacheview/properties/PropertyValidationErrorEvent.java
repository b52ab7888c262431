package com.ti.ccstudio.debug.cacheview.properties;

import com.ti.ccstudio.debug.memoryserver.events.internal.MemoryServerEventBaseClass;

import java.util.EventListener;

/**
 * Defines a property validation error event
 */
public class PropertyValidationErrorEvent
    extends MemoryServerEventBaseClass
{

    /**
     * Initializes a new instance of the PropertyValidationErrorEvent class.
     */
    public PropertyValidationErrorEvent(Object source)
    {
        // The source becomes the sender argument seen by listeners.
        super(source);
    }

    /**
     * Raises the event for the property and notifies any registered listeners of the event.
     * 
     * @param errorMsg Error message describing the validation failure
     */
    public void raise(String errorMsg)
    {
        try
        {
            EventListener hdlr;

            // The size is re-read on each pass, so the list may change while raising.
            for (int index = 0; index < listOfEventListeners.size(); index++)
            {
                // An exception from one listener, including a failed cast, is caught below and
                // ends the loop, so the listeners after it never receive the error message.
                hdlr = (EventListener) listOfEventListeners.get(index);

                ((IPropertyValidationErrorEventHandler) hdlr).handlePropertyValidationErrorEvent(sourceObj, errorMsg);
            }
        }
        catch (Exception ex)
        {
            // Listener failures are ignored.
        }
    }
}
