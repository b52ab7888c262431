/*
 * Stand-in for the debug server's IBreakpointBooleanProperty (the native server is not shipped).
 */
package com.ti.debug.engine;

public interface IBreakpointBooleanProperty {
	boolean getValue();
	void setValue(boolean value);
}
