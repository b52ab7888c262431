package com.ti.ccstudio.debug.mptv.properties;

import com.ti.ccstudio.debug.memoryserver.interfaces.IDisposable;
import com.ti.ccstudio.debug.mptv.model.MptvMmuHdlr;

/**
 * Property that controls whether the MMU is configured to run in system mode.
 *
 */

public class MptvProperty_SystemModeEnable implements IUserConfigurableProperty, IDisposable
{
    /**
     * Constructor.
     *
     * @param mmuHdlr - MMU handler.
     *
     */

    public MptvProperty_SystemModeEnable(MptvMmuHdlr mmuHdlr)
    {
        // The handler is dereferenced just below, so unlike the ROM mode property a null handler
        // fails here in the constructor.
        this.mmuHdlr = mmuHdlr;

        // Only create the change event if this property is supported.
        if (this.mmuHdlr.isSystemReadAccessSupported())
        {
            // This event will be raised when the value of this property is changed.
            onPropertyChangedEvent = new PropertyChangedEvent(this);
        }

        // This event will be raised when the value of this property fails validation.
        onPropertyValidationErrorEvent = new PropertyValidationErrorEvent(this);
    }

    /**
     * Save the handle to the MMU handler so we can get the
     * status of whether the system mode property is enabled or not
     * from the model.  This way we don't have to store the status here too.
     */

    public MptvMmuHdlr mmuHdlr = null;

    /**
     * Is this property supported on the current target?
     *
     * @return - True when supported.  False when not supported.
     *
     */

    public boolean isPropertySupportedOnThisTarget()
    {

    	boolean result = false;

    	if(mmuHdlr != null)
    	{
    		// Support is decided by the handler, so this property has no support state of its own.
    		result = mmuHdlr.isSystemReadAccessSupported();
    	}

        // A missing handler reports the property as unsupported rather than throwing.
        return result;
    }

    /**
     * Get the value of this property.
     *
     * @return true when the MMU is running in system mode.  False when not.
     *
     */

    public boolean getValue()
    {
        // The value lives in the handler, not in this object, so it throws NullPointerException
        // when the handler is null.
        return mmuHdlr.isSystemReadAccessEnabled();
    }

    /**
     * Save the new property value.
     *
     * @param value - true=run MMU in system mode, false=don't.
     *
     */

    public void setValue(boolean value)
    {
        setValueAndNotifyClients(value);
    }

    // Default value of this property when the plugin starts.

    private boolean defaultValue = false;

    /**
     * Determine if this property is set to the default value.
     *
     * @return - True when this property has the default value.  False when not.
     *
     */

    @Override
    public boolean isDefaultValue()
    {
        // Compares against the handler's live state, so this can change without setValue being
        // called here.
        if (defaultValue == getValue())
            return true;
        else
            return false;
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

    private String name = "System Mode Enable";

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

    private String toolTip = "Controls whether the MMU is configured to treat all" +
                             " protected memory accesses as supervisor-mode";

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

    private String description = "Controls whether the MMU is configured to treat all" +
                                 " protected memory accesses as supervisor-mode.";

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

    private String xmlName = "SystemModeEnabled";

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
        // Boolean.parseBoolean gives false for null or unrecognised text, which turns system mode
        // off.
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
        // The handler is always updated, even on an unsupported target, but in that case no change
        // event exists to raise.
        mmuHdlr.setIsSystemReadAccessEnabled(newValue);

        // If property change notification is not disabled, then notify the clients.

        if(!isEventNotificationDisabled)
        {
            // If the property changed event is not equal to null

            if (onPropertyChangedEvent != null)
            {
                // Skipped on an unsupported target, because the constructor left the event null.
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

                // Clearing the reference makes later sets update the handler without raising any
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
