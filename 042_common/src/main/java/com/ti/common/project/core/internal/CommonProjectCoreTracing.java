package com.ti.common.project.core.internal;

import com.ti.common.core.internal.BaseTITracing;

import org.eclipse.core.runtime.Platform;

/**
 * Debug tracing options for this plugin.
 */
public abstract class CommonProjectCoreTracing extends BaseTITracing {

    // ---------------------------------------------------------------------------------------------
    // CONSTANTS
    // ---------------------------------------------------------------------------------------------

    // The unique base identifier from which all debug options in the plugin.xml begin. At runtime,
    // this must be the same as the id of the extending plugin.
    private static final String OPT_PREFIX = "com.ti.common.project.core"; // $NON-NLS-1$

    // ---------------------------------------------------------------------------------------------
    // ATTRIBUTES
    // ---------------------------------------------------------------------------------------------

    private static final String OPT__TOOL_DISCOVERY = OPT_PREFIX + "/toolDiscovery"; // $NON-NLS-1$
    /**
     * Read once when the class loads; a missing option parses as false, and changes made later
     * have no effect.
     */
    public static final boolean TRACE__TOOL_DISCOVERY = Boolean.parseBoolean(Platform.getDebugOption(OPT__TOOL_DISCOVERY));

    private static final String OPT__PROJECT_STATE = OPT_PREFIX + "/projectState"; // $NON-NLS-1$
    public static final boolean TRACE__PROJECT_STATE = Boolean.parseBoolean(Platform.getDebugOption(OPT__PROJECT_STATE));
}
