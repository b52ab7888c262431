package com.ti.ccstudio.core.properties;

/**
 * A text property; when it has valid values the value is one of them.
 */
public class StringProperty extends Property {

	private final String[] fValidValues;

	public StringProperty(String parentName, String name, String value, String[] validValues, String description,
			boolean editable, boolean disabled) {
		super(parentName, name, value, description, editable, disabled);
		// null becomes an empty array, which getValidValues reports as free text. A given array is
		// kept, not copied.
		fValidValues = validValues != null ? validValues : new String[0];
	}

	/**
	 * @return the values the property may take; empty for free text
	 */
	public String[] getValidValues() {
		return fValidValues;
	}
}
