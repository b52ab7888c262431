/*
 * Holds the localized strings for the breakpoint UI. At class load, NLS fills each public static
 * field from the messages properties bundle, matching field names to keys. Renaming a field
 * therefore needs the matching key in the bundle. The private constructor keeps access
 * static-only.
 */
package com.ti.ccstudio.debug.internal.ui.breakpoint;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
    private static final String BUNDLE_NAME = "com.ti.ccstudio.debug.internal.ui.breakpoint.messages"; //$NON-NLS-1$

    public static String Breakpoint__AttachDebugContext;

    public static String Breakpoint__AttachDebugContext_SelectAll;

    public static String Breakpoint__AttachDebugContext_DeselectAll;

    public static String Breakpoint__BreakpointManagerDialogTitle;

    public static String Breakpoint__Group_DialogTitle;

    public static String Breakpoint__Group_DefaultLabel;

    public static String Breakpoint__Group_NewToolbarItemLabel;

    public static String Breakpoint__Group_RemoveToolbarItemLabel;

    public static String Breakpoint__Group_SelectToolbarItemLabel;

    public static String Breakpoint__Group_NewGroupPrefixLabel;

    public static String Breakpoint__DetailPane_Name;

    public static String Breakpoint__DetailPane_Desc;

    public static String Breakpoint__ToggleBreakpoint_TargetName;

    public static String Breakpoint__ToggleBreakpoint_TargetDesc;

    public static String Breakpoint__Property_NoContextError;

    public static String Breakpoint__Property_NotAccessible;

    public static String Breakpoint__AdditionalPropertiesMessage;

    static {
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    private Messages() {}
}
