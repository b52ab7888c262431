/*
 * Stand-in for the debug server's IFileInfo (the native server is not shipped).
 */
package com.ti.debug.engine;

public interface IFileInfo {
	ISourceFileName getFileFullName();
	IFunctionInfo getFunctionInfo(int index);
	int getNumFunctions();
	ILineInfo getStaticLineInfo();
}
