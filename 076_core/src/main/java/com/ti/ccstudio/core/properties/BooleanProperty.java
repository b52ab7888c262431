/*
 * Boxes the boolean with Boolean.valueOf so the base Property holds it as its Object value.
 */
package com.ti.ccstudio.core.properties;

/**
 * A true/false property.
 */
public class BooleanProperty extends Property {

	public BooleanProperty(String parentName, String name, boolean value, String description, boolean editable,
			boolean disabled) {
		super(parentName, name, Boolean.valueOf(value), description, editable, disabled);
	}
}
