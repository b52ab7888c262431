/*
 * Holds the display-mode setting as an EnumDisplayModes value, ROW_PER_CACHE_LINE by default, and
 * raises its PropertyChangedEvent whenever the value is set. setValue, setXmlValue and copyValues
 * all end in setValueAndNotifyClients, which stores first and raises afterwards unless
 * notification is switched off or dispose has cleared the event. For XML the mode is written as
 * the integer from getInt and read back through EnumDisplayModes.fromInt. Those two enum methods
 * must stay inverse, or a saved mode reloads as a different one.
 */
package com.ti.ccstudio.debug.cacheview.properties;

import com.ti.ccstudio.debug.cacheview.enums.EnumDisplayModes;
import com.ti.ccstudio.debug.memoryserver.interfaces.IDisposable;

public class CtrvProperty_DisplayMode implements IUserConfigurableProperty,
        IDisposable
{
    /**
     * Both events are created here and handed this object, so listeners can attach right after
     * construction.
     */
    public CtrvProperty_DisplayMode()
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
    public EnumDisplayModes getValue()
    {
        return displayMode;
    }
    
    /**
     * Set the Value to newVal and notify all listeners of a change
     * 
     * @param newVal
     */
    public void setValue(EnumDisplayModes newVal)
    {
        // Listeners are notified on every call, even when newVal is the mode already held; this
        // method does not check newVal.
        setValueAndNotifyClients(newVal);
    }

    private EnumDisplayModes defaultValue =
            EnumDisplayModes.ROW_PER_CACHE_LINE;    
    private  EnumDisplayModes displayMode =
            EnumDisplayModes.ROW_PER_CACHE_LINE;

    //********* Implement IUserConfigurableProperty

    @Override
    public boolean isDefaultValue()
    {
        // Enum constants are single instances, so == is enough to compare modes. This is true
        // while the mode is still ROW_PER_CACHE_LINE.
        if(defaultValue == displayMode)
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

    private String name = "Display Mode";

    @Override
    public String getTooltip()
    {
        return toolTip;
    }

    private String toolTip =
        "Display Mode";

    @Override
    public String getDescription() {
        return description;
    }

    private String description =
        "In Row Per Symbol display mode, only cache lines that contain " +
        "addresses with symbols defined are displayed, " +
        "with each symbol in a separate row." +
        "In Row Per Cache Line display mode, each cache line is shown " +
        "on a unique row with all of its symbols shown in a String " +
        "separated by commas";
        
    @Override
    public String getXmlName() {
        return xmlName;
    }

    private String xmlName = "DisplayMode";

    @Override
    public String getXmlValue() {
        // Writes the mode as a decimal integer, the form setXmlValue parses back.
        return Integer.toString(displayMode.getInt());
    }

    @Override
    public void setXmlValue(String value) {
        // Integer.parseInt throws NumberFormatException for text that is not a decimal integer. In
        // that case setValue is never reached, so the mode and the listeners are left untouched.
        setValue( EnumDisplayModes.fromInt(Integer.parseInt(value)));
    }

    private void setValueAndNotifyClients(EnumDisplayModes newVal)
    {
        displayMode = newVal;
    
        // A null event means dispose has run; the new mode is still kept but no one is told.
        if ((!isEventNotificationDisabled) &&
             (onPropertyChangedEvent != null))
        {
            onPropertyChangedEvent.raise();
        }
    }
    
  @Override
    public void copyValues(IUserConfigurableProperty sourceProperty)
    {
        if (sourceProperty instanceof CtrvProperty_DisplayMode)
        {
            // The earlier notification state is saved and restored around the copy, so copying
            // never raises the event and keeps a caller's own suppression in place. A source of
            // any other type is ignored.
            boolean origNotificationState = isEventNotificationDisabled;
            isEventNotificationDisabled = true;
            
            this.setValue(((CtrvProperty_DisplayMode)sourceProperty).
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
        // Repeat calls do nothing. Each event is disposed only if it has not already disposed
        // itself, and then the reference is nulled. The method is synchronized, so concurrent
        // calls run one at a time.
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
