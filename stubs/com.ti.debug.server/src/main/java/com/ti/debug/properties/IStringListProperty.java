/*
 * Stand-in for the debug server's IStringListProperty (the native server is not shipped).
 */
package com.ti.debug.properties;

public interface IStringListProperty extends IProperty {
	String getAllowedValue(int index);
	String getIden();
	String getName();
	int getNumAllowedValues();
}
