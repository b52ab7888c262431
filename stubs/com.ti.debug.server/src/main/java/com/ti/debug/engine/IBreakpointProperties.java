/*
 * Stand-in for the debug server's IBreakpointProperties (the native server is not shipped).
 */
package com.ti.debug.engine;

public interface IBreakpointProperties {
	int getCount();
	IBreakpointProperty getItem(int index);
}
