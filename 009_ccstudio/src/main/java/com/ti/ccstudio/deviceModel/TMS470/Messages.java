/*
 * Loads the translatable names used by the generic ARM device constructors.
 */
package com.ti.ccstudio.deviceModel.TMS470;

import org.eclipse.osgi.util.NLS;

/**
 * Translatable Strings for this Plugin.
 */
public class Messages extends NLS {

    private static final String BUNDLE_NAME = "com.ti.ccstudio.deviceModel.TMS470.messages"; //$NON-NLS-1$

    static
    {
        // Fills each public static field from the bundle key of the same name, so field names must
        // match keys.
        initializeMessages(BUNDLE_NAME, Messages.class);
    }

    public static String genericARM7Device_name;
    public static String genericARM9Device_name;
    public static String genericARM11Device_name;
}
