package com.ti.ccstudio.debug.cacheview.properties;

import com.ti.ccstudio.debug.cacheview.models.CtrvDspTaskItem;
import com.ti.ccstudio.debug.memoryserver.analyzers.IMemoryAnalyzer;
import com.ti.ccstudio.debug.memoryserver.interfaces.IDisposable;

/**
 * Defines the user-configurable "show only memory differences" property.
 */
public class CtrvProperty_ShowOnlyMemoryDifferences
    implements IUserConfigurableProperty, IDisposable
{

    /**
     * Initializes a new instance of the CtrvProperty_ShowOnlyMemoryDifferences class.
     * 
     * @param dspTaskItem DSP Task associated with this property container.
     */
    public CtrvProperty_ShowOnlyMemoryDifferences(CtrvDspTaskItem dspTaskItem)
    {
        // The dspTaskItem argument is not stored; only the two events are created here, so this
        // class never holds a task reference.
        onPropertyChangedEvent = new PropertyChangedEvent(this);
        onPropertyValidationErrorEvent = new PropertyValidationErrorEvent(this);
    }

    /**
     * Gets the Memory Analyzer.
     * 
     * @return the Memory Analyzer.
     */
    public IMemoryAnalyzer getMemoryAnalyzer()
    {
        // Nothing in this class assigns memoryAnalyzer, so this always returns null.
        return memoryAnalyzer;
    }

    /**
     * Memory analyzer associated with this property container
     */
    private IMemoryAnalyzer memoryAnalyzer = null;

    /**
     * Gets the value to be written out to a CTRV configuration file.
     * 
     * @return The value to be written out to a CTRV configuration file.
     */
    public boolean getValue()
    {
        return showOnlyMemoryDifferences;
    }

    /**
     * Sets the value that was read in from a CTRV configuration file.
     * 
     * @param value The value that was read in from a CTRV configuration file.
     */
    public void setValue(boolean value)
    {
        // Every set goes through the notifying path, so loading from a config file raises a change
        // event unless notification is disabled first.
        setValueAndNotifyClients(value);
    }

    /**
     * Default and current value of the show only memory differences mode
     */
    private boolean defaultValue = false;
    /**
     * Starts equal to defaultValue, so a new instance reports isDefaultValue() as true.
     */
    private boolean showOnlyMemoryDifferences = false;

    /**
     * Returns whether or not the property value equals the default value for that property.
     * 
     * @return Returns whether or not the property value equals the default value for that property.
     */
    @Override
    public boolean isDefaultValue()
    {
        // Compares the current value only; the default is fixed at false and never changes.
        if (defaultValue == showOnlyMemoryDifferences)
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
    private String name = "Show Only Memory Differences";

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
    private String toolTip = "Show Only Memory Differences";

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
     * Show Only Memory Differences Mode property description
     */
    private String description = "When true, only cache lines with contents that differ from the associated mapped memory are displayed.";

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
     * Show Only Memory Differences Mode property name for XML
     */
    private String xmlName = "ShowOnlyMemoryDifferences";


    /**
     * Gets the property value suitable for writing out to a CTRV config file.
     * 
     * @return The property value suitable for writing out to a CTRV config file.
     */
    @Override
    public String getXmlValue()
    {
        // Writes "true" or "false", which setXmlValue reads back with Boolean.parseBoolean.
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
        // Boolean.parseBoolean yields true only for "true" in any case; null, an empty string or
        // any other text becomes false, so bad input turns the mode off rather than being
        // rejected.
        this.setValue(Boolean.parseBoolean(value));
    }

    /**
     * Sets the property value and notifies clients of the change.
     * 
     * @param newValue The new property value.
     */
    private void setValueAndNotifyClients(boolean newValue)
    {
        // The value is stored even when it equals the old one, and listeners are still notified in
        // that case.
        showOnlyMemoryDifferences = newValue;

        if (!isEventNotificationDisabled)
        {
            // The event is null after dispose(), so a set after disposal stores the value but
            // notifies nobody.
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
        // A source of any other property type is ignored without error.
        if (sourceProperty instanceof CtrvProperty_ShowOnlyMemoryDifferences)
        {
            boolean origNotificationState = this.isEventNotificationDisabled;
            // Notification is suppressed only for the copy and then the caller's setting is
            // restored, so a copy never raises a change event. An exception in setValue would skip
            // the restore.
            isEventNotificationDisabled = true;

            this
                    .setValue(((CtrvProperty_ShowOnlyMemoryDifferences) sourceProperty)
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
    public void dispose()
    {
        // Repeated calls do nothing after the first, so dispose() may be called more than once.
        if (isDisposed == false)
        {
            if (onPropertyChangedEvent != null)
            {
                // An event shared with another owner may already be disposed; it is disposed only
                // once.
                if (onPropertyChangedEvent.isDisposed() == false)
                {
                    onPropertyChangedEvent.dispose();
                }
            }
            // Clearing the reference makes later sets and getters see null rather than a disposed
            // event.
            onPropertyChangedEvent = null;

            if (onPropertyValidationErrorEvent != null)
            {
                if (onPropertyValidationErrorEvent.isDisposed() == false)
                {
                    onPropertyValidationErrorEvent.dispose();
                }
            }
            onPropertyValidationErrorEvent = null;

            // Unlike the other property classes, this dispose() is not synchronized, so two
            // threads may both enter the body.
            isDisposed = true;
        }
    }
}
