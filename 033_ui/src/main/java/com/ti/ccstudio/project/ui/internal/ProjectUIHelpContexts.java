package com.ti.ccstudio.project.ui.internal;

/**
 * <p>
 * A list of help contexts referenced by the project UI.
 * </p>
 */
public final class ProjectUIHelpContexts {
    // Plugin ID fragment used as the context ID prefix
    private static final String PREFIX = "com.ti.ccstudio.project.ui."; //$NON-NLS-1$

    // *****
    // *    CONTEXT IDs
    // *****

    public static final String CTXID__NEW_PROJECT_WIZARD__PROJECT_SETTINGS = PREFIX + "new_project_wizard__project_settings"; //$NON-NLS-1$
}
