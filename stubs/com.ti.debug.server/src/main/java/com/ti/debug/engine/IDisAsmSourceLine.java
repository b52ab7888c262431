/*
 * Stand-in for the debug server's IDisAsmSourceLine (the native server is not shipped).
 */
package com.ti.debug.engine;

public interface IDisAsmSourceLine {
	long getAddress();
	int getError();
	Object getErrorString();
	IDisAsmLabelList getLabelList();
	int getSourceFileIndex();
	int getSourceFileLineNumber();
	String getText();
}
