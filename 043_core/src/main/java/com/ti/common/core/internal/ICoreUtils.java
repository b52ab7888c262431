package com.ti.common.core.internal;

import org.eclipse.core.runtime.IPath;

/**
 * Utility functions related to the core of CCS.
 * 
 */
public interface ICoreUtils {

	/**
	 * Obtain the root path for temporary directories for this user.
	 */
	public IPath getTemporaryFileDir();
	
	/**
	 * Obtain the root path for shared temporary directories for this user.
	 */
	public IPath getSharedTemporaryFileDir();

	/**
	 * Obtain the root path for global directories. 
	 */
	public IPath getGlobalFileDir();

}
