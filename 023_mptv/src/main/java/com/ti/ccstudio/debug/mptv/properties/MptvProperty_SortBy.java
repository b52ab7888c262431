package com.ti.ccstudio.debug.mptv.properties;

import com.ti.ccstudio.debug.memoryserver.interfaces.IDisposable;
import com.ti.ccstudio.debug.mptv.enums.EnumSortOptions;

/**
 * Property that controls how the table data is sorted.
 *
 */

public class MptvProperty_SortBy implements IUserConfigurableProperty, IDisposable
{
    /**
     * Constructor.
     *
     */

    public MptvProperty_SortBy()
    {
        // This event will be raised when the value of this property is changed.
        onPropertyChangedEvent = new PropertyChangedEvent(this);

        // This event will be raised when the value of this property fails validation.
        onPropertyValidationErrorEvent = new PropertyValidationErrorEvent(this);
    }

    /**
     * Get the value of this property.
     *
     * @return How the data is currently sorted.
     *
     */

    public EnumSortOptions getValue()
    {
        return sortBy;
    }

    /**
     * Save the new property value.
     *
     * @param value - How to sort the columns data.
     *
     */

    public void setValue(EnumSortOptions value)
    {
        setValueAndNotifyClients(value);
    }

    // Value for this property.
    private EnumSortOptions sortBy = EnumSortOptions.PHYSICAL_START_ADRS;

    // Default value of this property when the plugin starts.

    private EnumSortOptions defaultValue = EnumSortOptions.PHYSICAL_START_ADRS;

    /**
     * Determine if this property is set to the default value.
     *
     * @return - True when this property has the default value.  False when not.
     *
     */

    @Override
    public boolean isDefaultValue()
    {
    	// Enum constants are singletons, so reference comparison is enough here.
    	if(defaultValue == sortBy)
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

    private String name = "Sort By";

    /**
     * Get the tool tip for the property.
     *
     * @return - Property tool tip.
     *
     */

    @Override
    public String getTooltip()
    {
        return tooltip;
    }

    /**
     * These strings are static, so they are shared by every instance of the class.
     */
    private static String tooltip = "Sort By";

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

    private static String description = "Data in the MMU Page Table Viewer can be sorted by" +
                                        " any of the table column headers.";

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

    private static String xmlName = "SortBy";

    /**
     * Set the value of this property to the value from the XML file.
     *
     * @param value - The value of this property.
     *
     */

    @Override
    public void setXmlValue(String value)
    {
        // Unlike the other properties, this writes the field directly, so loading from XML raises
        // no property changed event and ignores the notification flag.
        sortBy = EnumSortOptions.fromString(value);
    }

    /**
     * Get the value of this property from the XML file.
     *
     * @return - The value of this property.
     *
     */

    @Override
    public String getXmlValue()
    {
        // Throws NullPointerException if sortBy is null, which can happen when setValue or
        // setXmlValue stored a null.
        return sortBy.toString();
    }

    /**
     * Set the value of this property and
     * notify everyone that value has been set.
     *
     * @param newValue - The new value for this property.
     *
     */

    private void setValueAndNotifyClients(EnumSortOptions newValue)
    {
        // No null check is made, so a null value is stored as is.
        sortBy = newValue;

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
