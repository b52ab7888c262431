/*
 * Stand-in for the debug server's INode (the native server is not shipped).
 */
package com.ti.debug.properties;

public interface INode {
	IProperties getChildren();
	String getIden();
	String getName();
}
