/*
 * Stand-in for the debug server's IBooleanProperty (the native server is not shipped).
 */
package com.ti.debug.genericproperties;

public interface IBooleanProperty extends IProperty {
	boolean getCurValue();
	boolean getDisableStatus();
	String getIden();
	String getName();
	boolean getValue();
	void setCurValue(boolean value);
	void setValue(boolean value);
}
