/*
 * Stand-in for the debug server's INumericProperty (the native server is not shipped).
 */
package com.ti.debug.properties;

public interface INumericProperty extends IProperty {
	int getCurValue();
	boolean getHasRange();
	String getIden();
	int getLowerRange();
	String getName();
	int getUpperRange();
	void setCurValue(int value);
}
