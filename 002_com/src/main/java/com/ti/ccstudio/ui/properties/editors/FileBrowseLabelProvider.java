/*
 * Labels file path cells with the element's toString.
 */
package com.ti.ccstudio.ui.properties.editors;

import org.eclipse.jface.viewers.LabelProvider;

public class FileBrowseLabelProvider extends LabelProvider {

	public String getText(Object element) {
		return element.toString();
	}
}
