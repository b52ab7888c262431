package com.ti.backplane.bind;

/**
 * Callback of an action: the status is null on success, the result is the action's answer.
 */
public interface IFinishedWithResult {
	void done(IStatus status, Object result);
}
