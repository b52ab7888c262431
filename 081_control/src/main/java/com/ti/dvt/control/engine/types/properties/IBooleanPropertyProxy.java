package com.ti.dvt.control.engine.types.properties;

/**
 * A property holding a boolean value.
 */
public interface IBooleanPropertyProxy extends IPropertyProxy
{
	boolean getValue();

	void setValue(boolean val);

	/**
	 * The value boxed; the property dialog writes through setValueObject.
	 */
	Boolean getValueObject();

	/** @throws IllegalArgumentException when the value does not fit the property */
	void setValueObject(Boolean val) throws IllegalArgumentException;
}
