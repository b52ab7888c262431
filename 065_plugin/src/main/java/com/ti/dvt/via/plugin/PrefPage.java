/*
 * Preference page that edits the keys declared by PrefInitializer, using the same activator
 * preference store as the defaults. Each field editor is registered with addField, which lets the
 * page load and store its value, and the GRID style lays the editors out in a grid.
 */
package com.ti.dvt.via.plugin;

import org.eclipse.jface.preference.DirectoryFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.IntegerFieldEditor;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class PrefPage extends FieldEditorPreferencePage implements IWorkbenchPreferencePage {

	public PrefPage() {
		super(GRID);
		setPreferenceStore(Activator.getDefault().getPreferenceStore());
		setDescription("Image Analyzer Preferences");
	}
	@Override
	public void createFieldEditors() {
        IntegerFieldEditor ie = new IntegerFieldEditor(PrefInitializer.READ_LIMIT, "&Read limit:", getFieldEditorParent());
        // The range 1 to Integer.MAX_VALUE rejects zero and negative limits. The editor is
        // disabled, so the read limit is shown but cannot be changed here.
        ie.setValidRange(1, Integer.MAX_VALUE);
        ie.setErrorMessage("The read limit should be between 1 and " + Integer.MAX_VALUE);
        ie.setEnabled(false, getFieldEditorParent());
        addField(ie);
        ie = new IntegerFieldEditor(PrefInitializer.ADDR_SIZE, "&Address width (in bytes, 0 for auto detect)", getFieldEditorParent());
        // Zero is allowed because it means auto detect. This editor is also disabled.
        ie.setValidRange(0, 8);
        ie.setErrorMessage("The address width is 1 for byte addressing (e.g. C6000), 2 for 16-bit addressing (e.g. C28xx). Leave it to 0 for auto detection");
        ie.setEnabled(false, getFieldEditorParent());
        addField(ie);
        ie = new IntegerFieldEditor(PrefInitializer.WORD_SIZE, "&Word size (in bytes, 0 for auto detect):", getFieldEditorParent());
        // Word size is the only editable integer field: 0 (auto detect) up to 4 bytes.
        ie.setValidRange(0, 4);
        ie.setErrorMessage("The word size is 4 bytes for C6000, 2 bytes for C28xx. Leave it to 0 for auto detection");
        addField(ie);
        DirectoryFieldEditor fe = new DirectoryFieldEditor(PrefInitializer.CACHE_DIR, "&Cache directory:", getFieldEditorParent());
        // An empty path is rejected, so the cache directory cannot be cleared from this page.
        fe.setEmptyStringAllowed(false);
        addField(fe);
	}

	/**
	 * Nothing to set up here, because the constructor already assigns the preference store.
	 */
	public void init(IWorkbench workbench) {	
	}

}
