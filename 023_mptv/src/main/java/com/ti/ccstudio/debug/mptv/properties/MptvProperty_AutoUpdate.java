package com.ti.ccstudio.debug.mptv.properties;

import com.ti.ccstudio.debug.memoryserver.interfaces.IDisposable;

/**
 * Boolean property controlling whether the view refreshes automatically on target halt; it
 * defaults to true, as the view's Auto Update action starts checked.
 */
public class MptvProperty_AutoUpdate implements IUserConfigurableProperty, IDisposable 
{
	//
	// Constructor
	//
	public MptvProperty_AutoUpdate()
	{
		onPropertyChangedEvent = new PropertyChangedEvent(this);
		onPropertyValidationErrorEvent = new PropertyValidationErrorEvent(this);
	}

	//
	// getValue()
	//
	public boolean getValue()
	{
		// Returns the stored value directly, without validation.
		return isAutoUpdate;
	}
	//
	// setValue()
	//
	public void setValue(boolean value)
	{
		setValueAndNotifyClients(value);
	}
	private boolean defaultValue = true;
	private boolean isAutoUpdate = true;


	@Override
	public boolean isDefaultValue()
	{
		// Assume failure.
		boolean result = false;
		// True while the current value equals the default (true).
		if (defaultValue == isAutoUpdate) result = true;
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
	private boolean isEventNotificationDisabled = false;



	//
	// IUserConfigurableProperty:getName()
	//
	@Override
	public String getName()
	{
		return name;
	}
	private String name = "Auto Update";

	//
	// IUserConfigurableProperty:getTooltip()
	//
	@Override
	public String getTooltip()
	{
		return toolTip;
	}
	private String toolTip = "Configure view to be updated upon target halt automatically";

	//
	// getDescription()
	//
	@Override
	public String getDescription()
	{
		return description;
	}
	private String description = "Controls whether the view is automatically updated when a target device halts,or requires a manual refresh.";

	//
	// IUserConfigurableProperty:getXmlName()
	//
	@Override
	public String getXmlName()
	{
		return xmlName;
	}
	private String xmlName = "AutoUpdate";


	//
	// IUserConfigurableProperty:getXmlValue()
	//
	@Override
	public String getXmlValue()
	{
		return Boolean.toString(getValue());
	}

	//
	// IUserConfigurableProperty:setXmlValue()
	//
	@Override
	public void setXmlValue(String value)
	{
		// parseBoolean yields false for null or any text other than "true" ignoring case, so bad
		// XML switches auto update off.
		setValue(Boolean.parseBoolean(value));
	}

	//
	// setValueAndNotifyClients()
	//
	private void setValueAndNotifyClients(boolean newValue)
	{
		// The value is stored before notification, so listeners read the new value; a change event
		// is raised even when the value is unchanged.
		isAutoUpdate = newValue;

		// Notify any listeners...
		if( isEventNotificationDisabled == false )
		{
			// Null guard...
			if(onPropertyChangedEvent != null)
			{
				onPropertyChangedEvent.raise();
			}
		}
	}

	//
	// getOnPropertyChangedEvent()
	//
	@Override
	public PropertyChangedEvent
	getOnPropertyChangedEvent()
	{
		return onPropertyChangedEvent;
	}
	private PropertyChangedEvent onPropertyChangedEvent = null;

	//
	// getOnPropertyValidationErrorEvent()
	//
	@Override
	public PropertyValidationErrorEvent getOnPropertyValidationErrorEvent()
	{
		return onPropertyValidationErrorEvent;
	}
	private PropertyValidationErrorEvent onPropertyValidationErrorEvent = null;

	//
	// Implement the IDisposable Interface.
	//
	@Override
	public boolean isDisposed()
	{
		return isDisposed;
	}
	private volatile boolean isDisposed = false;

	@Override
	public synchronized void dispose()
	{
		// Repeated calls do nothing after the first, and synchronized keeps concurrent calls from
		// disposing the events twice.
		if (isDisposed == false)
		{
			if( onPropertyChangedEvent != null )
			{
				// Is this event is still active...
				if( onPropertyChangedEvent.isDisposed() == false )
				{
					onPropertyChangedEvent.dispose();
				}
			}
			// This event is DISPOSED...
			onPropertyChangedEvent = null;

			if( onPropertyValidationErrorEvent != null )
			{
				// Is this event is still active...
				if( onPropertyValidationErrorEvent.isDisposed() == false )
				{
					onPropertyValidationErrorEvent.dispose();
				}
			}
			// This event is DISPOSED...
			onPropertyValidationErrorEvent = null;

			// We've been disposed...
			isDisposed = true;
		}
	}
}
