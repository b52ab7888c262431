/*
 * Stand-in for the debug server's IFileLoadedEventData (the native server is not shipped).
 */
package com.ti.debug.engine.events.data;

public interface IFileLoadedEventData {
	int getErrorCode();
}
