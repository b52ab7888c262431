/*
 * Draws a check or uncheck image for a Boolean cell, unwrapping a PropertyContainer first, and
 * shows the element's toString as text.
 */
package com.ti.ccstudio.ui.properties.editors;

import com.ti.ccstudio.ui.CCStudioUIImages;
import com.ti.ccstudio.ui.properties.PropertyContainer;

import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

public class CheckBoxLabelProvider extends LabelProvider {

	public Image getImage(Object element) {
		Object value = element;
		if (element instanceof PropertyContainer)
			value = ((PropertyContainer)element).getValue();
		// Values that are not Boolean, including null, get no image.
		if (value instanceof Boolean) {
			if (value.equals(true))
				return CCStudioUIImages.getImage("IMG_ENABLED_CHECK");
			else
				return CCStudioUIImages.getImage("IMG_ENABLED_UNCHECK");
		} else
			return null;
	}

	public String getText(Object element) {
		return element.toString();
	}
}
