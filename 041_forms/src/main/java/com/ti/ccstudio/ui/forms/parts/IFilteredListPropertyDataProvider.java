package com.ti.ccstudio.ui.forms.parts;

/**
 * Supplies the value of a property chosen from a (long) list of elements; the value is the
 * label of the chosen element.
 */
public interface IFilteredListPropertyDataProvider extends IStringPropertyDataProvider {

	/**
	 * @return the elements to choose from
	 */
	Object[] getListElements(Object id);
}
