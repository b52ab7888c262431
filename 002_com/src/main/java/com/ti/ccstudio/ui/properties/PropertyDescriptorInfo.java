/*
 * Pairs an Eclipse property descriptor with its current value and caches the descriptor's id when
 * constructed. PropertyContainer reads and writes these package-visible fields directly when it
 * looks values up by id.
 */
package com.ti.ccstudio.ui.properties;

import org.eclipse.ui.views.properties.PropertyDescriptor;

public class PropertyDescriptorInfo {
	PropertyDescriptor fDescriptor;
	Object fValue;
	Object fID;
	
	public PropertyDescriptorInfo(PropertyDescriptor descriptor, Object defaultValue) {
		this.fID = descriptor.getId();
		this.fDescriptor = descriptor;
		this.fValue = defaultValue;
	}
	
	public PropertyDescriptor getDescriptor() {
		return fDescriptor;
	}
	
	public Object getValue() {
		return fValue;
	}
	
	public Object getID() {
		return fID;
	}

}
