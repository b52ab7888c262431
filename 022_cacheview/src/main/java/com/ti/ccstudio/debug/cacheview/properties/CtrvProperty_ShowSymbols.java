package com.ti.ccstudio.debug.cacheview.properties;

import com.ti.ccstudio.debug.memoryserver.interfaces.IDisposable;

/**
 * Defines the user-configurable "show symbols" property.
 */
public class CtrvProperty_ShowSymbols
    implements IUserConfigurableProperty, IDisposable
{

    /**
     * Initializes a new instance of the CtrvProperty_ShowSymbols class.
     */
    public CtrvProperty_ShowSymbols()
    {
        // Events are created once here and live until dispose() clears them.
        onPropertyChangedEvent = new PropertyChangedEvent(this);
        onPropertyValidationErrorEvent = new PropertyValidationErrorEvent(this);
    }

    /**
     * Gets the value to be written out to a CTRV configuration file.
     * 
     * @return The value to be written out to a CTRV configuration file.
     */
    public boolean getValue()
    {
        return showSymbols;
    }

    /**
     * Sets the value that was read in from a CTRV configuration file.
     * 
     * @param value The value that was read in from a CTRV configuration file.
     */
    public void setValue(boolean value)
    {
        setValueAndNotifyClients(value);
    }

    /**
     * Default and current value of the show symbols mode
     */
    private boolean defaultValue = true;
    /**
     * Starts equal to defaultValue (true), so a new instance reports isDefaultValue() as true.
     */
    private boolean showSymbols = true;

    /**
     * Returns whether or not the property value equals the default value for that property.
     * 
     * @return Returns whether or not the property value equals the default value for that property.
     */
    @Override
    public boolean isDefaultValue()
    {
        // The default is fixed at true, so this returns true only while symbols are shown.
        if (defaultValue == showSymbols)
        {
            return true;
        }

        return false;
    }

    /**
     * Returns true if event notification for the property is disabled, false for normal (default) notification behavior.
     */
    @Override
    public boolean isEventNotificationDisabled()
    {
        return isEventNotificationDisabled;
    }

    /**
     * Sets whether event notification for the property is disabled, false for normal (default) notification behavior.
     */
    @Override
    public void setIsEventNotificationDisabled(boolean value)
    {
        isEventNotificationDisabled = value;
    }

    /**
     * Whether notification of changed/errors events is disabled
     */
    private boolean isEventNotificationDisabled = false;

    /**
     * Gets the property name, suitable for displaying to an end-user.
     * 
     * @return The property name, suitable for displaying to an end-user.
     */
    @Override
    public String getName()
    {
        return name;
    }

    /**
     * Property display name
     */
    private String name = "Show Symbols";

    /**
     * Gets the property's tooltip, suitable for displaying to an end-user.
     * 
     * @return The property's tooltip, suitable for displaying to an end-user.
     */
    @Override
    public String getTooltip()
    {
        return toolTip;
    }

    /**
     * Filter control tooltip text
     */
    private String toolTip = "Show Symbols";

    /**
     * Gets the property description, suitable for displaying to an end-user.
     * 
     * @return The property descriptions, suitable for displaying to an end-user.
     */
    @Override
    public String getDescription()
    {
        return description;
    }

    /**
     * Show Symbols Mode property description
     */
    private String description = "When true, all of the symbols for each device are read out and are displayed against the cache lines that they are resident in (if any)\n(Tip: turn off to improve single step execution speed)";

    /**
     * Gets the property name, suitable for writing out to a CCXML file.
     * 
     * @return The property name, suitable for writing out to a CCXML file.
     */
    @Override
    public String getXmlName()
    {
        return xmlName;
    }

    /**
     * Show Symbols property name for XML
     */
    private String xmlName = "ShowSymbols";


    /**
     * Gets the property value suitable for writing out to a CTRV config file.
     * 
     * @return The property value suitable for writing out to a CTRV config file.
     */
    @Override
    public String getXmlValue()
    {
        return Boolean.toString(this.getValue());
    }

    /**
     * Sets the property value read in from a CTRV config file.
     * 
     * @param value The property value read in from a CTRV config file.
     */
    @Override
    public void setXmlValue(String value)
    {
        // Boolean.parseBoolean turns null or any text other than "true" into false, so an
        // unreadable config value turns symbols off instead of keeping the default of true.
        this.setValue(Boolean.parseBoolean(value));
    }

    /**
     * Sets the property value and notifies clients of the change.
     * 
     * @param newValue The new property value.
     */
    private void setValueAndNotifyClients(boolean newValue)
    {
        // Stored unconditionally; listeners are told even when the value did not change.
        showSymbols = newValue;

        if (!isEventNotificationDisabled)
        {
            // Null after dispose(), which leaves later sets silent.
            if (onPropertyChangedEvent != null)
            {
                onPropertyChangedEvent.raise();
            }
        }
    }

    /**
     * copies values from one property container to another.
     * 
     * @param sourceProperty
     */
    @Override
    public void copyValues(IUserConfigurableProperty sourceProperty)
    {
        // Sources of another property type are ignored without error.
        if (sourceProperty instanceof CtrvProperty_ShowSymbols)
        {
            boolean origNotificationState = this.isEventNotificationDisabled;
            // Suppressed only for the copy, with the prior setting restored afterwards, so copying
            // never raises a change event.
            isEventNotificationDisabled = true;

            this
                    .setValue(((CtrvProperty_ShowSymbols) sourceProperty)
                            .getValue());

            isEventNotificationDisabled = origNotificationState;
        }
    }

    /**
     * Notifies clients when a property change has occurred.
     */
    @Override
    public PropertyChangedEvent getOnPropertyChangedEvent()
    {
        return onPropertyChangedEvent;
    }

    /**
     * Notifies clients when a property change has occurred.
     */
    private PropertyChangedEvent onPropertyChangedEvent = null;

    /**
     * Notifies clients when a property validation error has occurred.
     */
    @Override
    public PropertyValidationErrorEvent getOnPropertyValidationErrorEvent()
    {
        return onPropertyValidationErrorEvent;
    }

    /**
     * Notifies clients when a property validation error has occurred.
     */
    private PropertyValidationErrorEvent onPropertyValidationErrorEvent = null;

    /**
     * Returns whether or not this control container has been disposed.
     */
    public boolean isDisposed()
    {
        return isDisposed;
    }

    /**
     * Set to true once class is disposed, false otherwise.
     */
    private volatile boolean isDisposed = false;

    /**
     * Disposes resources associated with this container class.
     */
    public synchronized void dispose()
    {
        // Synchronized with a guard flag, so only the first call releases the events.
        if (isDisposed == false)
        {
            if (onPropertyChangedEvent != null)
            {
                if (onPropertyChangedEvent.isDisposed() == false)
                {
                    onPropertyChangedEvent.dispose();
                }
            }
            onPropertyChangedEvent = null;

            if (onPropertyValidationErrorEvent != null)
            {
                if (onPropertyValidationErrorEvent.isDisposed() == false)
                {
                    onPropertyValidationErrorEvent.dispose();
                }
            }
            onPropertyValidationErrorEvent = null;

            // Set last, so isDisposed() reports true only after both events are released.
            isDisposed = true;
        }
    }
}
