/*
 * Stand-in for the debug server's IStringEventCallback (the native server is not shipped).
 */
package com.ti.debug.engine.events.types;

public interface IStringEventCallback {
	void onEvent(String data);
}
