/*
 * Edits a choice from a fixed item list through a CCombo. It accepts either a bare Integer index
 * or a PropertyContainer that holds an index or an item string. doSetValue records the starting
 * index in lastSelelection. Selection events and the post-apply hook compare the current index
 * with it and call the ICellEditorListener only on a change. The pre-apply hook writes the chosen
 * index back into the container.
 */
package com.ti.ccstudio.ui.properties.editors;

import com.ti.ccstudio.ui.properties.PropertyContainer;

import org.eclipse.jface.viewers.ComboBoxCellEditorProxy;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class ComboBoxCellEditor extends ComboBoxCellEditorProxy 
								implements ICellEditor2, SelectionListener {

	protected Object fContainer;
	protected ICellEditorListener fListener;
	protected int lastSelelection;
	protected CCombo fComboBox;
	
	public ComboBoxCellEditor(Composite parent, String[] items, int style) {
		super(parent, items, style);
	}

	protected Control createControl(Composite parent) {
		Control control = super.createControl(parent);
		// The cast relies on the superclass building a CCombo, and the selection listener
		// registered here drives itemSelected.
		fComboBox = ((CCombo)control);
		fComboBox.addSelectionListener(this);
		return control;
	}
	
	protected Object doGetValue() {
		if (fContainer != null)
			return fContainer;
		return super.doGetValue();
	}

	protected void	doSetValue(Object value) {
		Integer selection = 0;
		if (value instanceof PropertyContainer) {
			fContainer = value;
			Object obj = ((PropertyContainer)value).getValue();
			// if the value is String type then work out an Integer value
			if (!(obj instanceof Integer)) {
				String[] items = getItems();
				for (int i=0; i<items.length; i++) {
					// Example: items {"Low", "High"} with a stored value of "High" give selection
					// 1, while a string that matches no item leaves the index at 0.
					if (items[i].equals((String)obj)) {
						selection = i;
						break;
					}
				}
			} else {
				selection = (Integer)obj;
			}
		} else 
			selection = (Integer)value;
		
		lastSelelection = selection;
		super.doSetValue(selection);
	}
	
	protected void preApplyEditorValueAndDeactive() {
		if (fContainer != null) {
			((PropertyContainer)fContainer).setValue(fComboBox.getSelectionIndex());
		}
	}
	
	protected void postApplyEditorValueAndDeactive() {
		// inform the listener that the combo list has been updated
		if (fListener != null &&
			fComboBox.getSelectionIndex() != lastSelelection) {
        	fListener.editCompleted(fComboBox.getSelectionIndex());
		}
	}
	
	public void setListener(ICellEditorListener listener) {
		fListener = listener;
	}
	
	public void widgetDefaultSelected(SelectionEvent e) {
		itemSelected(e);
	}

	public void widgetSelected(SelectionEvent e) {
		itemSelected(e);
	}
	
	protected void itemSelected(SelectionEvent e) {
		if (e.getSource().equals(fComboBox)) {
			boolean hasChanged = (fComboBox.getSelectionIndex() != lastSelelection);
			if (fListener != null && hasChanged) {
        		fListener.editCompleted(fComboBox.getSelectionIndex());
			}
		}
	}
}
