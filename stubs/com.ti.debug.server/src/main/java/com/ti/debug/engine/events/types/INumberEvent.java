/*
 * Stand-in for the debug server's INumberEvent (the native server is not shipped).
 */
package com.ti.debug.engine.events.types;

public interface INumberEvent {
	void addListener(INumberEventCallback callback);

	void removeListener(INumberEventCallback callback);
}
