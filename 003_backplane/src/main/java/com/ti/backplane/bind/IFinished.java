package com.ti.backplane.bind;

/**
 * Callback of an asynchronous operation; status is null on success.
 */
public interface IFinished {
	void done(IStatus status);
}
