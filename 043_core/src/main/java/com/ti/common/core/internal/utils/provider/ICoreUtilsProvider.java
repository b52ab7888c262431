package com.ti.common.core.internal.utils.provider;

import com.ti.common.core.internal.ICoreUtils;

/**
 * Adds all utils methods to the core services layer. Gives (initialize) ability
 * to set install dir for the utility.
 * 
 *  
 * @noextend This interface is not intended to be extended by clients. Instead,
 *           this marker interface should be used.
 */
public interface ICoreUtilsProvider extends ICoreUtils
{
    /**
     * Sets the installation directory based on where CCS was installed
     * @param installDir the installation directory
     */
    void setInstallDir(String installDir);
}
