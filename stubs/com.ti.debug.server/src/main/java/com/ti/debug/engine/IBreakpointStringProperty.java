/*
 * Stand-in for the debug server's IBreakpointStringProperty (the native server is not shipped).
 */
package com.ti.debug.engine;

public interface IBreakpointStringProperty {
	String[] getAllowedValues();
	String getName();
	IBreakpointProperty getParentProperty();
	String getValue();
	void setValue(String value);
}
