/*
 * Stand-in for the debug server's IAdvancedReset (the native server is not shipped).
 */
package com.ti.debug.engine;

public interface IAdvancedReset {
	boolean allowed();
	String getName();
	void issueReset();
}
