/*
 * Stand-in for the debug server's IEnumType (the native server is not shipped).
 */
package com.ti.debug.engine;

public interface IEnumType {
	String getEnumName(int index);
	IValue getEnumValue(int index);
	int getNumValues();
}
