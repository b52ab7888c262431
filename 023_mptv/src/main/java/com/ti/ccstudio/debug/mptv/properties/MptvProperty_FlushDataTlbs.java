/*
 * Exposes the MMU's data-TLB flush as a boolean user property, so generic property code such as
 * XML loading can trigger it. Every setValue or setXmlValue call invokes the handler's
 * flushDataTlbs, whatever the value, and then raises the changed event unless notification is
 * muted. The value read back is fixed at true. The handler held in the public mmuHdlr field must
 * be non-null before any set.
 */
package com.ti.ccstudio.debug.mptv.properties;

import com.ti.ccstudio.debug.memoryserver.interfaces.IDisposable;
import com.ti.ccstudio.debug.mptv.model.MptvMmuHdlr;

public class MptvProperty_FlushDataTlbs implements IUserConfigurableProperty, IDisposable
{
	//
	// Constructor
	//
	public MptvProperty_FlushDataTlbs(MptvMmuHdlr mmuHdlr)
	{
		this.mmuHdlr = mmuHdlr;
		onPropertyChangedEvent = new PropertyChangedEvent(this);
		onPropertyValidationErrorEvent = new PropertyValidationErrorEvent(this);
	}
	public MptvMmuHdlr mmuHdlr = null;

	//
	// getValue()
	//
	public boolean getValue()
	{
		// The property keeps no state, so this is a fixed true, and getXmlValue always returns
		// "true".
		return true;
	}
	//
	// setValue()
	//
	public void setValue(boolean value)
	{
		setValueAndNotifyClients(value);
	}


	@Override
	public boolean isDefaultValue()
	{
		// The value cannot change, so this always reports the default.
		return true;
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
	private String name = "Flush Data TLBs";

	//
	// IUserConfigurableProperty:getTooltip()
	//
	@Override
	public String getTooltip()
	{
		return toolTip;
	}
	private String toolTip = "Flush the MMUs cached Data Translation Lookaside Buffers";

	//
	// getDescription()
	//
	@Override
	public String getDescription()
	{
		return description;
	}
	private String description = "Flush the MMUs cached Data Translation Lookaside Buffers";

	//
	// IUserConfigurableProperty:getXmlName()
	//
	@Override
	public String getXmlName()
	{
		return xmlName;
	}
	private String xmlName = "FlushDataTlbs";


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
		// parseBoolean yields false for null or any text except a case-insensitive "true". The
		// result is discarded by setValueAndNotifyClients, so "false" still triggers a flush.
		setValue(Boolean.parseBoolean(value));
	}

	//
	// setValueAndNotifyClients() - Any set request flushes the data TLBs.
	//
	private void setValueAndNotifyClients(boolean newValue)
	{
		// The flush precedes the notification check, so muting events still lets each set request
		// flush the data TLBs.
		mmuHdlr.flushDataTlbs();

		// Notify any listeners...
		if( isEventNotificationDisabled == false )
		{
			// Null guard...
			if(onPropertyChangedEvent != null)
			{
				// Once dispose has set this event to null, the guard above prevents a raise, while
				// flushing continues to work.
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
		// The flag makes a second dispose call do nothing. Each event is disposed only if it
		// reports itself still active, then its reference is cleared.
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
