package com.ti.ccstudio.debug.cacheview.properties;

import com.ti.ccstudio.debug.memoryserver.interfaces.IDisposable;

/**
 * This class defines a property that controls whether
 * invalid cache lines are shown in the Cache View display or not.
 */
public class CtrvProperty_ShowInvalidCacheLines implements IUserConfigurableProperty, IDisposable
{
	/**
	 * Both events are created here. They stay non-null until dispose().
	 */
	public CtrvProperty_ShowInvalidCacheLines()
	{
        onPropertyChangedEvent = new PropertyChangedEvent(this);
        onPropertyValidationErrorEvent = new PropertyValidationErrorEvent(this);
	}

	public boolean getValue()
	{
	   return  showInvalidCacheLines;
	}

	public void setValue(boolean value)
	{
       setValueAndNotifyClients(value);
	}

	// Defines the default value for this class
	private boolean defaultValue = false;

	// Defines whether or not to show invalid cache lines in the display
	private boolean showInvalidCacheLines  = false;

	@Override
	public boolean isDefaultValue()
	{
		// The default is false, so invalid cache lines are hidden until the property is set.
		if (defaultValue == showInvalidCacheLines)
		{
			return true;
		}
		else
		{
			return false;
		}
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

	//defines the "is event notification disabled" flag
	private boolean isEventNotificationDisabled = false;

	@Override
	public String getName()
	{
		return name;
	}

	//defines the property name
	private String name = "Show Invalid Cache Lines";

	@Override
	public String getTooltip()
	{
		return toolTip;
	}

	//defines the tooltip text
	private String toolTip = "Show Invalid Cache Lines";

	@Override
	public String getDescription()
	{
		return description;
	}

	//defines the description text
	private String description = "" +
	"Controls whether invalid cache lines are shown in the Cache View display or not.";

	@Override
	public String getXmlName()
	{
		return xmlName;
	}

	//defines this property name as used in the saved XML files
	private String xmlName = "ShowInvalidCacheLines";

	@Override
	public String getXmlValue()
	{
		return Boolean.toString(getValue());
	}

	//Defines a method to set the property value
	@Override
	public void setXmlValue(String value)
	{
		  // Boolean.parseBoolean() returns true only for "true", ignoring case. Any other string,
		  // or null, sets false and still raises a change event.
		  setValue(Boolean.parseBoolean(value));
	}

	/**
	 * This method sets the value for this property and notifies
	 * any clients of the change.
	 *
	 * @param newValue  specifies the new value for this property.
	 */
	private void setValueAndNotifyClients(boolean newValue)
	{
		// The value is stored and listeners are notified even when it has not changed.
		showInvalidCacheLines = newValue;

	   if (!isEventNotificationDisabled && onPropertyChangedEvent != null)
	   {
		  onPropertyChangedEvent.raise();
	   }
	}

	@Override
	public PropertyChangedEvent getOnPropertyChangedEvent()
	{
		return onPropertyChangedEvent;
	}
	//defines the property changed event
	private PropertyChangedEvent onPropertyChangedEvent = null;

	@Override
	public PropertyValidationErrorEvent getOnPropertyValidationErrorEvent()
	{
		return onPropertyValidationErrorEvent;
	}

	//defines the validation error event
	private PropertyValidationErrorEvent onPropertyValidationErrorEvent = null;

	@Override
	public void copyValues(IUserConfigurableProperty sourceProperty)
	{
        if (sourceProperty instanceof CtrvProperty_ShowInvalidCacheLines)
        {
           // The previous notification state is restored rather than forced back to enabled, so a
           // caller that had notification disabled keeps it disabled.
           final boolean origNotificationState = isEventNotificationDisabled;

           isEventNotificationDisabled = true;    // Disable property changed event notification
           setValue(((CtrvProperty_ShowInvalidCacheLines)sourceProperty).getValue());

           // Restore the property changed event notification to the initial state
        	isEventNotificationDisabled = origNotificationState;
        }
	}

	public void dispose()
	{
	   // The guard makes dispose() safe to call more than once. The event references are nulled so
	   // that later setValue() calls raise nothing.
	   if (!isDisposed)
       {
		   if ( (onPropertyChangedEvent != null) && (!onPropertyChangedEvent.isDisposed()) )
		   {
			   onPropertyChangedEvent.dispose();
		   }

		   onPropertyChangedEvent = null;

		   if ( (onPropertyValidationErrorEvent != null) && (!onPropertyValidationErrorEvent.isDisposed()) )
		   {
			   onPropertyValidationErrorEvent.dispose();
		   }

		   onPropertyValidationErrorEvent = null;

           isDisposed = true;
       }
	}

	//defines the "isDisposed" flag
    private volatile boolean isDisposed = false;

	public boolean isDisposed()
	{
		return isDisposed;
	}
}
