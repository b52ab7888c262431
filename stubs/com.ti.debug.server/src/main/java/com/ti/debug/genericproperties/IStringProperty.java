/*
 * Stand-in for the debug server's IStringProperty (the native server is not shipped).
 */
package com.ti.debug.genericproperties;

public interface IStringProperty extends IProperty {
	String[] getAllowedValues();
	String getValue();
	void setValue(String value);
}
