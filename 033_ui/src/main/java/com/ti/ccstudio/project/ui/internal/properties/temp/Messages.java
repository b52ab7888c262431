/*
 * Holds the build option pages' texts: the static block fills each public static String field from
 * the bundle, matching each key to the field of the same name.
 */
package com.ti.ccstudio.project.ui.internal.properties.temp;

import org.eclipse.osgi.util.NLS;

/**
 * The messages of the build option pages.
 */
public class Messages extends NLS
{
    private static final String BUNDLE_NAME = "com.ti.ccstudio.project.ui.internal.properties.temp.messages"; //$NON-NLS-1$

    public static String BuildOptionErrorDialg_title;
    public static String BuildToolSettingsPage_tool_command;
    public static String BuildToolSettingsPage_tool_commandLinePattern;

    static {
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    private Messages()
    {
    }
}
