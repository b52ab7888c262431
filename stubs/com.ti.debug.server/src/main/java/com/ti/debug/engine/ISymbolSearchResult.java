/*
 * Stand-in for the debug server's ISymbolSearchResult (the native server is not shipped).
 */
package com.ti.debug.engine;

public interface ISymbolSearchResult {
	ISymbolInfo getGlobal();

	/** What a symbol search looks for. */
	enum Type {
		GLOBAL
	}
}
