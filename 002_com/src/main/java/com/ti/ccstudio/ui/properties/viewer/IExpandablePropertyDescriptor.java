/*
 * Lets a property descriptor be opened or closed as a tree node.
 */
package com.ti.ccstudio.ui.properties.viewer;

public interface IExpandablePropertyDescriptor {
	public void setExpanded(boolean expand);
}
