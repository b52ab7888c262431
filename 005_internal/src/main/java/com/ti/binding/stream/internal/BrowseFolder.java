/*
 * An action that lets the user pick a folder and returns it as "localPath". The optional path,
 * title and message parameters preset the dialog. The dialog runs on the SWT display thread, and
 * the result is passed to the backplane realm thread before the callback fires, so run returns at
 * once. Cancelling gives an error status coded "operation_cancelled_by_user" and a null path.
 */
package com.ti.binding.stream.internal;

import com.ti.backplane.bind.AbstractStatus;
import com.ti.backplane.bind.IFinishedWithResult;
import com.ti.backplane.bind.IStatus;

import java.util.HashMap;

import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Display;

public class BrowseFolder extends FileActionBase {

	public BrowseFolder(StreamModel model) {
		super(model);
	}

	@Override
	public void run(Object parameters, final IFinishedWithResult callback) {
		// Stops when isLocalBlocked returns true; the callback is handed to it and is not called
		// again here.
		if (isLocalBlocked(callback))
			return;
		
		IStatus[] status     = new IStatus[1];
		final String   initPath   = (String)getParameter(parameters, "path",    String.class, status);
		final String   title      = (String)getParameter(parameters, "title",   String.class, status);
		final String   message    = (String)getParameter(parameters, "message", String.class, status);
		
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				IStatus status = null; 
				DirectoryDialog dd = new DirectoryDialog (getActiveShell(), 0);

				// Each setting is applied only when its parameter is present; otherwise the dialog
				// keeps its own default.
				if (initPath != null)
					dd.setFilterPath(initPath);
				if (title != null)
					dd.setText(title);
				if (message != null)
					dd.setMessage(message);
				
				String userPath = dd.open();
				if (userPath == null)
					status = AbstractStatus.createErrorStatus("The user cancelled the operation.", "operation_cancelled_by_user");
				
				// Copied into a final local so the realm Runnable can capture it.
				final IStatus finalStatus = status;
				// continue execution on the backplane's thread
				getModel().getBackplane().getRealm().asyncExec(new Runnable() {
					@Override
					public void run() {
						// The map always has a localPath entry, which is null after a cancel.
						HashMap<String,String> ret = new HashMap<String,String>();
						ret.put("localPath", userPath);					
						callback.done(finalStatus, ret);
					}
				});
			}
		});
	}
}
