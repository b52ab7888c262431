/*
 * Stand-in for the debug server's IBooleanEventCallback (the native server is not shipped).
 */
package com.ti.debug.engine.events.types;

public interface IBooleanEventCallback {
	void onEvent(boolean data);
}
