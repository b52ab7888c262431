/*
 * Lets a property descriptor report whether its cell may be edited.
 */
package com.ti.ccstudio.ui.properties.viewer;

public interface IEditablePropertyDescriptor {
	public boolean isEditable();
}
