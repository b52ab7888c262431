/*
 * Stand-in for the debug server's IProperty (the native server is not shipped).
 */
package com.ti.debug.properties;

public interface IProperty {
	boolean getDisableStatus();
	String getName();
	boolean getNoDefault();
	IProperty getParent();
	boolean getReadOnly();
}
