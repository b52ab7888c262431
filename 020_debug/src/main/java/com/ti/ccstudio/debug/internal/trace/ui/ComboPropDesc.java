package com.ti.ccstudio.debug.internal.trace.ui;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.views.properties.ComboBoxPropertyDescriptor;

/**
 * PropertyDescriptor for a combo box.
 */
class ComboPropDesc extends ComboBoxPropertyDescriptor {

    /**
     * Since we add an override to get the data of the active cell editor, we
     * need the original set of strings. This stores them for later usage in the
     * subclass.
     */
	protected String[] mylabels;

	/**
	 * Constructor
	 */
	ComboPropDesc (Object id, String displayName, String[] labelsArray) {

		// Initialize superclass.
		super (id, displayName, labelsArray);

		// The same array is handed to the superclass and kept here; the cell editor below is built
		// from this field, so its item order matches the indexes the superclass descriptor works
		// with.
		mylabels = labelsArray;
	}

	/**
	 * @see org.eclipse.ui.views.properties.ComboBoxPropertyDescriptor#createPropertyEditor
	 *      (org.eclipse.swt.widgets.Composite)
	 */
	public CellEditor createPropertyEditor (Composite parent) {

		// Create a read-only instance of the ComboBoxCellEditor.
		CellEditor editor = new ComboBoxCellEditor (parent, mylabels,
				SWT.READ_ONLY) {

			/**
			 * Overrides getValue. The setValue directs the combo box to select
			 * a value if a string with the name of a predefined combo item is
			 * sent. The getValue routine returns the selected combo index, so
			 * for retrievals, we translate that back to the item string.
			 * 
			 * @see org.eclipse.jface.viewers.CellEditor#doGetValue()
			 */
			protected Object doGetValue () {
				// The combo reports the selected index as an Integer; anything else is passed
				// through unchanged.
				Object x = super.doGetValue ();
				if (x instanceof Integer) {
					// An index outside the items array, such as -1 for no selection, yields
					// no value.
					int i = ((Integer) x).intValue ();
					if (i < 0 || i >= getItems ().length) {
						return null;
					}
					return getItems ()[i];
				}
				return x;
			}

			/**
			 * Convert value back to an index.
			 */
			protected void doSetValue (Object value) {
				// Matching is by String equality against the items; a null or unknown value leaves
				// the index at -1, which selects nothing.
				String[] x = getItems ();
				int index = -1;
				if (x != null) {
					for (int i = 0; i < x.length; i++) {
						if (x[i].equals (value)) {
							index = i;
							break;
						}
					}
				}
				super.doSetValue (index);
			}
		};

		return editor;
	}

}
