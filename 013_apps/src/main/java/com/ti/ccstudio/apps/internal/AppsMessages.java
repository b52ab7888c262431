package com.ti.ccstudio.apps.internal;

import org.eclipse.osgi.util.NLS;

/**
 * The messages that every headless application prints: usage, the common options and the
 * prefixes of errors, warnings and notes.
 */
public class AppsMessages extends NLS
{
    /**
     * Keys in the properties bundle must equal the names of the public static fields below; NLS
     * fills each field from the key of the same name.
     */
    private static final String BUNDLE_NAME = "com.ti.ccstudio.apps.internal.messages"; //$NON-NLS-1$

    public static String arg_args;

    public static String arg_help;

    public static String lbl_options;

    public static String lbl_usage;

    public static String msg_badArgsFile;

    public static String msg_done;

    public static String token_error;

    public static String token_note;

    public static String token_warning;

    /**
     * This runs once, when the class is first used. Every field gets its text from the bundle's
     * key of the same name.
     */
    static
    {
        NLS.initializeMessages(BUNDLE_NAME, AppsMessages.class);
    }

    /**
     * Only the static fields are used, so no instance is ever made.
     */
    private AppsMessages()
    {
    }
}
