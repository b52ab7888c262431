/*
 * Stand-in for the debug server's ICallFrame (the native server is not shipped).
 */
package com.ti.debug.engine;

public interface ICallFrame {
	IFunctionInfo getFunctionInfo();
	IDspValue getPC();
}
