/*
 * Stand-in for the debug server's IBreakpointProperty (the native server is not shipped).
 */
package com.ti.debug.engine;

public interface IBreakpointProperty {
	boolean disabled();
	boolean editable();
	String getDescription();
	String getName();
	IBreakpointProperty getParentProperty();
	IBreakpointProperties getSubProperties();
}
