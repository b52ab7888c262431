package com.ti.ccstudio.ui.properties.descriptors;

import com.ti.ccstudio.ui.properties.PropertyContainer;
import com.ti.ccstudio.ui.properties.editors.ICellEditorListener;
import com.ti.ccstudio.ui.properties.editors.TextCellEditor;
import com.ti.ccstudio.ui.properties.editors.TextLabelProvider;
import com.ti.ccstudio.ui.properties.viewer.IEditablePropertyDescriptor;
import com.ti.ccstudio.ui.properties.viewer.IExpandablePropertyDescriptor;
import com.ti.ccstudio.ui.properties.viewer.IPropertyDescriptor2;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.PlatformUI;

/**
 * A free-text property. Besides committed edits, it also reports in-progress typing through
 * propertyChanging.
 */
public class TextPropertyDescriptor extends org.eclipse.ui.views.properties.TextPropertyDescriptor implements IPropertyDescriptor2, ICellEditorListener, IExpandablePropertyDescriptor, IEditablePropertyDescriptor {
	
	/**
	 * True if this text field is editable, false otherwise
	 */
	private boolean fEditable;
	
	/**
	 * Used to set the text color 
	 */
	private boolean fDisabled;
	
	/**
	 * The listener to the property value change.
	 */
	private IPropertyListener fListener;
	
	/**
	 * true if this is expanded.
	 */
	private boolean fExpanded = false;
	
	public TextPropertyDescriptor(Object id, String displayName) {
		super(id, displayName);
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
		// A non-editable text property returns no editor and so cannot be typed into.
		if (!fEditable) {
			return null;
		}
		
		// Registering the descriptor as listener routes both commit and in-progress callbacks back
		// here.
		CellEditor editor = new TextCellEditor(parent);
		((TextCellEditor)editor).setListener(this);
		return editor;
	}
	
	/**
	 * Gets the property label provider.
	 * <p>
	 * If the {@link #setLabelProvider(ILabelProvider) setLabelProvider} method
	 * has been called with a non-<code>null</code> label provider, that label
	 * provider is returned. Otherwise a default label provider is returned. A
	 * new default label provider is created for each call to
	 * <code>getLabelProvider()</code>; the caller must dispose the provider
	 * when done with it.
	 * </p>
	 * 
	 * @return a label provider
	 */
	public ILabelProvider getLabelProvider() {
		if (isLabelProviderSet()) {
			return super.getLabelProvider();
		}
			
		
		// Return default label provider
		return new TextLabelProvider();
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
			// Editors may commit a container, so its value is extracted before notifying.
			if (value instanceof PropertyContainer) {
				theValue = ((PropertyContainer)value).getValue();
			}
			final Object notifyValue = theValue;
			Runnable r = new Runnable() {
				  public void run() {
					  fListener.propertyChanged(getId(), notifyValue);
				  }
			};
			// Runs later on the UI thread, so it must not be relied on to have finished when this
			// method returns.
			PlatformUI.getWorkbench().getDisplay().asyncExec(r);			
		}
	}

    /**
     * Called while the user is still typing, before the value is committed. The value is converted
     * to a string, so a null value throws when the queued task runs rather than at this call.
     */
    public void CellValueChanging(final Object value) {
        if (fListener != null) {
            Runnable r = new Runnable() {
                public void run() {
                    fListener.propertyChanging(getId(), value.toString());
                }
            };
            // Each change queues its own task, so fast typing produces one propertyChanging call
            // per change, in order.
            PlatformUI.getWorkbench().getDisplay().asyncExec(r);
        }
    }
	
}
