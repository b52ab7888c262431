package com.ti.ccstudio.ui.forms.parts;

/**
 * Supplies and stores the text value of a property.
 */
public interface IStringPropertyDataProvider extends IPropertyDataProvider {

	String getValue(Object id);

	/**
	 * FilteredListField passes the label of the selected element as the new value.
	 */
	void setValue(Object id, String newValue);

	/**
	 * @return the input, adjusted to a value the property accepts
	 */
	String validateInput(Object id, String input);
}
