package com.ti.ccstudio.ui.preferences;

import org.eclipse.jface.preference.FieldEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * A field editor that shows only a label across all columns. It loads and stores no preference.
 */
public class CCELabelFieldEditor extends FieldEditor {

	/**
	 * Label for the editor section
	 */
	private Label label;

	/**
	 * Creates the label for a section editor.
	 * 
	 * @param label  the label text of the field editor
	 * @param parent the parent of the field editor's control
	 */
	public CCELabelFieldEditor(String label, Composite parent) {
		// An empty preference name, since nothing is read or stored.
		init("", label);
		createControl(parent);
	}

	@Override
	protected void adjustForNumColumns(int numColumns) {
		((GridData) label.getLayoutData()).horizontalSpan = numColumns;
	}

	@Override
	protected void doFillIntoGrid(Composite parent, int numColumns) {
		label = getLabelControl(parent);
		label.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
	}

	@Override
	protected void doLoad() {
		// Do nothing, label never needs to be loaded
	}

	@Override
	protected void doLoadDefault() {
		// Do nothing, label never has a default value
	}

	@Override
	protected void doStore() {
		// Do nothing, label never needs to be saved
	}

	@Override
	public int getNumberOfControls() {
		// A single control that spans the whole row.
		return 1;
	}

}
