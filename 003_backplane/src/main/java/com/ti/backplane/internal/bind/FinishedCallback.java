package com.ti.backplane.internal.bind;

import com.ti.backplane.bind.IFinished;
import com.ti.backplane.bind.IStatus;

/**
 * Callback for callers that do not wait for the result; an error status is printed.
 */
public class FinishedCallback implements IFinished {
	@Override
	public void done(IStatus status) {
		// A null status counts as success, so nothing is printed.
		if (status != null)
			System.err.println(status);
	}
}
