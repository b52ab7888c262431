package com.ti.ccstudio.core.properties;

import java.util.ArrayList;
import java.util.List;

/**
 * A named property with a value, a description and child properties, shown and edited in the
 * property viewers of the IDE.
 */
public class Property {

	private final String fParentName;
	private final String fName;
	/**
	 * The only mutable field; setValue takes any object, and subclasses do not check its type.
	 */
	private Object fValue;
	private final String fDescription;
	private final boolean fEditable;
	private final boolean fDisabled;
	/**
	 * Children can only be added; getChildren returns a new array, so changing that array leaves
	 * the property as it is.
	 */
	private final List<Property> fChildren = new ArrayList<Property>();

	/**
	 * @param parentName name of the parent property, or <code>null</code>
	 * @param name the property name
	 * @param value the current value
	 * @param description text shown for the property
	 * @param editable whether the user may change the value
	 * @param disabled whether the property is shown as disabled
	 */
	public Property(String parentName, String name, Object value, String description, boolean editable, boolean disabled) {
		fParentName = parentName;
		fName = name;
		fValue = value;
		fDescription = description;
		fEditable = editable;
		fDisabled = disabled;
	}

	public String getParentName() {
		return fParentName;
	}

	public String getName() {
		return fName;
	}

	public Object getValue() {
		return fValue;
	}

	public void setValue(Object value) {
		fValue = value;
	}

	public String getDescription() {
		return fDescription;
	}

	public boolean getEditable() {
		return fEditable;
	}

	public boolean getDisabled() {
		return fDisabled;
	}

	public void addChild(Property child) {
		fChildren.add(child);
	}

	public Property[] getChildren() {
		return fChildren.toArray(new Property[fChildren.size()]);
	}
}
