/*
 * Stand-in for the debug server's INamedObject (the native server is not shipped).
 */
package com.ti.debug.engine;

public interface INamedObject {
	String getAlias();
	String getDescription();
}
