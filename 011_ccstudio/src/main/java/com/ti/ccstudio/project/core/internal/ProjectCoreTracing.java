/*
 * Exposes four tracing switches for the project core plugin. Each is read once from the platform
 * debug options when the class is initialized and then stays fixed for the session.
 */
package com.ti.ccstudio.project.core.internal;

import com.ti.common.core.internal.BaseTITracing;

import org.eclipse.core.runtime.Platform;

/**
 * Tracing details for the "com.ti.ccstudio.project.core" plugin.
 */
public abstract class ProjectCoreTracing extends BaseTITracing
{
    /**
     * Option names are the plugin id followed by a path; for example, the device model switch is
     * this prefix followed by /init/deviceModel.
     */
    private static final String OPT_PREFIX = ProjectCorePlugin.PLUGIN_ID;

    private static final String OPT__INIT_DEVICE_MODEL = OPT_PREFIX + "/init/deviceModel";
    private static final String OPT__INIT_BUILD_MODEL  = OPT_PREFIX + "/init/buildModel";
    private static final String OPT__ADVICE_TOOL_CALLS = OPT_PREFIX + "/adviceToolCalls";
    private static final String OPT__SCANNER_INFO_CALLS = OPT_PREFIX + "/scannerInfoCalls";

    /**
     * Boolean.parseBoolean yields false for a null (unset) option and for any text other than true
     * (ignoring case), so tracing stays off unless it is explicitly enabled.
     */
    public static final boolean TRACE__INIT_DEVICE_MODEL = Boolean
        .parseBoolean(Platform.getDebugOption(OPT__INIT_DEVICE_MODEL));
    public static final boolean TRACE__INIT_BUILD_MODEL = Boolean
        .parseBoolean(Platform.getDebugOption(OPT__INIT_BUILD_MODEL));
    public static final boolean TRACE__ADVICE_TOOL_CALLS = Boolean
        .parseBoolean(Platform.getDebugOption(OPT__ADVICE_TOOL_CALLS));
    public static final boolean TRACE__SCANNER_INFO_CALLS = Boolean
        .parseBoolean(Platform.getDebugOption(OPT__SCANNER_INFO_CALLS));
}
