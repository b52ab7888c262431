package com.ti.ccstudio.multi.purpose.view.util;

/**
 * Holds string identifiers shared across the view; each must match the identifier declared where
 * it is contributed or looked up, or the lookup fails silently.
 */
public class MPCommonConstants {
    /** View Id constant for the MP view */
    public static final String VIEW_ID = "com.ti.ccstudio.multi.purpose.view.ui.TargetSpecificView";  //$NON-NLS-1$
    /** Id for extension that contributes to MP view */
    public static final String MP_VIEW_EXTENSION_ID = "com.ti.ccstudio.multi.purpose.view.contribution"; //$NON-NLS-1$
    /** A default alias to be used in the expressions of contributed commands,views etc */
    public static final String ACTIVE_DEBUG_SESSION_ALIAS = "DPActiveDebugSession"; //$NON-NLS-1$

    /** Key of the help image */ 
    public static final String HELP_IMAGE = "HELP_IMAGE"; //$NON-NLS-1$
    /** The default help context id for the MP view */
    public static final String DEFAULT_HELP_CONTEXT_ID = "control_panel_help";   //$NON-NLS-1$
    
    // Command ids and related keys
    public static final String REMBMER_MY_SETTINGS_COMMAND_ID = "com.ti.ccstudio.multi.purpose.view.ui.TargetSpecificView.rememberSettings"; //$NON-NLS-1$
    /**
     * A key, not a command id; its value is the same as the name.
     */
    public static final String INFORM_USER_ABOUT_SAVING_SETTINGS = "INFORM_USER_ABOUT_SAVING_SETTINGS"; //$NON-NLS-1$
    /** The context id for the MP view */
    public static final String VIEW_CONTEXT_ID = "com.ti.ccstudio.multi.purpose.view.ui.TargetSpecificView"; //$NON-NLS-1$
}
