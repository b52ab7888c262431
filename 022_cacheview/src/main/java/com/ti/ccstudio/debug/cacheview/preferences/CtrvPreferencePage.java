/*
 * Builds the cache view preference page from field editors backed by the plug-in's preference
 * store: a spacer, a link that opens the workbench Colors and Fonts page, a second spacer, and a
 * combo that picks the hex data format. The page can be tied to a cache view, either through the
 * view-taking constructor or by init finding the open view.
 */
package com.ti.ccstudio.debug.cacheview.preferences;

import com.ti.ccstudio.debug.cacheview.CacheViewPlugin;
import com.ti.ccstudio.debug.cacheview.CacheViewUIMessages;
import com.ti.ccstudio.debug.cacheview.ui.internal.CtrvView;
import com.ti.ccstudio.ui.preferences.CCEComboFieldEditor;
import com.ti.ccstudio.ui.preferences.CCELinkLabelFieldEditor;
import com.ti.ccstudio.ui.preferences.CCESpaceFieldEditor;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.dialogs.PreferencesUtil;

/**
 * This class represents a preference page
 */
public class CtrvPreferencePage extends FieldEditorPreferencePage implements IWorkbenchPreferencePage
{
    /**
     * The cache view this page belongs to; it stays null unless the constructor receives one or
     * init finds one.
     */
    CtrvView fCtrvView = null;

    /**
     * A single instance, created before either constructor body runs, so it already exists when
     * createFieldEditors hands it to the link editor.
     */
    PreferenceSelectionListener fSelectionListener = new PreferenceSelectionListener();

    /**
     * Constructor
     */
    public CtrvPreferencePage()
    {
        // GRID places each field editor's label and control in grid columns.
        super(GRID);
        String description = CacheViewUIMessages.Ctrv_Preference_Description;
        setDescription(description);
        // Field editors load and store their values through the store set here.
        setPreferenceStore(CacheViewPlugin.getDefault().getPreferenceStore());
    }

    /**
     * Constructor of Ctrv preference page for the given view.
     * @param view
     */
    public CtrvPreferencePage(CtrvView view)
    {
        // Calls the default constructor first, so the description and store are set before the
        // view is recorded.
        this();
        fCtrvView = view;
    }

    public void init(IWorkbench workbench)
    {
        IViewPart ctrv = workbench.getActiveWorkbenchWindow().getActivePage()
                .findView("com.ti.ccstudio.debug.ui.CtrvView"); //$NON-NLS-1$

        // If no view with that id is open, or it has another type, fCtrvView keeps whatever value
        // it already had.
        if (ctrv instanceof CtrvView)
        {
            fCtrvView = (CtrvView) ctrv;
        }
    }

    /*
     * @see FieldEditorPreferencePage#createFieldEditors
     */
    @Override
    protected void createFieldEditors()
    {
        // add a space
        CCESpaceFieldEditor spaceFieldEditorObj = new CCESpaceFieldEditor(
                getFieldEditorParent());
        addField(spaceFieldEditorObj);
        // create Appearance field editor
        CCELinkLabelFieldEditor modifyAppearanceLabel;
        modifyAppearanceLabel = new CCELinkLabelFieldEditor(
                CacheViewUIMessages.Ctrv_Preference_Appearance, fSelectionListener,
                getFieldEditorParent());
        addField(modifyAppearanceLabel);
        // add a space
        spaceFieldEditorObj = new CCESpaceFieldEditor(getFieldEditorParent());
        addField(spaceFieldEditorObj);

        // A set drops duplicate labels, and its iteration order, which feeds the combo, is not
        // fixed.
        Set<String> comboList = new HashSet<String>();
        comboList.add(CacheViewUIMessages.Ctrv_Preference_HexDataFormat_TIStyle);
        comboList.add(CacheViewUIMessages.Ctrv_Preference_HexDataFormat_CStyle);

        // Uses the same key the initializer gives the TI-style default.
        final CCEComboFieldEditor dataFormat = new CCEComboFieldEditor(
                ICtrvViewPreferences.CACHE_VIEW_HEX_DATA_FORMAT, comboList,
                CacheViewUIMessages.Ctrv_Preference_HexDataFormatComboBoxName,
                25, true, null, null,
                getFieldEditorParent());

        // Preselects the TI-style label, which matches the registered default.
        dataFormat.setStringValue(CacheViewUIMessages.Ctrv_Preference_HexDataFormat_TIStyle);
        dataFormat.setFocus();

        addField(dataFormat);
    }

    /**
     * This class extends SelectionAdapter. When the link is clicked the Colors and Fonts
     * preference page is opened.
     */
    public class PreferenceSelectionListener extends SelectionAdapter
    {
        /*
         * @see SelectionListener#widgetSelected
         */
        @Override
        public void widgetSelected(SelectionEvent event)
        {
            // A null shell and a null page filter open the full workbench preference dialog with
            // the Colors and Fonts page selected.
            PreferenceDialog colorsAndFontsPreferenceDialog = PreferencesUtil
                    .createPreferenceDialogOn(null,
                            CtrvPreferencePage.COLORS_FONTS_PREFERENCE_ID, null,
                            null);

            colorsAndFontsPreferenceDialog.open();
        }
    }

    /**
     * The Preference Page Id for 'Appearance' preference page.
     */
    public static final String COLORS_FONTS_PREFERENCE_ID = "org.eclipse.ui.preferencePages.ColorsAndFonts"; //$NON-NLS-1$

}
