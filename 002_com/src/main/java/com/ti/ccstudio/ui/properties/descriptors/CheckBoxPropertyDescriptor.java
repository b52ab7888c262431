package com.ti.ccstudio.ui.properties.descriptors;

import com.ti.ccstudio.ui.properties.PropertyContainer;
import com.ti.ccstudio.ui.properties.editors.CheckBoxCellEditor;
import com.ti.ccstudio.ui.properties.editors.CheckBoxLabelProvider;
import com.ti.ccstudio.ui.properties.editors.ICellEditorListener;
import com.ti.ccstudio.ui.properties.viewer.IEditablePropertyDescriptor;
import com.ti.ccstudio.ui.properties.viewer.IExpandablePropertyDescriptor;
import com.ti.ccstudio.ui.properties.viewer.IPropertyDescriptor2;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.views.properties.PropertyDescriptor;

/**
 * A boolean property that is edited through a check box cell editor. It reports committed values
 * to its listener asynchronously on the UI thread.
 */
public class CheckBoxPropertyDescriptor extends PropertyDescriptor implements IPropertyDescriptor2, ICellEditorListener, IExpandablePropertyDescriptor, IEditablePropertyDescriptor {

	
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
	 * Constructor for CheckBoxPropertyDescriptor
	 * 
	 * @param id property id
	 * @param displayName  properity display name
	 */
	public CheckBoxPropertyDescriptor(Object id, String displayName) {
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
		// A read-only property gets no cell editor at all, so the cell cannot be activated.
		if (!fEditable) {
			return null;
		}
		
		// The descriptor registers itself as the editor's listener so that editCompleted receives
		// the committed value.
		CellEditor editor = new CheckBoxCellEditor(parent);
		((CheckBoxCellEditor)editor).setListener(this);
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
		return new CheckBoxLabelProvider();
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
			// A disabled property is only greyed out. It can still be edited if setEditable(true)
			// was called.
			return SWT.COLOR_DARK_GRAY;
		}
		return SWT.COLOR_BLACK;
	}
	
	@Override
	public void editCompleted(Object value) {
		if (fListener != null) {
			// Inform this value change to listener.
			Object theValue = value;
			// An editor may hand back either the container or a raw value, so the container is
			// unwrapped first.
			if (value instanceof PropertyContainer) {
				theValue = ((PropertyContainer)value).getValue();
			}
			// pick the value opposite of the value being passed.
			final Object notifyValue = !((Boolean)theValue).booleanValue();
			Runnable r = new Runnable() {
				  public void run() {
					  fListener.propertyChanged(getId(), notifyValue);
				  }
			};
			// asyncExec runs the listener later on the UI thread, so the notification arrives
			// after this method has returned.
			PlatformUI.getWorkbench().getDisplay().asyncExec(r);			
		}
	}
	
}
