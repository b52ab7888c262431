/*
 * Stand-in for the debug server's IBooleanEvent (the native server is not shipped).
 */
package com.ti.debug.engine.events.types;

public interface IBooleanEvent {
	void addIBooleanEventListener(IBooleanEventListener listener);

	void removeIBooleanEventListener(IBooleanEventListener listener);

	void addListener(IBooleanEventCallback callback);

	void removeListener(IBooleanEventCallback callback);
}
