package com.ti.ccstudio.system.setup.ui.internal;

/**
 * Preference keys used by the system setup UI; each constant is the key string under which the
 * value is stored in the plug-in preference store.
 */
public interface ISystemSetupUIPreferences
{
    /**
     * User target configuration files directory
     */
    public static final String USER_TARGET_CFG_DIR = "USER_TARGET_CFG_DIR";

    /**
     * Target configuration link files
     */
    public static final String LINK_FILE_PATHS = "LINK_FILES";
}
