/*
 * Stand-in for the debug server's IBreakpointHitData (the native server is not shipped).
 */
package com.ti.debug.engine.events.data;

import com.ti.debug.engine.IBreakpoint;

public interface IBreakpointHitData {
	boolean getActionTriggered();
	IBreakpoint getTriggeredBreakpoint();
}
