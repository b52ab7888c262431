/*
 * Stand-in for the debug server's IPointerType (the native server is not shipped).
 */
package com.ti.debug.engine;

public interface IPointerType {
	IType getReferentType();
}
