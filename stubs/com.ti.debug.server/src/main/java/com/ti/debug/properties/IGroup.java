/*
 * Stand-in for the debug server's IGroup (the native server is not shipped).
 */
package com.ti.debug.properties;

public interface IGroup {
	IProperties getChildren();
	String getIden();
	String getName();
}
