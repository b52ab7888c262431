package com.ti.ccstudio.ui.forms.parts;

/**
 * Supplies the text of an information field.
 */
public interface IInfoFieldDataProvider extends IPropertyDataProvider {

	/**
	 * The text shown by an information field for the given id.
	 */
	String getInfoText(Object id);
}
