package com.ti.ccstudio.ui.forms.parts;

/**
 * A choice provider whose property has a default choice, offered while the property has no
 * value.
 */
public interface IDefaultChoicePropertyDataProvider extends IChoicePropertyDataProvider {

	/**
	 * @return the default value, or null when there is none
	 */
	String getDefaultChoiceValue(Object id);

	/**
	 * @return the label shown for the default value, or null
	 */
	String getDefaultChoiceLabel(Object id);
}
