/*
 * Stand-in for the debug server's ICancelable (the native server is not shipped).
 */
package com.ti.debug.engine;

public interface ICancelable {
	void cancel();
}
