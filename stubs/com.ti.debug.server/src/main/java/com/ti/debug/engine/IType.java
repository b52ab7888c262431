/*
 * Stand-in for the debug server's IType (the native server is not shipped).
 */
package com.ti.debug.engine;

public interface IType {
	IArrayType getArrayType();
	ICompoundType getCompoundType();
	IEnumType getEnumType();
	IType getFunctionType();
	IPointerType getPointerType();
	IReferenceType getReferenceType();
	String getString();
	String getTypeDefName();
	boolean isArray();
	boolean isCompound();
	boolean isEnum();
	boolean isFunction();
	boolean isPointer();
	boolean isReference();
}
