/*
 * Shared base for the stream file actions, which read and write text files under the backplane's
 * storage and report failures by setting slot 0 of a caller-supplied IStatus array instead of
 * throwing. Subclasses get request parameters through getParameter, map a server path to a local
 * one through the backplane, then call loadData or saveData. getFullPath builds an application
 * data path from "appPath" and "filePath" and rejects results outside that folder using isInside.
 * The path guards isLocalBlocked and isServerPathInvalid report the error to the callback
 * themselves, so a caller must return as soon as either yields true.
 */
package com.ti.binding.stream.internal;

import com.ti.backplane.bind.AbstractBindAction;
import com.ti.backplane.bind.AbstractStatus;
import com.ti.backplane.bind.IFinishedWithResult;
import com.ti.backplane.bind.IStatus;
import com.ti.backplane.internal.bind.ErrorStatus;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;

public abstract class FileActionBase extends AbstractBindAction {

	/**
	 * Parallel to EXCEPTION_IDS: the exception class at index i maps to the id at the same index
	 * in getExceptionId, so both arrays must stay the same length and order.
	 */
	Class<?>[] EXCEPTIONS = new Class<?>[] {  FileNotFoundException.class };
    String[] EXCEPTION_IDS = new String[] { "file_not_found" };
    
    final static String ID_DATA = "data";
    final static String ID_LOCAL_FILE = "localFile";
    final static String ID_SERVER_FILE = "serverFile";
    final static String ID_LOCAL_PATH = "localPath";
    
    /**
     * Default local file name that FileNew falls back to when no "localFile" parameter is given.
     */
    final static String ID_UNTITELED_DAT = "Untitled.dat"; 
    
    final static String ID_LOCAL_NOT_ALLOWED = "local_file_operation_not_allowed"; 
	final static String ID_USER_CANCELLED = "operation_cancelled_by_user"; 
    final static String ID_INVALID_REMOTE_PATH_NAME = "invalid_remote_path_name";
    final static String ID_INVALID_LOCAL_PATH_NAME = "invalid_local_path_name";
    final static String ID_TEMPORARY_STORAGE_QUOTA_REACHED = "temporary_storage_quota_reached";
    final static String ID_PERSISTENT_STORAGE_QUOTA_REACHED  = "persistent_storage_quota_reached";
    
    final static String TEXT_LOCAL_NOT_ALLOWED = "Local file system operation requested from a remote client."; 
	final static String TEXT_USER_CANCELLED = "The user cancelled the operation."; 
	final static String TEXT_INVALID_REMOTE_PATH_NAME = "The remote file path is invalid.";
	final static String TEXT_INVALID_LOCAL_PATH_NAME = "The local path is invalid.";
    
    /**
     * These two messages are indexed by storage type in ensureQuota: 0 picks the temporary text, 1
     * the persistent one.
     */
    final static String TEXT_TEMPORARY_STORAGE_QUOTA_REACHED = "Temporary server storage quota is reached. Please restart the applcation with -DserverTemporaryStorage=clear or -DserverTemporaryStorage=100";
	final static String TEXT_PERSISTENT_STORAGE_QUOTA_REACHED = "Persistent server storage quota is reached. Please restart the applcation with -DserverPermanentStorage=clear or -DserverPermanentStorage=20";


	public FileActionBase(StreamModel model) {
		super(model);
	}

	@Override
	public StreamModel getModel() {
		// The constructor only accepts a StreamModel and passes it to the superclass, which is
		// what this cast relies on.
		return (StreamModel) fModel;
	}
	
	/**
	 * Reads the whole file as text in 4096-char chunks; on any failure the text read so far (often
	 * "") is returned and status[0] is set, so callers must check status rather than the result;
	 * status needs at least one slot.
	 */
	protected String loadData(String fullPath, IStatus[] status ) {
		StringBuffer buffer = new StringBuffer();

		try {
			File file = new File(fullPath);
						
			char[] chr = new char[4096];
			FileReader reader = new FileReader(file);
			try {
			    int len;
			    while ((len = reader.read(chr)) > 0) {
			        buffer.append(chr, 0, len);
			    }
			}
			finally {
				// Closing in finally releases the reader even when a read throws midway.
				reader.close();
			}
		} catch(Exception e) {
			status[0] = toStatus(e);
		}
		return buffer.toString();
	}
	
