package com.ti.ccstudio.debug.mptv.actions;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.dialogs.PreferencesUtil;

/**
 * View action that opens the workbench Colors and Fonts preference page. It keeps no view state,
 * so init and selectionChanged have nothing to do.
 */
public class ColorsAndFontsActionDelegate implements IViewActionDelegate {

    /**
     * An action is registered with this id.
     */
    public static final String ACTION_ID = "com.ti.ccstudio.debug.mptv.actions.ColorsAndFontsPref"; //$NON-NLS-1$

    /**
     * constant for the Fonts & Colors preference page id.
     */
    public static final String COLORS_FONTS_PREFERENCE_ID = "org.eclipse.ui.preferencePages.ColorsAndFonts"; //$NON-NLS-1$

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.ui.IViewActionDelegate#init(org.eclipse.ui.IViewPart)
     */
    @Override
    public void init(IViewPart view) {
        /*
         * This stub is intentionally blank. This action is not dependent on any state in the
         * controlling view
         */
    }

    /**
     * Opens the Colors and Fonts preference page.
     */
    @Override
    public void run(IAction action) {
        // A null shell and null display list show the dialog with only the given page id
        // available, and no page data is passed.
        PreferenceDialog d = PreferencesUtil.createPreferenceDialogOn(null,
                ColorsAndFontsActionDelegate.COLORS_FONTS_PREFERENCE_ID, null, null);

        // TODO: Implement a mechanism to set the preference page to something to select the fonts and color category
        // when it initially shows up.
        d.open();
    }

    @Override
    public void selectionChanged(IAction action, ISelection selection) {
        /*
         * This stub currently does nothing. Depending on the selection, the action icon and tooltip could change.
         */
    }
}
