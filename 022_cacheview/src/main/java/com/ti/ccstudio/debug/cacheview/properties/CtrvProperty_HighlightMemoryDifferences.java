/*
 * Holds one boolean setting, false by default, and raises its PropertyChangedEvent whenever the
 * value is set; its description ties the setting to bold display of cache lines that differ from
 * mapped memory. setValue, setXmlValue and copyValues all reach setValueAndNotifyClients, which
 * stores first and raises afterwards. The event is skipped when notification is switched off or
 * dispose has cleared it. For XML the value round-trips as Boolean.toString text under the name in
 * xmlName.
 */
package com.ti.ccstudio.debug.cacheview.properties;

import com.ti.ccstudio.debug.cacheview.models.CtrvDspTaskItem;
import com.ti.ccstudio.debug.memoryserver.analyzers.IMemoryAnalyzer;
import com.ti.ccstudio.debug.memoryserver.interfaces.IDisposable;

public class CtrvProperty_HighlightMemoryDifferences  implements
        IUserConfigurableProperty, IDisposable
{

    /**
     * Both events are created here and handed this object, so listeners can subscribe right after
     * construction.
     */
    public CtrvProperty_HighlightMemoryDifferences(
            CtrvDspTaskItem dspTaskItem)
    {
        onPropertyChangedEvent = 
                new PropertyChangedEvent(this);
        onPropertyValidationErrorEvent = 
                new PropertyValidationErrorEvent(this);
    }
    
    /**
     * The Current Memory Analyzer
     */    
    public IMemoryAnalyzer getMemoryAnalyzer()
    {
        return memoryAnalyzer;
    }
    
    private IMemoryAnalyzer memoryAnalyzer = null;

    public boolean getValue() {
        return highlightMemoryDifferences;
    }

    public void setValue(boolean value) {
        // Every call raises the change event, even when the value does not change.
        setValueAndNotifyClients(value);
    }

    private boolean defaultValue = false;    
    private boolean highlightMemoryDifferences = false;

    //********* Implement IUserConfigurableProperty

    @Override
    public boolean isDefaultValue()
    {
        // True while highlighting is off, its starting value.
        if(defaultValue == highlightMemoryDifferences)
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
    public String getName() {
        return name;
    }

    private String name = "Highlight Memory Differences";

    @Override
    public String getTooltip()
    {
        return toolTip;
    }

    private String toolTip = "Highlight Memory Differences";

    @Override
    public String getDescription() {
        return description;
    }

    private String description =
        "When true, cache lines with contents that differ " +
        "from the associated mapped " +
        "memory are displayed in bold font.";
        
    @Override
    public String getXmlName() {
        return xmlName;
    }

    private String xmlName = "HighlightMemoryDifferences";


    @Override
    public String getXmlValue() {
        return Boolean.toString(getValue());
    }

    @Override
    public void setXmlValue(String value) {
        // Boolean.parseBoolean gives true only for "true" in any letter case. Any other text, null
        // included, stores false and still notifies.
        setValue( Boolean.parseBoolean(value));
    }

    private void setValueAndNotifyClients(boolean newVal)
    {
        highlightMemoryDifferences = newVal;

        // A null event means dispose has run; the value is kept but no one is notified.
        if ((!isEventNotificationDisabled) &&
            (onPropertyChangedEvent != null))
        {
            onPropertyChangedEvent.raise();
        }
    }

    @Override
    public void copyValues(IUserConfigurableProperty sourceProperty)
    {
        if (sourceProperty instanceof CtrvProperty_HighlightMemoryDifferences)
        {
            // Notification is suppressed for the copy and then restored to its earlier state
            // rather than forced on, so copying raises nothing. A source of another type is
            // ignored.
            boolean origNotificationState = isEventNotificationDisabled;
            isEventNotificationDisabled = true;
            
            setValue(((CtrvProperty_HighlightMemoryDifferences)sourceProperty).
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
        // The flag turns repeat calls into no-ops. Each event is disposed only if it has not
        // already disposed itself, and then its reference is dropped so later sets raise nothing.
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
