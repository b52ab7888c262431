/*
 * Stand-in for the debug server's IDisAsmAlignResult (the native server is not shipped).
 */
package com.ti.debug.engine;

public interface IDisAsmAlignResult {
	long getAlignedAddress();
	int getResultCode();
}
