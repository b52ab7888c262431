/*
 * Stand-in for the debug server's IGelMenu (the native server is not shipped).
 */
package com.ti.debug.engine;

public interface IGelMenu {
	int getCount();
	IGelMenuItem getItem(int index);
}
