package com.ti.ccstudio.ui.forms.parts;

/**
 * Supplies the value of a property chosen from a list of choices.
 */
public interface IChoicePropertyDataProvider extends IStringPropertyDataProvider {

	/**
	 * @return the values the property can take
	 */
	String[] getChoices(Object id);
}
