/*
 * Labels combo cells by mapping a PropertyContainer's Integer index to its item string, and passes
 * other elements to the Eclipse superclass.
 */
package com.ti.ccstudio.ui.properties.editors;

import com.ti.ccstudio.ui.properties.PropertyContainer;

public class ComboBoxLabelProvider extends org.eclipse.ui.views.properties.ComboBoxLabelProvider {

	public ComboBoxLabelProvider(String[] values) {
		super(values);
	}

	public String getText(Object element) {
		if (element instanceof PropertyContainer) {
			Object obj = ((PropertyContainer)element).getValue();
			if (obj instanceof Integer) {
				int index = ((Integer)obj).intValue();
				// Example: with values {"A", "B"}, index 1 shows "B", while 2 or -1 shows an empty
				// label.
				if (index >= 0 && index < getValues().length)
					return getValues()[index];
				else
					return "";
			} else {
				return obj.toString();
			}
		} else {
			return super.getText(element);
		}
	}
	
}
