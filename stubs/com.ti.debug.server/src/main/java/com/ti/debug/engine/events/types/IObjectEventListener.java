/*
 * Stand-in for the debug server's IObjectEventListener (the native server is not shipped).
 */
package com.ti.debug.engine.events.types;

public interface IObjectEventListener<T> {
	void onEvent(T data);
}
