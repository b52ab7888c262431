/*
 * Writes or appends text to a file, either directly at a local path or, in server mode, under
 * backplane storage. Local mode first checks that local operations are allowed; server mode
 * instead validates the path and reserves temporary quota. The optional "append", "addCRBefore"
 * and "addCRAfter" flags are passed on to saveData, and the callback gets only a status with a
 * null result.
 */
package com.ti.binding.stream.internal;

import com.ti.backplane.bind.IFinishedWithResult;
import com.ti.backplane.bind.IStatus;

public class FileWriteOrAppend extends FileActionBase {

	/**
	 * True means "path" is used as given on the local disk; false means it is a server path mapped
	 * through the backplane.
	 */
	boolean local;
	public FileWriteOrAppend( StreamModel model, boolean local) {
		super(model);
		this.local = local; 
	}
	
	public void run(Object parameters, IFinishedWithResult callback) {

	
    	if (local){
	       	if( isLocalBlocked( callback ) ) return;
    	}
		
		IStatus[] status = new IStatus[1];
		String path = (String)getParameter( parameters, "path", String.class, status );
		String data = (String)getParameter( parameters, "data", String.class, status );
		
		// If path or data is missing nothing is written and the callback gets the lookup status.
		if( path != null && data != null ) {
			if (!local && isServerPathInvalid( path, callback )) return;

			if (!local) {
				// Reserves temporary storage (type 0) of twice the character count, e.g. 10
				// characters request 20 bytes.
				ensureQuota(0, data.length()*2, status);
				if (status[0] != null) {
					callback.done( status[0], null ); 
					return;
				}			
			}
	        
	       	String localPath = local? path :getModel().getBackplane().getLocalPath(path, 0);
	        		
	        Boolean appendBool = (Boolean)getParameter( parameters, "append", Boolean.class, status );
	        Boolean addCRBeforeBool = (Boolean)getParameter( parameters, "addCRBefore", Boolean.class, status );
	        Boolean addCRAfterBool = (Boolean)getParameter( parameters, "addCRAfter", Boolean.class, status );
	        
	        // Each flag defaults to false when its parameter is absent.
	        boolean append = appendBool != null ? appendBool.booleanValue(): false;
	        boolean addCRBefore = addCRBeforeBool != null ? addCRBeforeBool.booleanValue(): false;
	        boolean addCRAfter = addCRAfterBool != null ? addCRAfterBool.booleanValue(): false;
	        	        
	        // A fresh status array so only saveData failures are reported, not errors from the
	        // optional flag lookups.
	        status = new IStatus[1];
	    	saveData( data, localPath, append,addCRBefore,addCRAfter, status );
	    }
		
		Object result = null;
		callback.done( status[0], result );
	}
}
