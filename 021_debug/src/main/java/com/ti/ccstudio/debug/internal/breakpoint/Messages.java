/*
 * On class load, NLS fills each public static String field from the key of the same name in the
 * messages bundle; the private constructor prevents instances.
 */
package com.ti.ccstudio.debug.internal.breakpoint;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
    private static final String BUNDLE_NAME = "com.ti.ccstudio.debug.internal.breakpoint.messages"; //$NON-NLS-1$

    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    private Messages() {
    }

    public static String Breakpoint__InvalidMarkerLabel;
    public static String Breakpoint__SkipAllBreakpointsReapply;
    public static String Breakpoint__RemoveBreakpointsReapply;
    public static String Breakpoint__EnableBreakpointFailed;
}
