/*
 * Lists the entries of a local folder. It reads a "path" parameter, rejects an empty one and lists
 * the folder's direct children. Each child is reported as a map with isFile, name and canonical
 * fullPath, and the list goes under a "files" key in the result passed to the callback. Parameter
 * errors, invalid paths and exceptions are reported as an error status with a null result.
 */
package com.ti.binding.stream.internal;

import com.ti.backplane.bind.AbstractStatus;
import com.ti.backplane.bind.IFinishedWithResult;
import com.ti.backplane.bind.IStatus;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class ListFiles extends FileActionBase {
	public ListFiles(StreamModel model) {
		super(model);
	}

	@Override
	public void run(Object parameters, IFinishedWithResult callback) {
		if (isLocalBlocked(callback))
			return;

		IStatus status[] = new IStatus[1];
		IStatus retStatus = null;

		String path = (String) getParameter(parameters, "path", String.class, status);
		if (status[0] != null) {
			retStatus = status[0];
			callback.done(retStatus, null);
			return;
		}

		// A path of only whitespace, such as "   ", is rejected here as well as null.
		if (path == null || path.trim().length() == 0) {
			retStatus = AbstractStatus.createErrorStatus("The local path is invalid.", "invalid_local_path_name");
			callback.done(retStatus, null);
			return;
		}

		ArrayList<Object> files = new ArrayList<Object>();

		try {
			File folder = new File(path);
			File[] listOfFiles = folder.listFiles();
			// File.listFiles returns null when the path is not a readable directory; the length
			// access then throws, and the catch below turns that into a status.
			for (int i = 0; i < listOfFiles.length; i++) {
				HashMap<String, Object> obj = new HashMap<String, Object>();
				obj.put("isFile", new Boolean(listOfFiles[i].isFile()));
				obj.put("name", listOfFiles[i].getName());
				obj.put("fullPath", listOfFiles[i].getCanonicalPath());
				files.add(obj);
			}
		} catch (Exception e) {
			retStatus = toStatus(e);
			callback.done(retStatus, null);
			return;
		}

		HashMap<String, Object> ret = new HashMap<String, Object>();
		ret.put("files", files);
		callback.done(null, ret);
	}
}
