/*
 * Builds a grid of field editors for debugger options. FieldEditorPreferencePage loads and saves
 * each editor under its key, and the addField order sets the order on the page. Most editors use
 * the debug UI plugin's preference store, which the constructor sets. The shared target
 * configuration directory editor overrides getPreferenceStore, so it reads and writes the system
 * setup UI plugin's store instead. The first checkbox is added only when
 * PerspectiveTracker.fCCSProduct is true.
 */
package com.ti.ccstudio.debug.ui.preferences;

import com.ti.ccstudio.debug.internal.ui.CCSDebugUIPreferenceInitializer;
import com.ti.ccstudio.debug.internal.ui.PerspectiveTracker;
import com.ti.ccstudio.debug.ui.CCSDebugUIPlugin;
import com.ti.ccstudio.debug.ui.DebugViewOpener;
import com.ti.ccstudio.system.setup.ui.internal.SystemSetupUIPlugin;

import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.DirectoryFieldEditor;
import org.eclipse.jface.preference.FieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.IntegerFieldEditor;
import org.eclipse.jface.preference.RadioGroupFieldEditor;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class GeneralDebugPreferencePage extends FieldEditorPreferencePage implements IWorkbenchPreferencePage {
    /**
     * The two trailing newlines leave blank lines between the description text and the editors
     * below it.
     */
    final static String DESCRIPTION = "Debug Preferences Setting" + "\n\n";

    public GeneralDebugPreferencePage() {
        // GRID places each editor's label and control in columns of a shared grid, so the labels
        // line up.
        super(FieldEditorPreferencePage.GRID);
        setDescription(DESCRIPTION);
        // Must be set before the page's contents are created, because FieldEditorPreferencePage
        // gives each added editor this store when it loads the editor's value.
        setPreferenceStore(CCSDebugUIPlugin.getDefault().getPreferenceStore());
    }

    @Override
    public void init(IWorkbench workbench) {
    }

    @Override
    protected void createFieldEditors() {
        FieldEditor fe = null;

        // When the flag is false, this page neither shows nor saves PREF__SWITCH_TO_CCS_EDIT.
        if (PerspectiveTracker.fCCSProduct) {
            fe =
                    new BooleanFieldEditor(PerspectiveTracker.PREF__SWITCH_TO_CCS_EDIT,
                            "Switch to CCSEdit perspective when all debug sessions are terminated",
                            getFieldEditorParent());
            addField(fe);
        }

        // Rebuild program before loading?
        fe =
                new BooleanFieldEditor("REBUILD_PROGRAM_BEFORE_LOADING", //$NON-NLS-1$
                        "Rebuild the program (if required) before loading", // //$NON-NLS-1$
                        getFieldEditorParent());
        addField(fe);

        // display advice while launch
        fe =
                new BooleanFieldEditor("PROMPT_FOR_ADVISOR_REMARKS_ON_LAUNCH", //$NON-NLS-1$
                        "Display ULP Advice \u2122 notification dialog prior to debug launch", // //$NON-NLS-1$
                        getFieldEditorParent());
        addField(fe);

        // sort Groups by name while Debugging...
        fe =
                new BooleanFieldEditor("PREF_SORT_GROUPS_BY_NAME", //$NON-NLS-1$
                        "Sort groups by name in Debug view", // //$NON-NLS-1$
                        getFieldEditorParent());

        addField(fe);

        // display Debug view on debug session start
        fe =
                new BooleanFieldEditor(DebugViewOpener.PREF__AUTOMATICALLY_ACTIVATE_DEBUG_VIEW, //$NON-NLS-1$
                        "Activate Debug view when starting a debug session", //$NON-NLS-1$
                        getFieldEditorParent());
        addField(fe);

        // Each pair is a button label followed by the value stored for it. For example, picking
        // "Prompt" stores "prompt" under RELOAD_PROGRAM_IF_CHANGED.
        String[][] values =
                new String[][] { { "Always", "always" }, { "Never", "never" },
                        { "Prompt", "prompt" } };

        // Handle reload option
        fe =
                new RadioGroupFieldEditor("RELOAD_PROGRAM_IF_CHANGED", //$NON-NLS-1$
                        "Reload the program automatically if the program file changes", //$NON-NLS-1$
                        3, values, getFieldEditorParent(), true);

        // The 3 columns lay the three buttons out in one row, and the final true wraps them in a
        // titled group box.
        addField(fe);

        // Specify the refresh interval
        IntegerFieldEditor fe1 =
                new IntegerFieldEditor("CONTINUE_REFRESH_INTERVAL", //$NON-NLS-1$
                        "Continuous refresh interval (milliseconds)", //$NON-NLS-1$
                        getFieldEditorParent());
        // With Integer.MAX_VALUE as the upper bound, any int at or above the minimum is accepted.
        // Text that is not an integer, or a value below the minimum, shows the error below and
        // marks the page invalid.
        fe1.setValidRange(CCSDebugUIPreferenceInitializer.CONTINUOUS_REFRESH_INTERVAL_MIN, Integer.MAX_VALUE);
        fe1.setErrorMessage("Value must be an integer and at least 100 milliseconds.");
        addField(fe1);

        // Register the CCXML location preference entry.
        fe =
                new DirectoryFieldEditor("USER_TARGET_CFG_DIR",
                //$NON-NLS-1$
                        "Shared target configuration directory", //$NON-NLS-1$
                        getFieldEditorParent()) {
                    @Override
                    public IPreferenceStore getPreferenceStore() {
                        // Reads and writes of this editor go through this getter, so its value is
                        // kept in the system setup store, not the store set in the constructor.
                        return SystemSetupUIPlugin.getDefault().getPreferenceStore();
                    }

                    @Override
                    public void setValidateStrategy(int value) {
                        // Whatever strategy the caller asks for is ignored, so the path is checked
                        // on every keystroke rather than when the field loses focus.
                        super.setValidateStrategy(VALIDATE_ON_KEY_STROKE);
                    }
                };
        addField(fe);
    }
}
