package com.ti.ccstudio.debug.cacheview.properties;

import com.ti.ccstudio.debug.memoryserver.interfaces.IDisposable;

/**
 * A boolean filter setting, default false, saved under its XML name as "true" or "false"; it has
 * no memory-level check.
 */
public class CtrvProperty_ShowOnlyChangedCacheLines implements IUserConfigurableProperty, IDisposable
{
    
    // Constructor
    
    /**
     * Creates the property along with its change and validation events.
     */
    public CtrvProperty_ShowOnlyChangedCacheLines()
    {
        onPropertyChangedEvent = new PropertyChangedEvent(this);
        onPropertyValidationErrorEvent = new PropertyValidationErrorEvent(this);
    }
    
    // Interface required by IUserConfigurableProperty
    public boolean getValue()
    {
        return showOnlyChangedCacheLines;
    }
    public void setValue(boolean value)
    {
        // Every set raises the changed event, even if the value is the same as before, unless
        // notification is disabled.
        setValueAndNotifyClients(value);
    }
    private boolean defaultValue = false;
    private boolean showOnlyChangedCacheLines = false;

    @Override
    public boolean isDefaultValue()
    {
        // Default means the value is false, as the stored default is false.
        if (defaultValue == showOnlyChangedCacheLines)
        {
            return true;
        }
        
        return false;
    }

    @Override
    public boolean isEventNotificationDisabled()
    {
        return isEventNotificationDisabled;
    }
    @Override
    public void setIsEventNotificationDisabled(boolean value)
    {
        isEventNotificationDisabled = value;
    }
    private boolean isEventNotificationDisabled = false;

    @Override
    public String getName()
    {
        return name;
    }
    private String name = "Show Only Changed Cache Lines";

    @Override
    public String getTooltip()
    {
        return toolTip;
    }
    private String toolTip = "Show Only Changed Cache Lines";

    @Override
    public String getDescription()
    {
        return description;
    }
    @SuppressWarnings("nls")
    private String description = "Controls whether only cache lines that have changed since the target last halted are shown in the Cache View display or not.";

    @Override
    public String getXmlName()
    {
        return xmlName;
    }
    @SuppressWarnings("nls")
    private String xmlName = "ShowOnlyChangedCacheLines";

    @Override
    public String getXmlValue()
    {
        return Boolean.toString(this.getValue());
    }
    @Override
    public void setXmlValue(String value)
    {
        // Boolean.parseBoolean gives true only for "true" in any case; null, empty or any other
        // text sets false.
        this.setValue(Boolean.parseBoolean(value));
    }
    
    // Implementation Helper Methods
    
    /**
     * Set the value and notify the clients
     * @param newValue The new value of the property
     */
    private void setValueAndNotifyClients(boolean newValue)
    {
        showOnlyChangedCacheLines = newValue;
        
        if (isEventNotificationDisabled == false)
        {
            // The event is null once dispose has run, so a set after dispose only stores the
            // value.
            if (onPropertyChangedEvent != null)
            {
                onPropertyChangedEvent.raise();
            }
        }
    }


    // Common Interface methods
    
    /**
     * Purpose: Copies the value of "this" property from the source property to
     *          be the same value as the source property. If the source property
     *          is not the same type as "this" property then the copy is ignored.
     * 
     * @param sourceProperty    The property to copy the values from.
     */
    @Override
    public void copyValues(IUserConfigurableProperty sourceProperty)
    {
        // A source of any other type, or null, is ignored and leaves this value unchanged.
        if (sourceProperty instanceof CtrvProperty_ShowOnlyChangedCacheLines)
        {
            // Suppress change notification while copying the value.
            boolean origNotificationState = isEventNotificationDisabled;
            // Notification is forced off so copying between property sets raises no changed event;
            // the earlier state is put back afterwards.
            isEventNotificationDisabled = true;
            
            this.setValue(((CtrvProperty_ShowOnlyChangedCacheLines)sourceProperty).getValue());
    
            // Restore state
            isEventNotificationDisabled = origNotificationState;
        }
    }

    @Override
    public PropertyChangedEvent getOnPropertyChangedEvent()
    {
        return onPropertyChangedEvent;
    }
    private PropertyChangedEvent onPropertyChangedEvent = null;

    @Override
    public PropertyValidationErrorEvent getOnPropertyValidationErrorEvent()
    {
        return onPropertyValidationErrorEvent;
    }
    private PropertyValidationErrorEvent onPropertyValidationErrorEvent = null;


    // IDisposable interface methods
    
    /**
     * Determine whether this instance has been disposed or not.
     * @return True if this instance has been disposed otherwise false.
     */
    public boolean isDisposed()
    {
        return isDisposed;
    }
    private volatile boolean isDisposed = false;
    
    /**
     * Dispose this object. Once disposed, it cannot be re-opened.
     */
    public void dispose()
    {
        // Disposing twice does nothing; each event is disposed only if not already disposed, then
        // dropped.
        if (isDisposed == false)
        {
            if ((onPropertyChangedEvent != null) && 
                (onPropertyChangedEvent.isDisposed() == false))
            {
                onPropertyChangedEvent.dispose();
            }
            onPropertyChangedEvent = null;

            if ((onPropertyValidationErrorEvent != null) && 
                (onPropertyValidationErrorEvent.isDisposed() == false))
            {
                onPropertyValidationErrorEvent.dispose();
            }
            onPropertyValidationErrorEvent = null;
            
            isDisposed = true;
        }
    }

}
