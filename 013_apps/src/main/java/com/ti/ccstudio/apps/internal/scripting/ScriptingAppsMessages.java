package com.ti.ccstudio.apps.internal.scripting;

import org.eclipse.osgi.util.NLS;

/**
 * Message class that extends Eclipse's NLS to retrieve messages from key-value property files.
 */
public class ScriptingAppsMessages extends NLS {
    public static String arg_debug;
    public static String arg_rhinoArgs;
    public static String arg_script;
    public static String msg_openingWorkbench;
    public static String msg_waitingForWorkbenchClose;
    public static String msg_workbenchOpenedOnce;

    /** The file name of the associated message class. */
    private static final String BUNDLE_NAME = "com.ti.ccstudio.apps.internal.scripting.messages"; //$NON-NLS-1$

    /** Initialize message class. */
    static {
        // The public static fields are filled from the bundle by field name, so each field needs a
        // matching key.
        NLS.initializeMessages(BUNDLE_NAME, ScriptingAppsMessages.class);
    }
}
