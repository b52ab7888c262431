// Stand-in for Eclipse CDT managed build UI's org.eclipse.cdt.managedbuilder.ui.properties.AbstractToolSettingUI: the field-editor page that shows a tool's or category's options from the tool settings store.
package org.eclipse.cdt.managedbuilder.ui.properties;

import org.eclipse.cdt.managedbuilder.core.IResourceInfo;
import org.eclipse.jface.preference.FieldEditorPreferencePage;

public abstract class AbstractToolSettingUI extends FieldEditorPreferencePage {
	private static final ToolSettingsPrefStore defaultStore = new ToolSettingsPrefStore();

	protected final IResourceInfo fInfo;
	private boolean dirty;

	protected AbstractToolSettingUI(IResourceInfo info) {
		super(GRID);
		this.fInfo = info;
		noDefaultAndApplyButton();
	}

	/** The store the field editors work on. */
	protected ToolSettingsPrefStore getToolSettingsPrefStore() {
		return defaultStore;
	}

	@Override
	protected org.eclipse.jface.preference.IPreferenceStore doGetPreferenceStore() {
		return getToolSettingsPrefStore();
	}

	public IResourceInfo getResourceInfo() {
		return fInfo;
	}

	public boolean isDirty() {
		return dirty;
	}

	public void setDirty(boolean dirty) {
		this.dirty = dirty;
	}

	/** Adds no field editors of its own; subclasses add the ones of their options. */
	@Override
	protected void createFieldEditors() {
	}

	/** Loads the field editors from the store again. */
	public abstract void setValues();
}
