/*
 * Stand-in for the debug server's ILineInfo (the native server is not shipped).
 */
package com.ti.debug.engine;

public interface ILineInfo {
	long getBeginAddress(int index);
	ISourceFileName getFileFullName(int index);
	int getLineNum(int index);
	boolean lookupAddressByLine(int line, String file, int[] entry);
	boolean lookupAddressByLine(int line, int[] entry);
	boolean lookupLineByAddress(long address, int[] entry);
}
