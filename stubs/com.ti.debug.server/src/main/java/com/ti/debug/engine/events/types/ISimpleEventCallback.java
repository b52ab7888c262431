/*
 * Stand-in for the debug server's ISimpleEventCallback (the native server is not shipped).
 */
package com.ti.debug.engine.events.types;

public interface ISimpleEventCallback {
	void onEvent();
}
