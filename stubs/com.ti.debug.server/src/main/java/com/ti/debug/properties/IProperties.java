/*
 * Stand-in for the debug server's IProperties (the native server is not shipped).
 */
package com.ti.debug.properties;

public interface IProperties {
	int getCount();
	IProperty getItem(int index);
	IProperty getProperty(int index);
}
