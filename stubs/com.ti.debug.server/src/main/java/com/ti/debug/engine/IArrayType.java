/*
 * Stand-in for the debug server's IArrayType (the native server is not shipped).
 */
package com.ti.debug.engine;

public interface IArrayType {
	int getNumElements();
}
