/*
 * Stand-in for the debug server's IBooleanEventListener (the native server is not shipped).
 */
package com.ti.debug.engine.events.types;

public interface IBooleanEventListener {
	void onEvent(boolean data);
}
