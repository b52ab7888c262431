package com.ti.ccstudio.ui.properties;

import com.ti.ccstudio.core.properties.Property;

/**
 * Interface for a class which can generate the contents of a viewer.
 * 
 */
public interface IPropertyViewerInputProvider {
	/**
	 * Gets the root property
	 * 
	 * @return the root property
	 */
	public Property getRoot();

	/**
	 * Sets the value of the property
	 */
	public void propertyChanged(Property property, Object value);

	/**
	 * Submits the property values.
	 * 
	 * @return the status information
	 */
	public String submit();

}
