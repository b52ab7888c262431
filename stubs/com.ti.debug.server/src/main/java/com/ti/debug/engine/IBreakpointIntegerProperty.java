/*
 * Stand-in for the debug server's IBreakpointIntegerProperty (the native server is not shipped).
 */
package com.ti.debug.engine;

public interface IBreakpointIntegerProperty {
	long[] getAllowedValues();
	Object getDisplaySuggestion();
	long getValue();
	void setValue(long value);
}
