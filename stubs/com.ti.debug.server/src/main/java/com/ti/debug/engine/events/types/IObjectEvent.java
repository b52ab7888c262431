/*
 * Stand-in for the debug server's IObjectEvent (the native server is not shipped).
 */
package com.ti.debug.engine.events.types;

public interface IObjectEvent<T> {
	void addIObjectEventListener(IObjectEventListener<? super T> listener);

	void removeIObjectEventListener(IObjectEventListener<? super T> listener);

	void addListener(IObjectEventCallback callback);

	void removeListener(IObjectEventCallback callback);
}
