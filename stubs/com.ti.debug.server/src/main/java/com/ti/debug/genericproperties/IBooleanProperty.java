/*
 * Stand-in for the debug server's IBooleanProperty (the native server is not shipped).
 */
package com.ti.debug.genericproperties;

public interface IBooleanProperty extends IProperty {
	boolean getValue();
	void setValue(boolean value);
}
