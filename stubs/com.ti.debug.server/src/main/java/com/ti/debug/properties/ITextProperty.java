/*
 * Stand-in for the debug server's ITextProperty (the native server is not shipped).
 */
package com.ti.debug.properties;

public interface ITextProperty extends IProperty {
	String getName();
}
