/*
 * Stand-in for the debug server's IStringProperty (the native server is not shipped).
 */
package com.ti.debug.properties;

public interface IStringProperty extends IProperty {
	String getCurValue();
	String getIden();
	String getName();
	String getValue();
	void setCurValue(String value);
	void setValue(String value);
}
