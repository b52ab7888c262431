/*
 * Builds a grid page with three checkboxes, each stored as a boolean under its key in the debug UI
 * plugin's preference store. The keys decide which symbols are hidden. The page description and
 * every checkbox label come from CCSDebugUIMessages constants, so changing the text means editing
 * those messages, not this class.
 */
package com.ti.ccstudio.debug.ui.preferences;

import com.ti.ccstudio.debug.ui.CCSDebugUIMessages;
import com.ti.ccstudio.debug.ui.CCSDebugUIPlugin;

import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.FieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class ModulesViewPreferencePage extends FieldEditorPreferencePage implements
        IWorkbenchPreferencePage {
    public ModulesViewPreferencePage() {
        super(FieldEditorPreferencePage.GRID);
        setDescription(CCSDebugUIMessages.Modules_preference_description);
        // The store is set here so that each checkbox added later loads its value from it and
        // saves back to it.
        setPreferenceStore(CCSDebugUIPlugin.getDefault().getPreferenceStore());
    }

    /**
     * Public page identifier string, kept as a constant so other code can refer to this page.
     */
    public static final String ID = "com.ti.ccstudio.debug.ui.preferences.ModulesViewPage";

    @Override
    protected void createFieldEditors() {
        FieldEditor fe = null;

        // Toggle symbols with $ visible
        fe =
                new BooleanFieldEditor("HIDE_SYMBOLS_WITH_DOLLAR_SIGN", //$NON-NLS-1$
                        CCSDebugUIMessages.Modules_preference_hideSymbolsWithDollar, //$NON-NLS-1$
                        getFieldEditorParent());
        addField(fe);

        // Toggle symbols with underscore visible
        fe =
                new BooleanFieldEditor("HIDE_SYMBOLS_WITH_DOUBLE_UNDERSCORE", //$NON-NLS-1$
                        CCSDebugUIMessages.Modules_preference_hideSymbolsWithDoubleUnderScore, //$NON-NLS-1$
                        getFieldEditorParent());
        addField(fe);

        // Toggle library symbols visible
        fe =
                new BooleanFieldEditor("HIDE_LIBRARY_SYMBOLS", //$NON-NLS-1$
                        CCSDebugUIMessages.Modules_preference_hideLibrarySymbols, //$NON-NLS-1$
                        getFieldEditorParent());
        addField(fe);
    }

    @Override
    public void init(IWorkbench workbench) {
    }

}
