/*
 * Stand-in for the debug server's IDisAsmResult (the native server is not shipped).
 */
package com.ti.debug.engine;

public interface IDisAsmResult {
	IDisAsmSourceLine getLine(int index);
	long getNextStartAddress();
	int getNumberOfLines();
	int getNumberOfSourceFiles();
	int getReturnCode();
	String getSourceFileName(int index);
}
