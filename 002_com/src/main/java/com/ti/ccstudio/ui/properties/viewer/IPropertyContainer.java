/*
 * Holds a property value that can be read and replaced, and exposes a last value.
 */
package com.ti.ccstudio.ui.properties.viewer;

public interface IPropertyContainer {
	public Object getValue();
	public void setValue(Object value);
	public Object getLastValue();
}
