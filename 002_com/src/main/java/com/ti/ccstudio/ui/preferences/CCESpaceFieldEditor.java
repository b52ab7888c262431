package com.ti.ccstudio.ui.preferences;

import org.eclipse.swt.widgets.Composite;

/**
 * A label in Preference pages meant to clear space for sections, etc.
 */
public class CCESpaceFieldEditor extends CCELabelFieldEditor {

	/**
	 * Creates an empty label.
	 * 
	 * @param parent the parent of the field editor's control
	 */
	public CCESpaceFieldEditor(Composite parent) {
		// Empty text gives a blank, full-width row.
		super("", parent);
	}

}
