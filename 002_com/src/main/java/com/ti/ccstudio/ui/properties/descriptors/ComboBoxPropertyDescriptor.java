/*
 * A combo-box property descriptor that adds editable, disabled and expanded flags to the Eclipse
 * base descriptor. When the property is editable, it builds a read-only combo cell editor over the
 * given labels and registers itself as that editor's listener. editCompleted then unwraps any
 * PropertyContainer value and forwards the value to the property listener on the display thread.
 */
package com.ti.ccstudio.ui.properties.descriptors;

import com.ti.ccstudio.ui.properties.PropertyContainer;
import com.ti.ccstudio.ui.properties.editors.ComboBoxCellEditor;
import com.ti.ccstudio.ui.properties.editors.ComboBoxLabelProvider;
import com.ti.ccstudio.ui.properties.editors.ICellEditorListener;
import com.ti.ccstudio.ui.properties.viewer.IEditablePropertyDescriptor;
import com.ti.ccstudio.ui.properties.viewer.IExpandablePropertyDescriptor;
import com.ti.ccstudio.ui.properties.viewer.IPropertyDescriptor2;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.PlatformUI;

public class ComboBoxPropertyDescriptor extends org.eclipse.ui.views.properties.ComboBoxPropertyDescriptor implements IPropertyDescriptor2, ICellEditorListener, IExpandablePropertyDescriptor, IEditablePropertyDescriptor {

	
	/**
	 * The listener to the property value change.
	 */
	private IPropertyListener fListener;
	
	/**
	 * True if this property is editable, false otherwise
	 */
	private boolean fEditable;
	
	/**
	 * Used to set the text color 
	 */
	private boolean fDisabled;
	
	/**
	 * true if this is expanded.
	 */
	private boolean fExpanded = false;
	
	/**
	 * The labels offered by the combo box
	 */
	private String[] fLabels;

	/**
	 * fLabels holds the caller's array reference, and both the cell editor and the default label
	 * provider are built from it.
	 */
	public ComboBoxPropertyDescriptor(Object id, String displayName, String[] labelsArray) {
		super(id, displayName, labelsArray);
		fLabels = labelsArray;
	}
	
	public void setEditable(boolean editable) {
		fEditable = editable;
	}

	@Override
	public boolean isEditable() {
		return fEditable;
	}

	public void setDisabled(boolean disabled) {
		fDisabled = disabled;
	}

	@Override
	public void setExpanded(boolean expanded) {
		fExpanded = expanded;
	}

	@Override
	public CellEditor createPropertyEditor(Composite parent) {
		// A non-editable property gets no cell editor at all, and the result is null.
		if (!fEditable) {
			return null;
		}
		
		// SWT.READ_ONLY limits the combo to the offered labels. The editor then reports completed
		// edits back to this descriptor through editCompleted.
		CellEditor editor = new ComboBoxCellEditor(parent, fLabels, SWT.READ_ONLY);
		((ComboBoxCellEditor)editor).setListener(this);
		return editor;
	}
	
	@Override
	public ILabelProvider getLabelProvider() {
		if (isLabelProviderSet()) {
			return super.getLabelProvider();
		}
		// When no label provider has been set, a new ComboBoxLabelProvider is built from the same
		// labels on each call.
		return new ComboBoxLabelProvider(fLabels);
	}



	@Override
	public void setPropertyChangeListener(IPropertyListener listener) {
		fListener = listener;
	}


	@Override
	public boolean isExpanded() {
		return fExpanded;
	}


	@Override
	public int getTextColor() {
		// Disabled entries use the dark gray SWT system color, and all others use black.
		if (fDisabled) {
			return SWT.COLOR_DARK_GRAY;
		}
		return SWT.COLOR_BLACK;
	}
	
	@Override
	public void editCompleted(Object value) {
		if (fListener != null) {
			// Inform this value change to listener.
			Object theValue = value;
			// The editor may pass either a plain value or a PropertyContainer, so the container's
			// current value is unwrapped before notifying.
			if (value instanceof PropertyContainer) {
				theValue = ((PropertyContainer)value).getValue();
			}
			final Object notifyValue = theValue;
			Runnable r = new Runnable() {
				  public void run() {
					  fListener.propertyChanged(getId(), notifyValue);
				  }
			};
			// asyncExec queues the notification on the display thread and returns at once, so the
			// listener runs later rather than inside this call.
			PlatformUI.getWorkbench().getDisplay().asyncExec(r);			
		}
	}
	
	
}
