/*
 * Holds one boolean setting, true by default, and raises its PropertyChangedEvent whenever the
 * value is set. setValue, setXmlValue and copyValues all end in setValueAndNotifyClients, which
 * stores the value first and raises the event afterwards. The event is skipped when notification
 * is switched off or when dispose has already cleared it. For XML the value is written as
 * Boolean.toString text under the name in xmlName and read back with Boolean.parseBoolean. dispose
 * releases both events once; later sets still store the value but tell nobody.
 */
package com.ti.ccstudio.debug.cacheview.properties;

import com.ti.ccstudio.debug.memoryserver.interfaces.IDisposable;

public class CtrvProperty_AutoUpdate implements IUserConfigurableProperty,
        IDisposable
{
    /**
     * Both events are created here and handed this object, so listeners can subscribe as soon as
     * construction returns.
     */
    public CtrvProperty_AutoUpdate()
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
        return isAutoUpdate;
    }
    
    /**
     * Set the Value to newVal and notify all listeners of a change
     * 
     * @param newVal
     */
    public void setValue(boolean newVal)
    {
        // The event is raised on every call, even when newVal equals the value already held.
        setValueAndNotifyClients(newVal);
    }

    private boolean defaultValue = true;    
    private boolean isAutoUpdate = true;

    //********* Implement IUserConfigurableProperty

    @Override
    public boolean isDefaultValue()
    {
        // True while the value is still true, for example after setXmlValue("TRUE").
        if(defaultValue == isAutoUpdate)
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

    private String name = "Auto Update";

    @Override
    public String getTooltip()
    {
        return toolTip;
    }

    private String toolTip =
        "Configure view to be updated upon target halt automatically";

    @Override
    public String getDescription() {
        return description;
    }

    private String description =
        "Controls whether the view is automatically updated when " +
        "a target device halts," +
        "or requires a manual refresh.";
        
    @Override
    public String getXmlName() {
        return xmlName;
    }

    private String xmlName = "LockView";


    @Override
    public String getXmlValue() {
        return Boolean.toString(getValue());
    }

    @Override
    public void setXmlValue(String value) {
        // Boolean.parseBoolean gives true only for "true" in any letter case, so any other text,
        // null included, stores false and still notifies listeners.
        setValue( Boolean.parseBoolean(value));
    }

    private void setValueAndNotifyClients(boolean newVal)
    {
        isAutoUpdate = newVal;
    
        // A null event means dispose has run, so the value is stored but nothing is raised.
        if ((!isEventNotificationDisabled) &&
             (onPropertyChangedEvent != null))
        {
            onPropertyChangedEvent.raise();
        }
    }
    
  @Override
    public void copyValues(IUserConfigurableProperty sourceProperty)
    {
        if (sourceProperty instanceof CtrvProperty_AutoUpdate)
        {
            // Notification is switched off for the copy and then put back to its earlier state,
            // not simply re-enabled, so a copy never raises the event. A source of any other type
            // is ignored.
            boolean origNotificationState = isEventNotificationDisabled;
            isEventNotificationDisabled = true;
            
            this.setValue(((CtrvProperty_AutoUpdate)sourceProperty).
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

    public synchronized void dispose()
    {
        // The flag makes repeat calls do nothing. Each event is disposed only if it has not
        // disposed itself already, and its reference is dropped so setValueAndNotifyClients stops
        // raising. The method is synchronized, so two concurrent calls cannot both get past this
        // test.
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
