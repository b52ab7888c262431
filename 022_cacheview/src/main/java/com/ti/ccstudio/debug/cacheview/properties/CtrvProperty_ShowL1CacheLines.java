package com.ti.ccstudio.debug.cacheview.properties;

import com.ti.ccstudio.debug.memoryserver.interfaces.IDisposable;

/**
 * This class defines a property that controls whether to display
 * L1 cache lines in the Cache View display or not.
 */
public class CtrvProperty_ShowL1CacheLines implements IUserConfigurableProperty, IDisposable
{
	public CtrvProperty_ShowL1CacheLines()
	{
        onPropertyChangedEvent = new PropertyChangedEvent(this);
        onPropertyValidationErrorEvent = new PropertyValidationErrorEvent(this);
	}

    /**
     * This method is used to determine whether or not
     * the connected DSP supports the memory level.
     *
     * @return  a boolean indicating whether or not the connected DSP supports the memory level
     */
	public boolean isMemoryLevelSupported()
	{
		return isMemoryLevelSupported;
	}

    /**
     * This method is used to set the flag that indicates whether
     * or not the connected DSP supports the memory level.
     *
     * @param value  specifies whether the the connected DSP supports the memory level.
     */
	public void setIsMemoryLevelSupported(boolean value)
	{
		// This flag affects only isDefaultValue(). getValue() and setValue() ignore it.
		isMemoryLevelSupported = value;
	}

	//defines the flag that indicates whether the current DSP supports the memory level
	private boolean isMemoryLevelSupported = false;

	public boolean getValue()
	{
	   return  showL1CacheLines;
	}

	public void setValue(boolean value)
	{
       setValueAndNotifyClients(value);
	}

	// Defines the default value for this class
	private boolean defaultValue = true;

	// Defines whether or not to show L1 cache lines in the display
	private boolean showL1CacheLines  = true;

	@Override
	public boolean isDefaultValue()
	{
	   // When the DSP does not support L1, this property always reports itself as default,
	   // whatever showL1CacheLines holds. The stored value counts as non-default only on a
	   // supported DSP.
	   boolean result = true;

	   if (isMemoryLevelSupported)
	   {
          if (defaultValue == showL1CacheLines)
	      {
		    result = true;
	       }
          else
	       {
		     result = false;
	       }
		}

		return result;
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
	private String name = "Show L1 Cache Lines";

	@Override
	public String getTooltip()
	{
		return toolTip;
	}

	//defines the tooltip text
	private String toolTip = "Show L1 Cache Lines";

	@Override
	public String getDescription()
	{
		return description;
	}

	//defines the description text
	private String description = "" +
	"Controls whether L1 cache lines are shown in the Cache View display or not.";

	@Override
	public String getXmlName()
	{
		return xmlName;
	}

	//defines this property name as used in the saved XML files
	private String xmlName = "ShowL1CacheLines";

	@Override
	public String getXmlValue()
	{
		return Boolean.toString(getValue());
	}

	//Defines a method to set the property value
	@Override
	public void setXmlValue(String value)
	{
		  // Any string other than "true", ignoring case, hides L1 lines, including a missing or
		  // misspelled value. The default is true.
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
		// Every set raises a change event unless notification is disabled, even when the value is
		// the same.
		showL1CacheLines = newValue;

	   if (!isEventNotificationDisabled && onPropertyChangedEvent != null)
	   {
		  onPropertyChangedEvent.raise();
	   }
	}

	@Override
	public void copyValues(IUserConfigurableProperty sourceProperty)
	{
        if (sourceProperty instanceof CtrvProperty_ShowL1CacheLines)
        {
           // The copy runs with notification off and then restores the previous state, not simply
           // enabled. The memory-level support flag is not copied.
           final boolean origNotificationState = isEventNotificationDisabled;

           isEventNotificationDisabled = true;    // Disable property changed event notification
           setValue(((CtrvProperty_ShowL1CacheLines)sourceProperty).getValue());

           // Restore the property changed event notification to the initial state
        	isEventNotificationDisabled = origNotificationState;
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

	public boolean isDisposed()
	{
		return isDisposed;
	}

	//defines the "isDisposed" flag
    private volatile boolean isDisposed = false;

	public void dispose()
	{
	   // Repeated calls do nothing. After disposal both events are null and setValue() no longer
	   // notifies anyone.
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
}
