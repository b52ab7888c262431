/*
 * Stand-in for the debug server's IBreakpointLocationProperty (the native server is not shipped).
 */
package com.ti.debug.engine;

public interface IBreakpointLocationProperty {
	int[] getAllowedPages();
	IBreakpointLocation getValue();
	void setValue(IBreakpointLocation value);
}
