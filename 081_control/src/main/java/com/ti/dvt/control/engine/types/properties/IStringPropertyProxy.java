package com.ti.dvt.control.engine.types.properties;

/**
 * A property holding a String value.
 */
public interface IStringPropertyProxy extends IPropertyProxy
{
	String getValue();

	void setValue(String val);

	/**
	 * When getAllowedValues is not null, the property dialog offers only those values in a
	 * read-only list.
	 */
	String getValueObject();

	/** @throws IllegalArgumentException when the value does not fit the property */
	void setValueObject(String val) throws IllegalArgumentException;

	/** @return the values allowed, or null for any */
	String[] getAllowedValues();
}
