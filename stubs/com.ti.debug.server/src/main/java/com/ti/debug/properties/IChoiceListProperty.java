/*
 * Stand-in for the debug server's IChoiceListProperty (the native server is not shipped).
 */
package com.ti.debug.properties;

public interface IChoiceListProperty extends IProperty {
	String getAllowedValue(int index);
	String getIden();
	String getName();
	int getNumAllowedValues();
}
