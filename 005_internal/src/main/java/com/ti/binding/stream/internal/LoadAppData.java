/*
 * Resolves a full path from the parameters and loads its contents as a string. The callback gets
 * the first status that occurred and null data when either step fails.
 */
package com.ti.binding.stream.internal;

import com.ti.backplane.bind.IFinishedWithResult;
import com.ti.backplane.bind.IStatus;

public class LoadAppData extends FileActionBase {
	public LoadAppData(StreamModel model) {
		super(model);
	}

	@Override
	public void run(Object parameters, IFinishedWithResult callback) {
		String data = null;
		IStatus[] status = new IStatus[1];

		String fullPath = getFullPath(parameters, status, true);
		if (status[0] == null)
			data = loadData(fullPath, status);

		callback.done(status[0], data);
	}
}
