/*
 * Stand-in for the debug server's ISimpleEvent (the native server is not shipped).
 */
package com.ti.debug.engine.events.types;

public interface ISimpleEvent {
	void addISimpleEventListener(ISimpleEventListener listener);

	void removeISimpleEventListener(ISimpleEventListener listener);

	void addListener(ISimpleEventCallback callback);

	void removeListener(ISimpleEventCallback callback);
}
