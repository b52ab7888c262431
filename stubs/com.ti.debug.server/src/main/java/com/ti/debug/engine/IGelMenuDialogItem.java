/*
 * Stand-in for the debug server's IGelMenuDialogItem (the native server is not shipped).
 */
package com.ti.debug.engine;

public interface IGelMenuDialogItem {
	String getLabel(int index);
	int getLabelCount();
}
