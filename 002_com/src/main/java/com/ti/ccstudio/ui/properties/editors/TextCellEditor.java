/*
 * Edits text cells, optionally backed by a PropertyContainer. It reports live typing to a
 * TextPropertyDescriptor listener and finished edits to any ICellEditorListener.
 */
package com.ti.ccstudio.ui.properties.editors;

import com.ti.ccstudio.ui.properties.PropertyContainer;
import com.ti.ccstudio.ui.properties.descriptors.TextPropertyDescriptor;

import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.widgets.Composite;

public class TextCellEditor extends org.eclipse.jface.viewers.TextCellEditor implements ICellEditor2 {
	
	protected Object fContainer;
	protected ICellEditorListener fListener;
	protected String fLastValue = "";
	
	public TextCellEditor(Composite parent) {
		super(parent);
	}
	
	protected Object doGetValue() {
		if (fContainer != null)
			return fContainer;
		return super.doGetValue();
	}

	protected void doSetValue(Object value) {
		Object newValue = value;
		if (value instanceof PropertyContainer) {
			fContainer = value;
			((PropertyContainer)value).setValue(value.toString());
			newValue = (String)((PropertyContainer)value).getValue();
		}
		if (newValue instanceof String)
			fLastValue = (String)newValue;
		super.doSetValue(newValue);
	}
	
	protected void editOccured(ModifyEvent e) {
		super.editOccured(e);
		// Each modification passes the current text, so the descriptor sees intermediate values
		// before focus is lost.
		if (fListener != null && fListener instanceof TextPropertyDescriptor)
			((TextPropertyDescriptor)fListener).CellValueChanging(text.getText());
	}
		
	protected void focusLost() {
		if (fContainer != null) {
			((PropertyContainer)fContainer).setValue(text.getText());
			// The container is updated before the apply event fires, so listeners that read
			// doGetValue get the container holding the new text.
			fireApplyEditorValue();
		}
		super.focusLost();
		// Example: with fLastValue "abc", typed text "abd" notifies with "abd", while retyping
		// "abc" notifies nothing.
		if (fListener != null &&
			!fLastValue.equals(text.getText())) {
			fListener.editCompleted(text.getText());
		}
	}
	
	public void setListener(ICellEditorListener listener) {
		fListener = listener;
	}
}
