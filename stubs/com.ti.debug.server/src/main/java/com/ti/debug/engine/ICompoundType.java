/*
 * Stand-in for the debug server's ICompoundType (the native server is not shipped).
 */
package com.ti.debug.engine;

public interface ICompoundType {
	IType getBaseType(int index);
	String getMemberName(int index);
	int getNumBases();
	int getNumMembers();
}
