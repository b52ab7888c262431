package com.ti.ccstudio.debug.cacheview.properties;

import com.ti.ccstudio.debug.memoryserver.interfaces.IDisposable;

/**
 * Defines a contract that all user-configurable properties must implement.
 */
public interface IUserConfigurableProperty
    extends IDisposable
{

    /**
     * Returns true if event notification for the property is disabled, false for normal (default) notification behavior.
     */
    public boolean isEventNotificationDisabled();
    /**
     * Sets whether event notification for the property is disabled, false for normal (default) notification behavior.
     */
    public void setIsEventNotificationDisabled(boolean value);

    /**
     * Returns whether or not the property value equals the default value for that property.
     * 
     * @return Returns whether or not the property value equals the default value for that property.
     */
    public boolean isDefaultValue();

    /**
     * Gets the property name, suitable for displaying to an end-user.
     * 
     * @return The property name, suitable for displaying to an end-user.
     */
    public String getName();

    /**
     * Gets the property's tooltip, suitable for displaying to an end-user.
     * 
     * @return The property's tooltip, suitable for displaying to an end-user.
     */
    public String getTooltip();

    /**
     * Gets the property description, suitable for displaying to an end-user.
     * 
     * @return The property descriptions, suitable for displaying to an end-user.
     */
    public String getDescription();

    /**
     * Gets the property value suitable for writing out to a CCXML file.
     * 
     * @return The property value suitable for writing out to a CCXML file.
     */
    public String getXmlValue();

    /**
     * Sets the property value read in from a CCXML file.
     * 
     * @param value The property value read in from a CCXML file.
     */
    public void setXmlValue(String value);

    /**
     * Gets the property name, suitable for writing out to a CCXML file.
     * 
     * @return The property name, suitable for writing out to a CCXML file.
     */
    public String getXmlName();

    /**
     * EVENT: Provides notification when a property changing event has been raised. client's classes can subscribe to this
     * event by inheriting the IPropertyChangedEventHandler interface.
     */
    public PropertyChangedEvent getOnPropertyChangedEvent();

    /**
     * EVENT: Provides notification when a property validation error has been raised. client's classes can subscribe to
     * this event by inheriting the IPropertyValidationErrorEventHandler interface.
     */
    public PropertyValidationErrorEvent getOnPropertyValidationErrorEvent();

    /**
     * copies values from one property container to another.
     * 
     * @param sourceProperty
     */
    public void copyValues(IUserConfigurableProperty sourceProperty);
}
