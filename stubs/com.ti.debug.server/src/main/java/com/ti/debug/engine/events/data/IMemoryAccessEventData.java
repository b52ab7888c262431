/*
 * Stand-in for the debug server's IMemoryAccessEventData (the native server is not shipped).
 */
package com.ti.debug.engine.events.data;

import com.ti.debug.engine.IDspMemory;

public interface IMemoryAccessEventData {
	IDspMemory getMemory();
	boolean wasRequestAborted();
}
