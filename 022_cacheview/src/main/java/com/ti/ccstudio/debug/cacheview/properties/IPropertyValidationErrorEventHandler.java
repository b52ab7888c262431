package com.ti.ccstudio.debug.cacheview.properties;

import java.util.EventListener;
import java.util.EventObject;

/**
 * Defines the contract all classes must inherit to implement a method for
 * handling when a CcsProperty has error changes.
 */
public interface IPropertyValidationErrorEventHandler
    extends EventListener
{

    /**
     * errorMsg is passed as given by the raiser and may be null when taken from an exception
     * message.
     */
    void handlePropertyValidationErrorEvent(EventObject sender, String errorMsg);
}
