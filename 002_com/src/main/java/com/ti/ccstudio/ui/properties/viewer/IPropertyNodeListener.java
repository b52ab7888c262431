/*
 * Receives notice when a descriptor's tree node is expanded or collapsed.
 */
package com.ti.ccstudio.ui.properties.viewer;

public interface IPropertyNodeListener {
	public void expanded(IPropertyDescriptor2 node);
	public void collapsed(IPropertyDescriptor2 node);
}
