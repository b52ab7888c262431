/*
 * Stand-in for the debug server's IFunctionInfo (the native server is not shipped).
 */
package com.ti.debug.engine;

import com.ti.debug.engine.framework.IDisposable;

public interface IFunctionInfo extends IDisposable {
	ISourceFileName getFileFullName();
	ISymbolInfo getLocalInfo(int index);
	ISymbolInfo getLocalInfo(int index, IDspValue frameAddress);
	IValue getLogicalStartAddress();
	String getName();
	int getNumCategories();
	int getNumLocals();
	int getNumLocals(IDspValue frameAddress);
	IValue getPhysicalEndAddress();
	IValue getPhysicalStartAddress();
	ISectionInfo getSection();
	String getSignature();
	ILineInfo getStaticLineInfo();
	String getSymbolFileName();
}
