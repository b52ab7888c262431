package com.ti.ccstudio.ui.forms.parts;

/**
 * Supplies the label, tool tip and read-only state of the properties shown by property fields;
 * a property is named by an id the provider chooses.
 */
public interface IPropertyDataProvider {

	String getLabel(Object id);

	String getToolTip(Object id);

	/**
	 * FilteredListField disables its list when this returns true.
	 */
	boolean isReadOnly(Object id);
}
