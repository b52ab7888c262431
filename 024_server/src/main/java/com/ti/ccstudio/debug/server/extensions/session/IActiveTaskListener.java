/*
 * Callback interface that receives the ids of the newly active task and of the task that was
 * active before.
 */
package com.ti.ccstudio.debug.server.extensions.session;

public interface IActiveTaskListener
{
	void taskActivated(final String newTaskId, final String oldTaskId);
}
