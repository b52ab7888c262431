/*
 * Stand-in for the debug server's IEventData (the native server is not shipped).
 */
package com.ti.debug.engine.events.data;

import com.ti.debug.engine.framework.IDisposable;

public interface IEventData<T> extends IDisposable {
	T getEventData();
}
