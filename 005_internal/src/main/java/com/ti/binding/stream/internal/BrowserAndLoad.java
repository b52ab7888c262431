/*
 * An action that asks the user for a file to open, reads it with loadData and returns the chosen
 * "localPath" and the contents as "data". The dialog and the read run on the SWT display thread.
 * The callback then runs on the backplane realm thread, so run returns before anything is loaded.
 * A cancel gives the "operation_cancelled_by_user" error with a null path and null data.
 */
package com.ti.binding.stream.internal;

import com.ti.backplane.bind.AbstractStatus;
import com.ti.backplane.bind.IFinishedWithResult;
import com.ti.backplane.bind.IStatus;

import java.util.HashMap;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;

public class BrowserAndLoad extends FileActionBase {

	public BrowserAndLoad(StreamModel model) {
		super(model);
	}

	@Override
	public void run(Object parameters, final IFinishedWithResult callback) {
		if (isLocalBlocked(callback))
			return;
		
		IStatus[] status     = new IStatus[1];
		final String   localPath = (String)getParameter(parameters, "localPath", String.class, status);

		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				FileDialog fd = new FileDialog (getActiveShell(), SWT.OPEN);
				// A null path from openFileDialog is treated as a cancel.
				String userPath = openFileDialog(fd, localPath);
				
				String data = null;
				IStatus status = null;

				if (userPath == null)
				{
					status = AbstractStatus.createErrorStatus("The user cancelled the operation.", "operation_cancelled_by_user");
				}
				else
				{
					IStatus[] status2 = new IStatus[1];
					// loadData reports failure through status2[0], and that status becomes the
					// callback status; null means success.
					data = loadData(userPath, status2);
					status = status2[0];
				}
	            
				final IStatus finalStatus = status;
				final String  finalData   = data;
				final String  finalPath   = userPath;

				// continue execution on the backplane's thread
				getModel().getBackplane().getRealm().asyncExec(new Runnable() {
					@Override
					public void run() {
						// Both keys are always present, so a cancel gives a map with two null
						// values.
						HashMap<String,String> ret = new HashMap<String,String>();
						ret.put("localPath", finalPath);
						ret.put("data", finalData);
						callback.done(finalStatus, ret);
					}
				});
			}
		});
	}
}
