/*
 * Stand-in for the debug server's IGlobalBreakpoints (the native server is not shipped).
 */
package com.ti.debug.engine;

public interface IGlobalBreakpoints {
	boolean canModifyGlobalBreakpoints();
	void enable(boolean enable);
	boolean isEnabled();
}
