/*
 * Reads two debug options from the platform when the class loads and exposes them as constant
 * boolean trace flags.
 */
package com.ti.ccstudio.project.ui.internal;

import com.ti.common.core.internal.BaseTITracing;

import org.eclipse.core.runtime.Platform;

/**
 * Contains references to debug tracing variables for this bundle.
 */
public abstract class ProjectUITracing extends BaseTITracing {

    /**
     * Each option key is this prefix plus a slash-separated suffix, for example
     * com.ti.ccstudio.project.ui/init/resourceExplorerContent.
     */
    private static final String OPT_PREFIX = "com.ti.ccstudio.project.ui"; //$NON-NLS-1$

    // background initialization

    private static final String OPT__INIT_RESOURCE_EXPLORER_CONTENT = OPT_PREFIX + "/init/resourceExplorerContent"; //$NON-NLS-1$

    // debug options

    private static final String OPT__CANONICALIZE_BUILD_FLAGS_CALLS = OPT_PREFIX + "/canonicalizeBuildFlagsCalls"; //$NON-NLS-1$

    /**
     * Platform.getDebugOption returns null when the option is unset or debugging is off, and
     * Boolean.parseBoolean(null) gives false; only a case-insensitive true enables it, and the
     * value is fixed at class load.
     */
    public final static boolean TRACE__INIT_RESOURCE_EXPLORER_CONTENT = Boolean.parseBoolean(Platform.getDebugOption(OPT__INIT_RESOURCE_EXPLORER_CONTENT));

    public final static boolean TRACE__CANONICALIZE_BUILD_FLAGS_CALLS = Boolean.parseBoolean(Platform.getDebugOption(OPT__CANONICALIZE_BUILD_FLAGS_CALLS));
}
