/*
 * Stand-in for the debug server's ILocation (the native server is not shipped).
 */
package com.ti.debug.engine;

import com.ti.debug.engine.framework.IDisposable;

public interface ILocation extends IDisposable {
	IValue getAddress();
	String getAddressString();
	IRawMemoryRange getRawMemoryRange();
	boolean hasRawMemoryRange();
}
