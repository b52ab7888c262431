/*
 * Contract for a named, user-editable setting that offers display text, an XML name with a string
 * value, a default-value check, and change and validation events whose raising implementations can
 * mute.
 */
package com.ti.ccstudio.debug.mptv.properties;

import com.ti.ccstudio.debug.memoryserver.interfaces.IDisposable;

public interface IUserConfigurableProperty extends IDisposable
{
	boolean isDefaultValue();
	boolean isEventNotificationDisabled();
	void setIsEventNotificationDisabled(boolean value);

	String getName();
	String getTooltip();
	String getDescription();

	String getXmlName();
	String getXmlValue();
	void setXmlValue(String value);

	PropertyChangedEvent getOnPropertyChangedEvent();
	PropertyValidationErrorEvent getOnPropertyValidationErrorEvent();
}
