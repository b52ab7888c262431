package com.ti.ccstudio.debug.cacheview.properties;

import com.ti.ccstudio.debug.cacheview.eventhandlers.CtrvEventBaseClass;

import java.util.EventListener;

/**
 * Defines a property changed event
 */
public class PropertyChangedEvent
    extends CtrvEventBaseClass
{

    /**
     * Initializes a new instance of the PropertyChangedEvent class.
     */
    public PropertyChangedEvent(Object source)
    {
        // The source is handed to listeners as sourceObj whenever the event is raised.
        super(source);
    }

    /**
     * Raises the event for the property and notifies any registered listeners of the event.
     */
    public void raise()
    {
        try
        {
            EventListener hdlr;

            // The size is read again on each pass, so listeners added or removed during raise()
            // change which ones are called.
            for (int index = 0; index < listOfEventListeners.size(); index++)
            {
                // Any listener that does not implement IPropertyChangedEventHandler causes a
                // ClassCastException; the catch below ends the loop, so later listeners are
                // skipped.
                hdlr = listOfEventListeners.get(index);
                
                ((IPropertyChangedEventHandler) hdlr).handlePropertyChangedEvent(sourceObj);
            }
        }
        catch (Exception ex)
        {
            // Listener failures are ignored.
        }
    }
}
