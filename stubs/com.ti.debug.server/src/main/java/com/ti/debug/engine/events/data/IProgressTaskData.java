/*
 * Stand-in for the debug server's IProgressTaskData (the native server is not shipped).
 */
package com.ti.debug.engine.events.data;

public interface IProgressTaskData {
	int getPercentDone();
	String getSubActivity();
}
