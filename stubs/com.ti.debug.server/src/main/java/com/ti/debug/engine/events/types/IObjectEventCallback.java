/*
 * Stand-in for the debug server's IObjectEventCallback (the native server is not shipped).
 */
package com.ti.debug.engine.events.types;

public interface IObjectEventCallback {
	void onEvent(Object data);
}
