/*
 * Holds fixed string ids for perspectives, views, action sets, wizards and formatter settings,
 * shared as interface constants so callers compare or look up by the same text. At startup, after
 * an upgrade from a version older than 5.3.0, the perspective listener compares activated
 * perspective ids against the C and debugger perspective ids below, and resets each of those two
 * perspectives the first time it is seen. The formatter profile id is checked against the user's
 * custom profiles, and the bundled profile is only added when no custom profile already has that
 * id.
 */
package com.ti.ccstudio.ui;

/**
 * Constants used in CCS UI
 * 
 */
public interface ICCSUIConstants
{
    // define perspectives
    public static final String CCS_WELCOME                  = "Welcome";                //$NON-NLS-1$
    /**
     * The startup listener matches this with equals against pd.getId(), so the text must equal the
     * descriptor id exactly or the post-upgrade reset never fires. On a match it calls
     * page.resetPerspective() once, then sets its edit flag so later activations are skipped.
     */
    public static final String CCS_C_PERSPECTIVE_ID         = "com.ti.ccstudio.TICPerspective" ;            //$NON-NLS-1$
       
    /**
     * Has its own flag in the listener, separate from the edit perspective. For example,
     * activating the C perspective and then this one resets each once, and switching back to
     * either one afterwards does nothing.
     */
    public static final String CCS_DEBUGGER_PERSPECTIVE_ID  = "com.ti.ccstudio.TIDebugPerspective" ;        //$NON-NLS-1$
    /**
     * The startup reset listener checks only the C and debugger ids, so this perspective is never
     * reset there.
     */
    public static final String CCS_SIMPLE_PERSPECTIVE_ID    = "com.ti.ccstudio.TISimplePerspective" ;        //$NON-NLS-1$

    
    // define views, just used for easy-reference    
    public static final String PROBLEMS_VIEW_ID                 = "org.eclipse.ui.views.ProblemView";  //$NON-NLS-1$
    public static final String TARGET_VIEW_ID                   = "com.ti.ccstudio.system.setup.ui.views.TargetConfigurationView"; //$NON-NLS-1$
    public static final String CONSOLE_VIEW_ID                  = "org.eclipse.ui.console.ConsoleView"; //$NON-NLS-1$
    public static final String PROJECT_EXPLORER_VIEW_ID         = "org.eclipse.ui.navigator.ProjectExplorer"; //$NON-NLS-1$
    public static final String RESOURCE_VIEW_ID                 = "org.eclipse.ui.views.ResourceNavigator";     //$NON-NLS-1$
    public static final String CONTROL_PANEL_VIEW_ID            = "com.ti.ccstudio.multi.purpose.view.ui.TargetSpecificView";     //$NON-NLS-1$
    public static final String DISASSEMBLY_VIEW_ID              = "org.eclipse.cdt.dsf.debug.ui.disassembly.view";     //$NON-NLS-1$
    public static final String MEMORY_BROWSER_VIEW_ID           = "org.eclipse.cdt.debug.ui.memory.memorybrowser.MemoryBrowser";     //$NON-NLS-1$
    public static final String ERROR_VIEW_ID                    = "org.eclipse.pde.runtime.LogView";     //$NON-NLS-1$
    public static final String SCRIPTING_CONSOLE_VIEW_ID        = "com.ti.ccstudio.scripting.console.ConsoleView"; //$NON-NLS-1$
    public static final String ADVICE_VIEW_ID                   = "com.ti.ccstudio.project.ui.views.AdviceView"; //$NON-NLS-1$ 
    public static final String MEMORY_ALLOCATION_VIEW_ID        = "com.ti.ccstudio.project.ui.views.MemoryAllocationView"; //$NON-NLS-1$
    public static final String OPTIMIZER_ASSISTANT_VIEW_ID      = "com.ti.ccstudio.project.ui.views.OptimizerAssistantView"; //$NON-NLS-1$
    public static final String TERMINAL_VIEW_ID      			= "org.eclipse.tm.terminal.view.TerminalView";  //$NON-NLS-1$
    
    // define build actions
    public static final String BUILD_CONFIG_ACTION_SET_ID   = "org.eclipse.cdt.ui.buildConfigActionSet" ;        //$NON-NLS-1$
    
    // define launch actions
    public static final String LAUNCH_ACTION_SET_ID         = "org.eclipse.debug.ui.launchActionSet";               //$NON-NLS-1$
    
    // define edit actions
    public static final String EDITOR_ACTION_SET_ID         = "org.eclipse.ui.edit.text.actionSet.presentation";         //$NON-NLS-1$
    
    // define debug actions
    public static final String BREAKPOINT_ACTION_SET_ID     = "org.eclipse.debug.ui.breakpointActionSet";         //$NON-NLS-1$
    public static final String DEBUG_UPDATE_MODES           = "org.eclipse.cdt.dsf.debug.ui.updateModes"; //$NON-NLS-1$
    public static final String CCS_DEBUG_ACTION_SET_ID      = "com.ti.ccstudio.debug.ui.debugActionSet" ;           //$NON-NLS-1$
    public static final String CCS_ASM_STEPPING_ACTION_SET_ID= "com.ti.ccstudio.debug.ui.asmSteppingActionSet" ;   //$NON-NLS-1$
    public static final String CCS_PERSPECTIVE_DEBUG_ACTION_SET_ID = "com.ti.ccstudio.debug.ui.perspective.debug.actionSet";//$NON-NLS-1$
    public static final String CCS_PERSPECTIVE_EDIT_ACTION_SET_ID = "com.ti.ccstudio.debug.ui.perspective.edit.actionSet";  //$NON-NLS-1$
    public static final String CCS_BREAKPOINT_ACTION_SET_ID = "com.ti.ccstudio.debug.ui.breakpointActionSet";   //$NON-NLS-1$

    // define wizards
    public static final String CCS_PROJECT_WIZARD_ID = "com.ti.ccstudio.project.ui.wizards.project.NewCCSProjectWizard_old"; //$NON-NLS-1$
    public static final String SOURCE_FILE_WIZARD_ID = "org.eclipse.cdt.ui.wizards.NewSourceFileCreationWizard"; //$NON-NLS-1$
    public static final String HEADER_FILE_WIZARD_ID = "org.eclipse.cdt.ui.wizards.NewHeaderFileCreationWizard"; //$NON-NLS-1$
    public static final String CLASS_FILE_WIZARD_ID = "org.eclipse.cdt.ui.wizards.NewClassCreationWizard"; //$NON-NLS-1$
    public static final String GENERAL_FILE_WIZARD_ID = "org.eclipse.cdt.ui.wizards.NewFileCreationWizard"; //$NON-NLS-1$
    public static final String GENERAL_FOLDER_WIZARD_ID = "org.eclipse.cdt.ui.wizards.NewFolderCreationWizard"; //$NON-NLS-1$
    public static final String TARGET_WIZARD_ID = "com.ti.ccstudio.system.setup.editor.wizards.SystemSetupNewWizard"; //$NON-NLS-1$    
    
    /**
     * Preference id of default formatter profile.
     * See CodeFormatterProfile.xml
     */
    public static final String CCS_CODE_FORMATTER_PROFILE_ID = "_CCS";  //$NON-NLS-1$    
    public static final String CCS_CODE_FORMATTER_TABULATION_CHAR = "org.eclipse.cdt.core.formatter.tabulation.char";  //$NON-NLS-1$
}
