package com.ti.common.core.utils.local;

import com.sun.jna.Library;

/**
 * interface for low level linkage to the library
 */
public interface FSUtils extends Library {
	/**
	 * Override the install directory
	 * @param path the new install directory
	 */
	void FSUtil_Override_Install_Dir(String path);

	/**
	 * Retrieve the temporary file directory
	 * @return the temporary file directory
	 */
	String FSUtil_Get_TemporaryFile_Dir();

    /**
     * retrieve the shared temporary file directory
     * @return the shared temporary file directory
     */
    String FSUtil_Get_SharedTemporaryFile_Dir();    

    /**
     * retrieve the GlobalFile directory
     * @return the GlobalFile directory
     */
    String FSUtil_Get_GlobalFile_Dir();

}
