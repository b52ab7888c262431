/*
 * Stand-in for the debug server's IDspMemory (the native server is not shipped).
 */
package com.ti.debug.engine;

public interface IDspMemory {
	int getDspValue(IDspValue value, int index);
	String getErrorString(int index, boolean verbose);
	int getLength();
	long getMemByAddr(IDspValue address);
	int[] getValues(IDspValue type, int index, long[][] values);
	boolean isDisposed();
	void setDspValue(IDspValue value, int index);
}
