package com.ti.dvt.control.engine.types.properties;

/**
 * A property of an activity as the property dialog edits it: its name, description, whether it
 * can be edited, its value and its sub-properties.
 */
public interface IPropertyProxy
{
	/**
	 * The property dialog enables an editor only when editable() is true and disabled() is false.
	 */
	boolean disabled();

	boolean editable();

	boolean equalTo(IPropertyProxy prop);

	String getDescription();

	String getName();

	IPropertyProxy getParentProperty();

	IPropertiesProxy getSubProperties();

	/** @return the object behind the proxy of the type given, or null */
	Object getAdapter(Class adapter);

	/** @return the value, or null for a property without one */
	Object getValueObject();
}
