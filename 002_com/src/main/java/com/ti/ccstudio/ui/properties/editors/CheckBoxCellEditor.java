/*
 * Edits a boolean cell without any widget: each activation flips the value, either the Boolean
 * held directly or the Boolean inside a PropertyContainer. It then fires the apply event and
 * notifies the optional ICellEditorListener given through setListener. doSetValue must supply a
 * value before the first activation.
 */
package com.ti.ccstudio.ui.properties.editors;

import com.ti.ccstudio.ui.properties.PropertyContainer;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class CheckBoxCellEditor extends CellEditor implements ICellEditor2 {
	
	protected Object fValue = null;
	protected ICellEditorListener fListener;
	private static final int fDefaultStyle = (SWT.NONE);

	public CheckBoxCellEditor() {
		setStyle(fDefaultStyle);
	}

    public CheckBoxCellEditor(Composite parent) {
        this(parent, fDefaultStyle);
    }

    public CheckBoxCellEditor(Composite parent, int style) {
        super(parent, style);
    }

	/**
	 * No control is created, because the toggle happens wholly in activate and there is nothing to
	 * lay out or focus.
	 */
	protected Control createControl(Composite parent) {
		return null;
	}

	protected Object doGetValue() {
		return fValue;
	}

	protected void doSetValue(Object value) {
        fValue = value;
    }

    protected void doSetFocus() {
        // nothing to do
    }

    /**
     * Toggles the check state on activation.
     */
    public void activate() {
    	boolean theValue = false;
    	// A container is updated in place, so doGetValue keeps returning the same object and only
    	// its inner value changes.
    	if (fValue instanceof PropertyContainer) {
	    	boolean value = (Boolean)((PropertyContainer)fValue).getValue();
	    	theValue = !value;
	    	((PropertyContainer)fValue).setValue(theValue);
	    } else {
	     	theValue = !((Boolean)fValue).booleanValue();
	     	fValue = theValue;
	    }
        fireApplyEditorValue();
        
        // inform the listener that the check box cell editor has been updated
        if (fListener != null) {
        	fListener.editCompleted(!theValue);
        }
    }
    
    public void setListener(ICellEditorListener listener) {
    	fListener = listener;
    }
}
