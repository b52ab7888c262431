package com.ti.common.core.utils.ds;

import com.ti.common.core.internal.utils.provider.ICoreUtilsProvider;
import com.ti.utility.filesystem.DirectoryService;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/**
 * Supplies directory paths taken from the DirectoryService.
 */
public class CoreUtilsProvider implements ICoreUtilsProvider
{	
	/**
	 * Method that returns the temporary file directory.
	 * 
	 */
	public IPath getTemporaryFileDir()
	{
		IPath result = Path.EMPTY;
		String tempDirString = DirectoryService.instance().getTemporaryFileDir();
		// A null directory yields Path.EMPTY rather than null, so callers always receive a
		// non-null IPath.
		if(tempDirString != null ){
			result = new Path(tempDirString);
		}
		return result;
	}

	/**
	 * Method that returns the shared temporary file directory.
	 * 
	 */
	public IPath getSharedTemporaryFileDir()
	{
		IPath result = Path.EMPTY;
		String sharedTempDirString = DirectoryService.instance().getSharedTemporaryFileDir();
		// As with the temporary directory, a null shared directory falls back to Path.EMPTY.
		if(sharedTempDirString != null ){
			result = new Path(sharedTempDirString);
		}
		return result;
	}

	/**
	 * Method that returns the global file directory.
	 * 
	 */
	public IPath getGlobalFileDir()
	{	
		IPath result = Path.EMPTY;
		String globalDirString = DirectoryService.instance().getGlobalFileDir();
		// Null global directory also gives Path.EMPTY, never null.
		if(globalDirString != null ){
			result = new Path(globalDirString);
		}
		return result;
	}

	/**
	 * Ignores the location; the paths above come only from the DirectoryService.
	 */
	public void setInstallDir(String installLocation) {
		// do nothing.
	}
}
