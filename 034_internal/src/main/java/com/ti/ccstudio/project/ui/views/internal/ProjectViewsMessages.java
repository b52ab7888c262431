/*
 * Holds UI message strings loaded by Eclipse NLS. When the class loads, the static block fills
 * each public static String field from the bundle named by BUNDLE_NAME, using the field name as
 * the key. Callers read the fields directly and insert arguments with NLS.bind, as BaseProjectView
 * does with the project name.
 */
package com.ti.ccstudio.project.ui.views.internal;

import org.eclipse.osgi.util.NLS;

/**
 * Message bundle
 * 
 */
@SuppressWarnings("nls")
public class ProjectViewsMessages extends NLS
{
    /**
     * NLS resolves this base name to a messages.properties file, plus locale variants, in this
     * package.
     */
    private static final String BUNDLE_NAME =
        "com.ti.ccstudio.project.ui.views.internal.messages"; //$NON-NLS-1$

    /**
     * Each field name must match a key exactly. A field with no matching key gets a
     * missing-message text from NLS instead of staying null.
     */
    public static String
        baseProjectView_contentDescription,
        baseProjectView_msg_selectProject,
        baseProjectView_lbl_bytes,

        memoryAllocationView_description,
        memoryAllocationView_msg_selectProject,
        memoryAllocationView_msg_buildProject1,
        memoryAllocationView_msg_buildProject2,
        memoryAllocationView_msg_setLinkInfoPath1,
        memoryAllocationView_msg_setLinkInfoPath2,
        memoryAllocationView_menu_show,
        memoryAllocationView_action_showAll,
        memoryAllocationView_action_showDefault,
        memoryAllocationView_action_showFilters,
        memoryAllocationView_action_remove,
        memoryAllocationView_orphanedGroups,

        filterMemoryRangesDialog_title,
        filterMemoryRangesDialog_message,

        optimizerAssistantView_description,
        optimizerAssistantView_msg_selectProject,
        optimizerAssistantView_msg_startAnalysis1,
        optimizerAssistantView_msg_startAnalysis2,
        optimizerAssistantView_msg_upgradeCompiler1,
        optimizerAssistantView_msg_upgradeCompiler2,
        optimizerAssistantView_action_start,
        optimizerAssistantView_action_stop,
        optimizerAssistantView_task_running,
        optimizerAssistantView_barTooltip,
        optimizerAssistantView_action_apply,
        optimizerAssistantView_action_isCurrent,
        optimizerAssistantView_action_launch,

        startOptimizationAnalysisDialog_title,
        startOptimizationAnalysisDialog_message,
        startOptimizationAnalysisDialog_note,
        startOptimizationAnalysisDialog_noteText,
        startOptimizationAnalysisDialog_btn_start,
                
        baseGraphicalViewer_lbl_units,
        baseGraphicalViewer_tooltip_size,
        baseGraphicalViewer_tooltip_usage
        ;

    /**
     * Runs once when the class first loads, so the fields are filled before any of them is read.
     */
    static
    {
        // Initialize resource bundle.
        NLS.initializeMessages(BUNDLE_NAME, ProjectViewsMessages.class);
    }
}