	/**
	 * A null data value is written as an empty string; missing parent folders are created first,
	 * and a failure sets status[0] instead of throwing.
	 */
	protected void saveData( String data, String filePath, boolean append, boolean addCRBefore, boolean addCRAfter, IStatus[] status )
	{
		FileWriter fileWriter = null;
			
		if (data == null) {
			data = "";
		}
		 
		try {
			IPath path = new Path(filePath);
			// Drops the file name so only the parent folder is checked, e.g. "/r/a/b.txt" becomes
			// "/r/a".
			path = path.removeLastSegments(1);
			if(!path.toFile().exists()) {
				path.toFile().mkdirs();
			}
			File newTextFile = new File(filePath);
			// With append false the file is truncated; with append true the optional newlines go
			// around the new data only, e.g. addCRBefore on an existing "x" file with data "y"
			// gives "x\ny".
			fileWriter = new FileWriter(newTextFile, append);
			if (addCRBefore) fileWriter.write("\n");
			fileWriter.write(data);
			if (addCRAfter) fileWriter.write("\n");
        	fileWriter.close();
		} catch (Exception ex) {
			status[0] = toStatus(ex);
		}
		finally {
			// A second close after the one in the try block; errors here are swallowed so they
			// cannot replace the status already recorded.
			try {
				if (fileWriter != null) {
					fileWriter.close();
				}
			} catch (Exception e) {
			}
		}
	}
	
    /**
     * Returns the id of the first listed class that e is an instance of, e.g.
     * FileNotFoundException gives "file_not_found"; any other exception gives "".
     */
    protected String getExceptionId( Exception e) {
        for( int i=0; i < EXCEPTIONS.length; i++ ) {
            if(EXCEPTIONS[i].isInstance(e)) {
                return EXCEPTION_IDS[i];
            }
        }
        return "";
    }

    protected IStatus toStatus( Exception e ) {
        return AbstractStatus.createErrorStatus((e.getLocalizedMessage()),getExceptionId(e));
    }
    
    /**
     * Resolves "appPath" plus "filePath" to an OS path. With readonly and folder "application" the
     * base is the resolved application folder; otherwise it is the backplane root plus the first
     * three appPath segments, e.g. root "/r" and appPath "a/b/c/d" give "/r/a/b/c". Returns null
     * with status[0] set on any failure.
     */
    protected String getFullPath(Object parameters, IStatus[] status, boolean readonly)
    {
        String appPath = (String)getParameter( parameters, "appPath", String.class, status );
        if (status[0] != null) return null;
        
        IPath relativePath = new Path( appPath );
        if (relativePath == null || relativePath.segmentCount() < 3) {
        	status[0] = new ErrorStatus("Application URI has few segments!");
			return null;
        }
        
        IPath appDataPath = null;
        
        if (readonly) { 
        	// A separate status array makes "folder" optional: its absence must not fail the whole
        	// call.
        	IStatus[] status2 = new IStatus[1];
        	String folder = (String)getParameter( parameters, "folder", String.class, status2 );
	        if( status2[0] == null && folder.equals("application") ) {
	        	if (status[0] == null) {
		        	String appFolder = getModel().getBackplane().resolveAppPath(appPath);
		        	if (appFolder != null) {	
		        		appDataPath = new Path(appFolder);
		        	}
		        	else {
		    			status[0] = new ErrorStatus("Application path cannot be resolved!");
		    			return null;
		        	}
	        	}
	        }
        }
        
        if (appDataPath == null) {
	        String root = getModel().getBackplane().getLocalPath("", 1);
	        if (root == null) {
	        	status[0] = new ErrorStatus("Cannot create root data folder!");
				return null;
	        }
	        appDataPath = new Path( root ).append(relativePath.segment( 0 )).append(relativePath.segment( 1 )).append(relativePath.segment( 2 ));
        }
        
        // Read only after the base folder is known, so a missing "filePath" is reported after the
        // path checks above.
        String realtive = (String)getParameter( parameters, "filePath", String.class, status );
        
        if (status[0] != null) return null;
        
        String fullPath = appDataPath.append( new Path(realtive)).toOSString();
        
        // Rejects filePath values such as "../x" that climb out of the base folder once resolved.
        if (!isInside(fullPath, appDataPath.toOSString())) {
        	status[0] = new ErrorStatus("filePath is outside of the application folder!");
			return null;
        }
        
        return fullPath;
    }
    

    
    protected String getData(Object parameters, IStatus[] status)
    {
        return (String)getParameter( parameters, ID_DATA, String.class, status );
    }
    
