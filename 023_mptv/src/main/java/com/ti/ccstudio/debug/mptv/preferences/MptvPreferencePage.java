/*
 * Builds the plug-in's preference page as a grid of field editors backed by the plug-in preference
 * store. The page shows a link that opens the workbench Colors and Fonts preference dialog, and a
 * combo that picks the hex data format, TI style or C style. The combo uses the same key that
 * MptvPreferenceInitializer gives a TI-style default.
 */
package com.ti.ccstudio.debug.mptv.preferences;

import com.ti.ccstudio.debug.mptv.MptvPlugin;
import com.ti.ccstudio.debug.mptv.MptvUIMessages;
import com.ti.ccstudio.debug.mptv.ui.internal.MptvView;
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

public class MptvPreferencePage
	extends
		FieldEditorPreferencePage
	implements
		IWorkbenchPreferencePage
{
	/**
	 * Stays null unless the one-argument constructor receives a view or init finds an MptvView.
	 */
	MptvView fMptvView = null;
	/**
	 * One listener instance is passed to the appearance link, so each click opens a new dialog.
	 */
	PreferenceSelectionListener fSelectionListener = new PreferenceSelectionListener();
	
	public static final String COLORS_FONTS_PREFERENCE_ID = "org.eclipse.ui.preferencePages.ColorsAndFonts"; //$NON-NLS-1$
	
	public MptvPreferencePage(MptvView mptvView) {
		this();
		fMptvView = mptvView;
	}
	
	public MptvPreferencePage() {
		super(FieldEditorPreferencePage.GRID);
		setDescription(MptvUIMessages.Mptv_Preference_Description);
		setPreferenceStore(MptvPlugin.getDefault().getPreferenceStore());
	}
	
	public class PreferenceSelectionListener extends SelectionAdapter{
		public void widgetSelected(SelectionEvent e){
			// Passing no shell, page filter or data opens the dialog with the Colors and Fonts
			// page selected.
			PreferenceDialog colorsAndFontsPreferenceDialog =
				PreferencesUtil.createPreferenceDialogOn(
		        		null,
		        		COLORS_FONTS_PREFERENCE_ID,
		        		null,
		        		null); 
			colorsAndFontsPreferenceDialog.open();
		}	
	}
	
	public void init(IWorkbench workbench) {
		IViewPart mptvViewPart = null;
		mptvViewPart = workbench.getActiveWorkbenchWindow().getActivePage()
			.findView("com.ti.ccstudio.debug.ui");
		// The instanceof test also handles findView returning null when the view is not open.
		if (mptvViewPart instanceof MptvView) {
			fMptvView = (MptvView) mptvViewPart;
		}
	}
	
	/**
	 * Defines the field editors needed for this particular preference
	 * page.  
	 */
	@Override
	protected void createFieldEditors() {
		
		// Blank spacer rows put gaps above and below the appearance link.
		CCESpaceFieldEditor f1 = new CCESpaceFieldEditor(getFieldEditorParent());
		addField(f1);
		
		CCELinkLabelFieldEditor modifyAppearanceLabel = new CCELinkLabelFieldEditor(
				MptvUIMessages.Mptv_Preference_Appearance,
				fSelectionListener,
				getFieldEditorParent());
		addField(modifyAppearanceLabel);

		CCESpaceFieldEditor f2 = new CCESpaceFieldEditor(getFieldEditorParent());
		addField(f2);	

		// Because this is a set, two identical message strings would give a single combo entry.
		Set<String> comboList = new HashSet<String>();	
		comboList.add(MptvUIMessages.Mptv_Preference_HexDataFormat_TIStyle);
		comboList.add(MptvUIMessages.Mptv_Preference_HexDataFormat_CStyle);
		CCEComboFieldEditor f5 = new CCEComboFieldEditor(
				"com.ti.ccstudio.debug.ui.mptv.hexDataFormat", comboList,
				MptvUIMessages.Mptv_Preference_HexDataFormatComboBoxName,
				25, true, null, null, getFieldEditorParent());

		// TI style hex format is selected by default
		f5.setStringValue(MptvUIMessages.Mptv_Preference_HexDataFormat_TIStyle);
		f5.setFocus();
		// Once createFieldEditors returns, the page loads each added field from the store, so a
		// stored value replaces this initial selection.
		addField(f5);

	}
}
