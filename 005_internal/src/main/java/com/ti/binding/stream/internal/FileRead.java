/*
 * Reads a server-side file as text: the "path" parameter is checked, mapped to a local path and
 * loaded, and the text or the error reaches the callback.
 */
package com.ti.binding.stream.internal;

import com.ti.backplane.bind.IFinishedWithResult;
import com.ti.backplane.bind.IStatus;

public class FileRead extends FileActionBase {

	public FileRead(StreamModel model) {
		super(model);
	}
	
	public void run(Object parameters, IFinishedWithResult callback) {
		IStatus[] status = new IStatus[1];
		String path = (String)getParameter( parameters, "path", String.class, status );
		
		String result = null;
		// With no path the callback gets whatever status the lookup set and a null result.
		if (path != null) {
			// On an invalid path the callback has already been completed, so returning is
			// required.
			if (isServerPathInvalid( path, callback )) return;
			String localPath = getModel().getBackplane().getLocalPath(path, 0);
			result = loadData(localPath, status);
		}
		callback.done( status[0], result );
	}
}
