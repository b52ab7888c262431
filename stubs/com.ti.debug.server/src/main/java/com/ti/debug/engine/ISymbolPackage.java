/*
 * Stand-in for the debug server's ISymbolPackage (the native server is not shipped).
 */
package com.ti.debug.engine;

import com.ti.debug.engine.framework.IDisposable;
import java.util.ArrayList;
import java.util.List;

public interface ISymbolPackage extends IDisposable {
	IFileInfo getFileInfo(int index);
	IFunctionInfo getFunctionInfo(int index);
	ISymbolInfo getGlobalInfo(int index);
	ISymbolInfo getLabelInfo(int index);
	int getNumFiles();
	int getNumFunctions();
	int getNumGlobals();
	int getNumLabels();
	int getNumSections();
	int getNumSymbolFiles();
	int getNumTypeDefs();
	ISectionInfo getSectionInfo(int index);
	String getSymbolFileName(int index);
	ISymbolPackage getSymbolFileSymbolPackage(int index);
	IType getTypeDef(int index);
	IFileInfo lookupFileName(String fileName);
	IFunctionInfo lookupFunctionAddress(int index);
	ISymbolInfo lookupGlobalName(String name);
	ILValue lookupLValue(String name);
	ISymbolInfo lookupLabelName(String name);
	ISymbolInfo lookupSymbol(int address, int page, boolean exact);
	ISymbolInfoList lookupSymbols(int startAddress, int endAddress, int page);
	List<ISymbolSearchResult> search(String text, boolean matchCase, boolean wholeWord, boolean regularExpression, ArrayList<ISymbolSearchResult.Type> types);
}
