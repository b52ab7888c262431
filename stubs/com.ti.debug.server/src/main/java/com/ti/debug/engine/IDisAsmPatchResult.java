/*
 * Stand-in for the debug server's IDisAsmPatchResult (the native server is not shipped).
 */
package com.ti.debug.engine;

public interface IDisAsmPatchResult {
	String getErrorMessage();
}
