/*
 * Edits a file path by opening an SWT file dialog filtered by the given names and extensions, and
 * can mirror the path into a PropertyContainer. doSetValue keeps the container and stores the
 * previous path in fLastValue. deactivate copies the label text into the container and notifies
 * the listener only when that text differs from fLastValue.
 */
package com.ti.ccstudio.ui.properties.editors;

import com.ti.ccstudio.ui.properties.PropertyContainer;

import org.eclipse.jface.viewers.DialogCellEditor;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;

public class FileBrowseCellEditor extends DialogCellEditor implements ICellEditor2 {

	protected Object fContainer;
	protected ICellEditorListener fListener;
	protected String[] fFilterExtension;
	protected String[] fFilterName;
	/**
	 * Starts as a plain Object that no path string equals, so a deactivate before any doSetValue
	 * counts as a change.
	 */
	protected Object fLastValue = new Object();
	
	public FileBrowseCellEditor(Composite parent, String[] filterName, String[] filterExtension) {
		super(parent);
		fFilterName = filterName;
		fFilterExtension = filterExtension;
	}
	
    protected Object openDialogBox(Control cellEditorWindow) {
        FileDialog dlg = new FileDialog(super.getControl().getShell());
        dlg.setFilterExtensions(fFilterExtension);
        dlg.setFilterNames(fFilterName);
        // FileDialog.open returns the chosen path, or null when the user cancels.
        return dlg.open();
    }

	protected Object doGetValue() {
		if (fContainer != null)
			return fContainer;
		return super.doGetValue();
	}

	protected void doSetValue(Object value) {
		Object newValue = value;
		if (fContainer != null && !(value instanceof PropertyContainer)) {
			((PropertyContainer)fContainer).setValue(value);
		} else if (value instanceof PropertyContainer){
			fContainer = value;
			((PropertyContainer)value).setValue(value.toString());
			newValue = (String)((PropertyContainer)value).getValue();
		}
		// The previous path is read before super.doSetValue replaces it, and when there is none
		// the new value becomes the baseline.
		fLastValue = super.doGetValue();
		if (fLastValue == null)
			fLastValue = newValue;
		super.doSetValue(newValue);
	}
	
	public void deactivate() {
		if (!isValueValid())
			return;
		if (fContainer != null) {
			((PropertyContainer)fContainer).setValue(getDefaultLabel().getText());
		} 
		super.deactivate();
		if (fListener != null &&
			!fLastValue.equals(getDefaultLabel().getText())) {
			fListener.editCompleted(getDefaultLabel().getText());
		}
	}
	
	public void setListener(ICellEditorListener listener) {
		fListener = listener;
	}
}
