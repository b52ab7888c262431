/*
 * Stand-in for the debug server's ISimpleEventListener (the native server is not shipped).
 */
package com.ti.debug.engine.events.types;

public interface ISimpleEventListener {
	void onEvent();
}