    /**
     * Compares canonical paths, so ".." and symbolic links are resolved before the check; an
     * IOException counts as outside.
     */
    protected boolean isInside(String fullPath, String parentFolder) {
    	try
    	{
			String child = new File(fullPath).getCanonicalPath();
			String parent = new File(parentFolder).getCanonicalPath();
			// require a separator after the parent so sibling folders sharing a name prefix don't match
			String prefix = parent.endsWith(File.separator) ? parent : parent + File.separator;
			// E.g. parent "/d/app" accepts "/d/app" and "/d/app/x" but not "/d/app2/x".
			if(!child.equals(parent) && !child.startsWith(prefix)) {
				return false; 
			}
			return true;
    	}
    	catch(IOException ioe)
    	{
    		return false;
    	}
	}
    
    /**
     * Must run on the SWT UI thread, since Display.getCurrent() is null elsewhere; when no shell
     * is active it falls back to the first shell, which requires at least one to exist.
     */
    protected Shell getActiveShell() {
    	Shell activeShell = Display.getCurrent().getActiveShell();
    	if (activeShell == null) {
    		activeShell = Display.getCurrent().getShells()[0];
    	}
    	return activeShell;
    }
    
    boolean isLocalOperationAllowed() {
    	return getModel().getBackplane().isLocalOperationAllowed();
    }
    
    /**
     * When local operations are disallowed the callback is completed here with the
     * local-not-allowed error, so the caller must return on true and not call it again.
     */
    boolean isLocalBlocked(IFinishedWithResult callback) {
    	if(!isLocalOperationAllowed()) {
    		callback.done( AbstractStatus.createErrorStatus(TEXT_LOCAL_NOT_ALLOWED, ID_LOCAL_NOT_ALLOWED), null );
    		return true;
    	}
    	return false;
    }
    
    /**
     * Rejects null, empty and any path holding a ".." segment, e.g. "a/../b"; other relative or
     * absolute forms pass.
     */
    boolean isServerPathValid( String path ) {
       	if (path == null) return false;
    	if (path.isEmpty()) return false;
		IPath p = new Path(path);
		for( int i = 0; i < p.segmentCount(); i++ ) {
			if (p.segment(i ).equals("..")) {
				return false;
			}
		}
		return true;
    }
    
    /**
     * Same callback contract as isLocalBlocked: true means the invalid-remote-path error was
     * already delivered.
     */
    boolean isServerPathInvalid( String path, IFinishedWithResult callback ) {
    	if (!isServerPathValid( path )) {
    		callback.done( AbstractStatus.createErrorStatus(TEXT_INVALID_REMOTE_PATH_NAME, ID_INVALID_REMOTE_PATH_NAME), null );
    		return true;
    	}
    	return false;
    }
    
 
    /**
     * Presets the dialog from userPath, e.g. "/x/data.csv" gives filter path "/x", file name
     * "data.csv" and filters {"*.csv", "*.*"}; without an extension only "*.*" is offered. Returns
     * the chosen path, or null when the dialog is cancelled.
     */
    protected String openFileDialog(FileDialog fd,String userPath) {
    	String[] exts = { "*.*"};
    	if( userPath != null && !userPath.isEmpty()) {
    		IPath path = new Path( userPath );
    		String dir = path.removeLastSegments(1).toOSString();
    		String file = path.lastSegment();
    		if( dir != null && !dir.isEmpty()  ) {
    			fd.setFilterPath( dir );
    		}
    		if( file != null && !file.isEmpty()  ) {
    			fd.setFileName( file );
    			final int dotPos = file.lastIndexOf(".");
    			if( dotPos != -1 ) {
    				String ext = file.substring( dotPos + 1 );
    				exts = new String[] { "*." + ext, "*.*" };
    			}    			
    		}
    	}
    	fd.setFilterExtensions( exts ); 
    	return fd.open();
    }
    
    /**
     * Does nothing when status has no slot or storageType is outside 0..1; otherwise sets
     * status[0] only when the backplane refuses bytesRequested for that storage type.
     */
    protected void ensureQuota( int storageType, long bytesRequested, IStatus[] status) {
    	if (status == null || status.length == 0) return;
    	if (storageType < 0 || storageType >= 2) return;
    	if (getModel().getBackplane().ensureQuota(storageType, bytesRequested)) return;
    	
    	String[] quotaMsgs = {TEXT_TEMPORARY_STORAGE_QUOTA_REACHED, TEXT_PERSISTENT_STORAGE_QUOTA_REACHED};
    	String[] quotaIds = {ID_TEMPORARY_STORAGE_QUOTA_REACHED, ID_PERSISTENT_STORAGE_QUOTA_REACHED};

    	status[0] = AbstractStatus.createErrorStatus(quotaMsgs[storageType], quotaIds[storageType]);
    }
}
