package com.ti.dvt.control.engine.types.properties;

/**
 * A property holding a long value.
 */
public interface ILongPropertyProxy extends IPropertyProxy
{
	long getValue();

	void setValue(long val);

	/**
	 * The property dialog writes through setValueObject, with the entered text parsed by
	 * Long.decode.
	 */
	Long getValueObject();

	/** @throws IllegalArgumentException when the value does not fit the property */
	void setValueObject(Long val) throws IllegalArgumentException;

	/** @return the values allowed, or null for any */
	long[] getAllowedValues();

	/** @return the ranges (minimum, maximum) allowed, or null for any */
	java.util.ArrayList<com.ti.dvt.control.engine.types.properties.util.Pair<Long, Long>> getAllowedRange();
}
