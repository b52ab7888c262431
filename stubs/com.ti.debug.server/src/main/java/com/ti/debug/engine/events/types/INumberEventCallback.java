/*
 * Stand-in for the debug server's INumberEventCallback (the native server is not shipped).
 */
package com.ti.debug.engine.events.types;

public interface INumberEventCallback {
	void onEvent(long data);
}
