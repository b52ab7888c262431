package com.ti.ccstudio.ui.properties.descriptors;

import com.ti.ccstudio.ui.properties.PropertyContainer;
import com.ti.ccstudio.ui.properties.editors.FileBrowseCellEditor;
import com.ti.ccstudio.ui.properties.editors.FileBrowseLabelProvider;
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
 * A file-path property that is edited through a browse cell editor with optional dialog filters.
 * Committed paths are reported to its listener asynchronously.
 */
public class FileBrowsePropertyDescriptor extends PropertyDescriptor implements IPropertyDescriptor2, ICellEditorListener, IExpandablePropertyDescriptor, IEditablePropertyDescriptor {

	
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
	 * The filter names passed to the file browse cell editor.
	 */
	private String[] fFilterName;
	
	/**
	 * The filter extensions passed to the file browse cell editor.
	 */
	private String[] fFilterExtension;
	
	/**
	 * true if this is expanded.
	 */
	private boolean fExpanded = false;
	
	/**
	 * Contructor for the FileBrowsePropertyDescriptor
	 * 
	 * @param id the ID of this PropertyDescriptor
	 * @param displayName	the display name for this property descriptor
	 */
	public FileBrowsePropertyDescriptor(Object id, String displayName) {
		super(id, displayName);
	}
	

	public void setEditable(boolean editable) {
		fEditable = editable;
	}

	@Override
	public boolean isEditable() {
		return fEditable;
	}

	/**
	 * Marks this property as disabled, which changes its text color.
	 * 
	 * @param disabled	True if the property is disabled, false otherwise
	 */
	public void setDisabled(boolean disabled) {
		fDisabled = disabled;
	}

	@Override
	public void setExpanded(boolean expanded) {
		fExpanded = expanded;
	}
	
	/**
	 * Sets the filter name.
	 */
	public void setFilterName(String[] name) {
		// The array is stored as given rather than copied, and it is read only when an editor is
		// created. Changes made after that do not reach editors that already exist.
		fFilterName = name;
	}
	
	/**
	 * Sets the filter extension
	 */
	public void setFilterExtension(String[] extension) {
		fFilterExtension = extension;
	}

	@Override
	public CellEditor createPropertyEditor(Composite parent) {
		// A non-editable property gets no editor, so the filters are unused until it becomes
		// editable.
		if (!fEditable) {
			return null;
		}
		
		// The filters may still be null here if the setters were never called; they are passed
		// through unchanged.
		CellEditor editor = new FileBrowseCellEditor(parent, fFilterName, fFilterExtension);
		((FileBrowseCellEditor)editor).setListener(this);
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
		return new FileBrowseLabelProvider();
	}



	/**
	 * Sets the listener notified of property value changes.
	 */
	@Override
	public void setPropertyChangeListener(IPropertyListener listener) {
		fListener = listener;
	}

	/**
	 * returns true if it is expanded
	 */
	@Override
	public boolean isExpanded() {
		return fExpanded;
	}

	/**
	 * Gets the color for this property
	 */
	@Override
	public int getTextColor() {
		if (fDisabled) {
			return SWT.COLOR_DARK_GRAY;
		}
		return SWT.COLOR_BLACK;
	}
	
	@Override
	public void editCompleted(Object value) {
		// With no listener attached, a committed edit is dropped silently.
		if (fListener != null) {
			// Inform this value change to listener.
			Object theValue = value;
			// The editor may commit a container; only its value is passed on.
			if (value instanceof PropertyContainer) {
				theValue = ((PropertyContainer)value).getValue();
			}
			final Object notifyValue = theValue;
			Runnable r = new Runnable() {
				  public void run() {
					  fListener.propertyChanged(getId(), notifyValue);
				  }
			};
			// Queued on the UI thread, so the listener runs after this method has returned.
			PlatformUI.getWorkbench().getDisplay().asyncExec(r);			
		}
	}
	
	
}
