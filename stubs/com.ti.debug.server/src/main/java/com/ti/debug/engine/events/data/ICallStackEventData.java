/*
 * Stand-in for the debug server's ICallStackEventData (the native server is not shipped).
 */
package com.ti.debug.engine.events.data;

import com.ti.debug.engine.ICallStack;

public interface ICallStackEventData {
	ICallStack getCallStack();
	String getErrorMessage();
}
