package com.ti.ccstudio.core.properties;

/**
 * A numeric property, shown in decimal or hexadecimal.
 */
public class LongProperty extends Property {

	/**
	 * How the value is displayed.
	 */
	public enum DisplayFormat {
		DEC, HEX
	}

	private final DisplayFormat fDisplayFormat;
	private final Long[] fValidValues;

	public LongProperty(String parentName, String name, DisplayFormat displayFormat, long value, Long[] validValues,
			String description, boolean editable, boolean disabled) {
		// The value is boxed, so getValue returns a Long.
		super(parentName, name, Long.valueOf(value), description, editable, disabled);
		fDisplayFormat = displayFormat;
		// null becomes an empty array, which getValidValues reports as any number allowed. A given
		// array is kept, not copied.
		fValidValues = validValues != null ? validValues : new Long[0];
	}

	public DisplayFormat getDisplayFormat() {
		return fDisplayFormat;
	}

	/**
	 * @return the values the property may take; empty for any number
	 */
	public Long[] getValidValues() {
		return fValidValues;
	}
}
