/*
 * Stand-in for the debug server's IProperty (the native server is not shipped).
 */
package com.ti.debug.genericproperties;

public interface IProperty {
	boolean disabled();
	boolean editable();
	boolean equalTo(IProperty property);
	String getDescription();
	String getName();
	IProperty getParentProperty();
	IProperties getSubProperties();
}
