/*
 * Stand-in for the debug server's IBreakpointFileProperty (the native server is not shipped).
 */
package com.ti.debug.engine;

public interface IBreakpointFileProperty {
	String getValue();
	String[] getWildcards();
	void setValue(String value);
}
