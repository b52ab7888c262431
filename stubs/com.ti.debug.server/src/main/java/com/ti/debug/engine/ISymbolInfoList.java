/*
 * Stand-in for the debug server's ISymbolInfoList (the native server is not shipped).
 */
package com.ti.debug.engine;

public interface ISymbolInfoList {
}
