package com.ti.ccstudio.ui.forms.parts;

/**
 * Supplies and stores the value of an on/off property.
 */
public interface IBooleanPropertyDataProvider extends IPropertyDataProvider {

	/**
	 * Both methods take the id the provider chose for the property.
	 */
	boolean getFlag(Object id);

	void setFlag(Object id, boolean value);
}
