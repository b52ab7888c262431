/*
 * Stand-in for the debug server's IGelMenuItem (the native server is not shipped).
 */
package com.ti.debug.engine;

public interface IGelMenuItem {
	String getName();
	String getSubMenuName();
}
