/*
 * An action that writes the string parameter "data" to a file the user chooses in a save dialog.
 * Unlike the other browse actions, it fails at once on the calling thread if reading "data" sets a
 * status. The dialog and the write run on the SWT display thread. The callback then runs on the
 * backplane realm thread with the chosen "localPath", or with a cancel status and a null path.
 */
package com.ti.binding.stream.internal;

import com.ti.backplane.bind.AbstractStatus;
import com.ti.backplane.bind.IFinishedWithResult;
import com.ti.backplane.bind.IStatus;

import java.util.HashMap;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;

public class BrowserAndSave extends FileActionBase {

	public BrowserAndSave(StreamModel model) {
		super(model);
	}

	@Override
	public void run(Object parameters, final IFinishedWithResult callback) {
		if (isLocalBlocked(callback))
			return;
		
		IStatus[] status     = new IStatus[1];
		
		final String data = (String)getParameter(parameters, "data", String.class, status);
		// Any status from reading data ends the call here and completes the callback
		// synchronously, with null in place of a result map.
		if (status[0] != null) {
			callback.done(status[0], null);
			return;
		}

		final String localPath = (String)getParameter(parameters, "localPath", String.class, status);

		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				FileDialog fd = new FileDialog (getActiveShell(), SWT.SAVE);
				// Makes the dialog ask the user to confirm when the chosen file already exists.
				fd.setOverwrite(true);
				String userPath = openFileDialog(fd, localPath);
 
		        IStatus status = null;
				if (userPath == null)
				{
					status = AbstractStatus.createErrorStatus("The user cancelled the operation.", "operation_cancelled_by_user");
				}
				else
				{
					IStatus[] status2 = new IStatus[1];
					// A failure inside saveData comes back through status2[0] and becomes the
					// callback status.
					saveData(data, userPath, false, false, false, status2);
					status = status2[0];
				}

				final IStatus finalStatus = status;
				final String  finalPath = userPath;

				// continue execution on the backplane's thread
				getModel().getBackplane().getRealm().asyncExec(new Runnable() {
					@Override
					public void run() {
						HashMap<String,String> ret = new HashMap<String,String>();
						ret.put("localPath", finalPath);					
						callback.done(finalStatus, ret);
					}
				});
			}
		});
	}
}
