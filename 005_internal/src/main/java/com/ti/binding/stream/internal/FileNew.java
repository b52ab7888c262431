/*
 * Creates a new server-side file for a local file name and returns both names in a map under
 * "localFile" and "serverFile", with the backplane's status as the callback status.
 */
package com.ti.binding.stream.internal;

import com.ti.backplane.bind.IFinishedWithResult;
import com.ti.backplane.bind.IStatus;

import java.util.HashMap;
import java.util.Map;

public class FileNew extends FileActionBase {

	public FileNew(StreamModel model) {
		super(model);
	}
	
	public void run(Object parameters, IFinishedWithResult callback) {
		
		IStatus[] status = new IStatus[1];
		String localFile = (String)getParameter( parameters, ID_LOCAL_FILE, String.class, status );
		if( localFile == null || localFile.length() == 0 ) {
			localFile = ID_UNTITELED_DAT;
			// Replaces the status array so whatever the lookup of the missing "localFile" recorded
			// is not reported.
			status = new IStatus[1];
		}
		
        // The resulting server path is returned under ID_SERVER_FILE; any error createNewFile sets
        // in status[0] goes to the callback along with the map.
        String removeFile = getModel().getBackplane().createNewFile( localFile, 0, status );

        Map<String, Object> ret = new HashMap<String, Object>();
        ret.put(ID_LOCAL_FILE, localFile );
        ret.put(ID_SERVER_FILE, removeFile );
        
        callback.done( status[0], ret );
	}
}
