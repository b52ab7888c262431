/*
 * Stand-in for the debug server's IStringEventListener (the native server is not shipped).
 */
package com.ti.debug.engine.events.types;

public interface IStringEventListener {
	void onEvent(String data);
}
