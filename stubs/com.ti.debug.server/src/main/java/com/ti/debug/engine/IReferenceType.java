/*
 * Stand-in for the debug server's IReferenceType (the native server is not shipped).
 */
package com.ti.debug.engine;

public interface IReferenceType {
	IType getReferentType();
}
