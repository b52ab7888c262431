/*
 * Stand-in for the debug server's IBreakpointLocations (the native server is not shipped).
 */
package com.ti.debug.engine;

public interface IBreakpointLocations {
	int getCount();
	IBreakpointLocation getItem(int index);
}
