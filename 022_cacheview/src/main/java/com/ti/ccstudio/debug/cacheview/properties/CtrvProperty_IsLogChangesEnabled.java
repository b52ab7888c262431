/*
 * Holds one boolean setting, false by default, and raises its PropertyChangedEvent whenever the
 * value is set; its strings tie the setting to logging changed cache lines on refresh. setValue,
 * setXmlValue and copyValues all end in setValueAndNotifyClients, which stores the value and then
 * raises the event unless notification is switched off or dispose has cleared it. For XML the
 * value is written as Boolean.toString text under the name IsLogChangesEnabled and parsed back
 * with Boolean.parseBoolean.
 */
package com.ti.ccstudio.debug.cacheview.properties;

import com.ti.ccstudio.debug.memoryserver.interfaces.IDisposable;

public class CtrvProperty_IsLogChangesEnabled implements IUserConfigurableProperty,
        IDisposable
{
    /**
     * Both events exist from construction and are handed this object, so listeners can attach at
     * once.
     */
    public CtrvProperty_IsLogChangesEnabled()
    {
        onPropertyChangedEvent = 
                new PropertyChangedEvent(this);
        onPropertyValidationErrorEvent = 
                new PropertyValidationErrorEvent(this);
    }

    //******** Specialized Methods of this Object *****
    
    /**
    * The Current Value
    */
    public boolean getValue()
    {
        return isLogChangesEnabled;
    }
    
    /**
     * Set the Value to newVal and notify all listeners of a change
     * 
     * @param newVal
     */
    public void setValue(boolean newVal)
    {
        // The event is raised on every call, even when newVal matches the current value.
        setValueAndNotifyClients(newVal);
    }

    private boolean defaultValue = false;    
    private boolean isLogChangesEnabled = false;

    //********* Implement IUserConfigurableProperty

    @Override
    public boolean isDefaultValue()
    {
        // True while logging is off, the starting value.
        if(defaultValue == isLogChangesEnabled)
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
    public void setIsEventNotificationDisabled(boolean isDisabled)
    {
        isEventNotificationDisabled = isDisabled;
    }

    private boolean isEventNotificationDisabled = false;

    @Override
    public String getName()
    {
        return name;
    }

    private String name = "Is Log Changes Enabled";

    @Override
    public String getTooltip()
    {
        return toolTip;
    }

    private String toolTip =
        "When true, displayed cache lines that have changed are " +
        "logged to the console window when the view is refreshed.";

    @Override
    public String getDescription() {
        return description;
    }

    private String description =
        "When enabled, displayed cache lines that have changed are " +
        "logged to the console window when the view is refreshed.";
        
    @Override
    public String getXmlName() {
        return xmlName;
    }

    private String xmlName = "IsLogChangesEnabled";


    @Override
    public String getXmlValue() {
        return Boolean.toString(getValue());
    }

    @Override
    public void setXmlValue(String value) {
        // Boolean.parseBoolean yields true only for "true" in any letter case. Other text, null
        // included, stores false and still raises the event.
        setValue( Boolean.parseBoolean(value));
    }

    private void setValueAndNotifyClients(boolean newVal)
    {
        isLogChangesEnabled = newVal;
    
        // A null event means dispose has run; the value is still stored but nobody is told.
        if ((!isEventNotificationDisabled) &&
             (onPropertyChangedEvent != null))
        {
            onPropertyChangedEvent.raise();
        }
    }
    
  @Override
    public void copyValues(IUserConfigurableProperty sourceProperty)
    {
        if (sourceProperty instanceof CtrvProperty_IsLogChangesEnabled)
        {
            // The earlier notification state is saved and put back after the copy, so a copy
            // raises nothing and does not undo a caller's own suppression. Sources of any other
            // type are ignored.
            boolean origNotificationState = isEventNotificationDisabled;
            isEventNotificationDisabled = true;
            
            this.setValue(((CtrvProperty_IsLogChangesEnabled)sourceProperty).
                    getValue());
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

    private PropertyValidationErrorEvent onPropertyValidationErrorEvent =
            null;

    private volatile boolean isDisposed = false;

    public boolean isDisposed()
    {
        return isDisposed;
    }

    public void dispose()
    {
        // Repeat calls do nothing. Each event is disposed only if it has not disposed itself
        // already, then nulled so setValueAndNotifyClients stops raising.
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
