/*
 * Passes a validation error message to each registered listener: raise walks the inherited
 * listener list in order and calls each one with the stored source object and the message.
 */
package com.ti.ccstudio.debug.mptv.properties;

import com.ti.ccstudio.debug.memoryserver.events.internal.MemoryServerEventBaseClass;

import java.util.EventListener;

public class PropertyValidationErrorEvent extends MemoryServerEventBaseClass
{
	public PropertyValidationErrorEvent(Object source)
    {
        super(source);
    }

    public void raise(String errorMsg)
    {
        // An exception from any listener, or a failed cast to the handler interface, leaves the
        // loop and is swallowed, so later listeners are skipped.
        try
        {
            for (int index = 0; index < listOfEventListeners.size(); index++)
            {
                EventListener hdlr = (EventListener) listOfEventListeners.get(index);
                // Call the listener's event handler
                ((IPropertyValidationErrorEventHandler) hdlr).handlePropertyValidationErrorEvent(sourceObj, errorMsg);
            }
        }
        catch (Exception ex)
        {
            // Listener failures are ignored.
        }
    }
}
