package com.ti.ccstudio.debug.mptv.properties;

import com.ti.ccstudio.debug.memoryserver.interfaces.IDisposable;

/**
 * Property that controls whether or not the MMU Page Table Viewer
 * dialog will show a summary of the MMU settings or not.
 *
 */

public class MptvProperty_ShowSummary implements IUserConfigurableProperty, IDisposable
{
    /**
     * Constructor.
     *
     */

    public MptvProperty_ShowSummary()
    {
        // This event will be raised when the value of this property is changed.
        onPropertyChangedEvent = new PropertyChangedEvent(this);

        // This event will be raised when the value of this property fails validation.
        onPropertyValidationErrorEvent = new PropertyValidationErrorEvent(this);
    }

    /**
     * Get the value of this property.
     *
     * @return true when the MMU Page Table Viewer dialog will show a summary.
     *
     */

    public boolean getValue()
    {
        return showSummary;
    }

    /**
     * Save the new property value.
     *
     * @param value - true=show summary, false=don't.
     *
     */

    public void setValue(boolean value)
    {
        setValueAndNotifyClients(value);
    }

    // Value for this property.
    private boolean showSummary = true;

    // Default value of this property when the plugin starts.

    private boolean defaultValue = true;

    /**
     * Determine if this property is set to the default value.
     *
     * @return - True when this property has the default value.  False when not.
     *
     */

    @Override
    public boolean isDefaultValue()
    {
    	// Both the field and the default start as true, so a fresh instance reports the default.
    	if(defaultValue == showSummary)
    	{
    		return true;
    	}
    	else
    	{
    		return false;
    	}
    }

    /**
     * Method to determine if the property changed event is disabled.
     * When disabled, the property changed event should not fire.
     *
     * @return - True when event notification is disabled. False when not.
     *
     */

    @Override
    public boolean isEventNotificationDisabled()
    {
        return isEventNotificationDisabled;
    }

    /**
     *  Method to enable or disable event notification.
     *
     *  @param value - True=disable event notification.  False=enable event notification.
     */

    @Override
    public void setIsEventNotificationDisabled(boolean value)
    {
        isEventNotificationDisabled = value;
    }

    private boolean isEventNotificationDisabled = false;

    /**
     * Get the name of the property.
     *
     * @return - Property name.
     *
     */

    @Override
    public String getName()
    {
        return name;
    }

    private String name = "Show Summary";

    /**
     * Get the tool tip for the property.
     *
     * @return - Property tool tip.
     *
     */

    @Override
    public String getTooltip()
    {
        return toolTip;
    }

    /**
     * These texts read the same as the page fault property, so a change to
     * either class's strings needs checking against the other.
     */
    private String toolTip = "Show Page Fault Entries";

    /**
     * Get the property description.
     *
     * @return - Property description.
     *
     */

    @Override
    public String getDescription()
    {
        return description;
    }

    private String description = "Controls whether Page Fault page table entries are shown" +
                                 " in the MMU Page Table Viewer display or not.";

    /**
     * Get the name of this property from the XML file.
     *
     * @return - The XML name of this property.
     *
     */

    @Override
    public String getXmlName()
    {
        return xmlName;
    }

    /**
     * Saved settings are keyed by this name, which must differ from the name used by
     * MptvProperty_ShowPageFaultEntries.
     */
    private String xmlName = "ShowSummary";

    /**
     * Get the value of this property from the XML file.
     *
     * @return - The value of this property.
     *
     */

    @Override
    public String getXmlValue()
    {
        return Boolean.toString(getValue());
    }

    /**
     * Set the value of this property to the value from the XML file.
     *
     * @param value - The value of this property.
     *
     */

    @Override
    public void setXmlValue(String value)
    {
        // Boolean.parseBoolean gives false for null or unrecognised text, which turns the summary
        // off rather than keeping the default.
        setValue(Boolean.parseBoolean(value));
    }

    /**
     * Set the value of this property and
     * notify everyone that value has been set.
     *
     * @param newValue - The new value for this property.
     *
     */

    private void setValueAndNotifyClients(boolean newValue)
    {
        // The field is written before clients are notified, so listeners reading getValue see the
        // new value.
        showSummary = newValue;

        // If property change notification is not disabled, then notify the clients.

        if(!isEventNotificationDisabled)
        {
            // If the property changed event is not equal to null

            if (onPropertyChangedEvent != null)
            {
                // Raised on every set, whether or not the value actually changed.
                onPropertyChangedEvent.raise();
            }
        }
    }

    /**
     *  Get the property changed event.
     *
     *  @return - the property changed event.
     *
     */

    @Override
    public PropertyChangedEvent getOnPropertyChangedEvent()
    {
        return onPropertyChangedEvent;
    }

    /**
     * This event will be raised when the value of this property is changed.
     *
     */

    private PropertyChangedEvent onPropertyChangedEvent = null;

    /**
     *  Get the property validation error event.
     *
     *  @return - the property validation error event.
     *
     */

    @Override
    public PropertyValidationErrorEvent getOnPropertyValidationErrorEvent()
    {
        return onPropertyValidationErrorEvent;
    }

    /**
     * This event will be raised when the value of this property fails validation.
     *
     */

    private PropertyValidationErrorEvent onPropertyValidationErrorEvent = null;

    /**
     * isDisposed flag that indicates whether this object has been disposed or not.
     *
     * @return - True when this object has been disposed. False when not.
     *
     */

    @Override
    public boolean isDisposed()
    {
        return isDisposed;
    }

    // This variable is volatile because it may be updated and read by multiple other threads
    private volatile boolean isDisposed = false;

    /**
     * Synchronized so more than one thread can't enter
     * this critical section at a time.
     *
     */

    @Override
    synchronized public void dispose()
    {
        // Repeated calls do nothing after the first, and the synchronized method keeps two threads
        // from disposing the events twice.
        if (!isDisposed)
        {
            if (onPropertyChangedEvent != null)
            {
                if (!onPropertyChangedEvent.isDisposed())
                {
                    onPropertyChangedEvent.dispose();
                }

                // Clearing the reference makes later sets store the value without raising any
                // event.
                onPropertyChangedEvent = null;
            }

            if (onPropertyValidationErrorEvent != null)
            {
                if (!onPropertyValidationErrorEvent.isDisposed())
                {
                    onPropertyValidationErrorEvent.dispose();
                }

                onPropertyValidationErrorEvent = null;
            }

            // Set last so a reader of the volatile flag sees true only after both events are
            // released.
            isDisposed = true;
        }
    }
}
