/*
 * Stand-in for the debug server's IDisAsmLabelList (the native server is not shipped).
 */
package com.ti.debug.engine;

public interface IDisAsmLabelList {
	int getCount();
	String getText();
}
