/*
 * Stand-in for the debug server's IStateStorageBuffer (the native server is not shipped).
 */
package com.ti.debug.engine;

public interface IStateStorageBuffer {
	int getNumberOfEntries();
	int getValue(int entry, int field);
	boolean isInstructionFetch(int index);
	boolean isTimeToReset();
}
