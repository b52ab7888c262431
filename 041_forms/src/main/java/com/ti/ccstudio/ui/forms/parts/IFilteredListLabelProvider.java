package com.ti.ccstudio.ui.forms.parts;

import org.eclipse.jface.viewers.ILabelProvider;

/**
 * Labels the elements of a filtered list, with a description of the selected one.
 */
public interface IFilteredListLabelProvider extends ILabelProvider {

	/**
	 * @return the element's description
	 */
	String getDescription(Object element);
}
