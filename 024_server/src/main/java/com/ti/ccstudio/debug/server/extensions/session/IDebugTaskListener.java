/*
 * Callback interface notified, by task id, when a debug task starts and when it terminates.
 */
package com.ti.ccstudio.debug.server.extensions.session;

public interface IDebugTaskListener
{
	void debugTaskStarted(final String taskId);
	void debugTaskTerminated(final String taskId);
}
