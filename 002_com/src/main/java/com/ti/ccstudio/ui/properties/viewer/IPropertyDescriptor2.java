/*
 * Extends the Eclipse property descriptor with expansion state, a text color code and a property
 * change listener.
 */
package com.ti.ccstudio.ui.properties.viewer;

import com.ti.ccstudio.ui.properties.descriptors.IPropertyListener;

import org.eclipse.ui.views.properties.IPropertyDescriptor;

public interface IPropertyDescriptor2 extends IPropertyDescriptor {
	public boolean isExpanded();
	public int getTextColor();
	public void setPropertyChangeListener(IPropertyListener listener);
}
