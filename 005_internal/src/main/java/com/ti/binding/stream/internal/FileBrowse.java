/*
 * Shows an SWT open or save file dialog configured from the request parameters and returns the
 * chosen path through the callback. Parameters are read on the calling thread, while the dialog is
 * created and shown later on the UI thread via asyncExec, so run returns before the user answers.
 * The callback receives the selected path, null when the dialog is cancelled, or an ErrorStatus if
 * showing the dialog throws.
 */
package com.ti.binding.stream.internal;

import com.ti.backplane.bind.AbstractStatus;
import com.ti.backplane.bind.IFinishedWithResult;
import com.ti.backplane.bind.IStatus;
import com.ti.backplane.internal.bind.ErrorStatus;

import java.util.ArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;

public class FileBrowse extends FileActionBase {

	public FileBrowse(StreamModel model) {
		super(model);
	}
	
	public void run(Object parameters, IFinishedWithResult callback) {
		
		IStatus[] status = new IStatus[1];
		String action = (String)getParameter( parameters, "action", String.class, status );
		// A missing "action" is allowed and falls through to an open dialog, since save is true
		// only for "save".
		if (action != null) {
			if (!action.equals("save") && !action.equals("open")) {
		        IStatus error = AbstractStatus.createErrorStatus("params.action can only be 'save' or 'open'.");                                            
		        callback.done(error, null);
		        return;		        
			}
		}
		final boolean save = "save".equals(action);
		
		// These parameters are optional: status is shared but never checked, and each absent one
		// just leaves its dialog setting untouched.
		String path = (String)getParameter( parameters, "path", String.class, status );
		final Boolean override = (Boolean)getParameter( parameters, "promptOverride", Boolean.class, status );
		final String fileName = (String)getParameter( parameters, "fileName", String.class, status );
		final Integer filterIndex = (Integer)getParameter( parameters, "filterIndex", Integer.class, status );
		ArrayList<?> extsObj = (ArrayList<?>)getParameter( parameters, "filterExtensions", ArrayList.class, status );
		ArrayList<?> namesObj = (ArrayList<?>)getParameter( parameters, "filterNames", ArrayList.class, status );
		
		final String[] filterExtensions = toStringArray(extsObj);
		final String[] filterNamesObj = toStringArray(namesObj);
		
		// FileDialog has to be built on the UI thread; the callback is also invoked from there.
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				try
				{
					FileDialog d = new FileDialog(getActiveShell(), save ? SWT.SAVE : SWT.OPEN);
					
					if (fileName != null) {
						d.setFileName(fileName);
					}
					if (path != null) {
						d.setFilterPath(path);
					}
					if (override != null) {
						d.setOverwrite(override);
					}
					if (filterExtensions.length > 0) {
						d.setFilterExtensions(filterExtensions);
					}
					if (filterNamesObj.length > 0) {
						d.setFilterNames(filterNamesObj);
					}					
					if (filterIndex != null) {
						d.setFilterIndex(filterIndex);
					}
					
					String s = d.open();
					// A null status with s null means the user cancelled rather than that an error
					// occurred.
					callback.done(null, s);
				}
				catch(Exception e)
				{
			        callback.done( new ErrorStatus(e.getMessage()), null );
				}
			}
		});		
	}
}
