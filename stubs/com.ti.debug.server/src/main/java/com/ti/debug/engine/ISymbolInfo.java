/*
 * Stand-in for the debug server's ISymbolInfo (the native server is not shipped).
 */
package com.ti.debug.engine;

import com.ti.debug.engine.framework.IDisposable;

public interface ISymbolInfo extends IDisposable {
	String getFileName();
	ILValue getLValue();
	String getName();
	ISectionInfo getSection();
}
