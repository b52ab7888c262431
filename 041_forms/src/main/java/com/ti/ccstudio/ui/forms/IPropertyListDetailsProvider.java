package com.ti.ccstudio.ui.forms;

import com.ti.ccstudio.ui.forms.parts.AbstractPropertyField;

import java.util.ArrayList;

/**
 * Interface definition for the PropertyListDetails providers.
 * 
 */
public interface IPropertyListDetailsProvider {

	/**
	 * Return the title for the element "object" in a TreeSection. This is the string in bold before
	 * the details part of the section.
	 * 
	 * @param object
	 *            the object to be handled by this provider.
	 * @return the title of the specified element.
	 */
	public String getTitle(Object object);

	/**
	 * Return the description for the element "object" in a TreeSection. This is the string in
	 * plain after the title of the details part of the section.
	 * 
	 * @param object
	 *            the object to be handled by this provider.
	 * @return the description of the specified element, may be null.
	 */
	public String getDescription(Object object);

	/**
	 * Generate the property list to be edited for this element. The list of properties must be
	 * stored in the list argument.
	 * 
	 * @param object
	 *            element being edited
	 * @param list
	 *            the list to be populated with all the properties for this element
	 */
	public void createFields(Object object, ArrayList<AbstractPropertyField> list);

}
