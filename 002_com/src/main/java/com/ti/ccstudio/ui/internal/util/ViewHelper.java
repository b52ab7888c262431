package com.ti.ccstudio.ui.internal.util;

/**
 *  Utility class that contains helper methods and data for interacting with "views"
 */
public class ViewHelper {

    /**
     * Public static but not final, so it is read at run time rather than inlined into callers.
     */
    public static String ID_TARGET_CONFIGURATION_VIEW = "com.ti.ccstudio.system.setup.ui.views.TargetConfigurationView"; //$NON-NLS-1$
}
