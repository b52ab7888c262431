package com.ti.ccstudio.ui.properties.editors;

/**
 * This is the second generation of cell editor which allows the cell editor
 * to know when the value has been changed in the cell editor and return 
 * notification via the listener mechanism
 * 
 */
public interface ICellEditor2 {
	
	/**
	 * Sets the listener of this cell editor.
	 * @param listener the callback class
	 */
	public void setListener(ICellEditorListener listener);
}
