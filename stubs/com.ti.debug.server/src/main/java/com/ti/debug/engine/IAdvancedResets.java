/*
 * Stand-in for the debug server's IAdvancedResets (the native server is not shipped).
 */
package com.ti.debug.engine;

public interface IAdvancedResets {
	int getCount();
	IAdvancedReset getDefaultReset();
	IAdvancedReset item(int index);
}
