/*
 * Labels text cells with the element's toString, and no image.
 */
package com.ti.ccstudio.ui.properties.editors;

import org.eclipse.jface.viewers.LabelProvider;

public class TextLabelProvider extends LabelProvider {

	public String getText(Object element) {
		return element.toString();
	}
}
