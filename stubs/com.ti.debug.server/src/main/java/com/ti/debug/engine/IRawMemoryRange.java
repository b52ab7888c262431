/*
 * Stand-in for the debug server's IRawMemoryRange (the native server is not shipped).
 */
package com.ti.debug.engine;

import com.ti.debug.engine.framework.IDisposable;

public interface IRawMemoryRange extends IDisposable {
	int getAddress();
	int getAddressSize();
	int getPage();
}
