/*
 * Stand-in for the debug server's IStringEvent (the native server is not shipped).
 */
package com.ti.debug.engine.events.types;

public interface IStringEvent {
	void addIStringEventListener(IStringEventListener listener);

	void removeIStringEventListener(IStringEventListener listener);

	void addListener(IStringEventCallback callback);

	void removeListener(IStringEventCallback callback);
}
