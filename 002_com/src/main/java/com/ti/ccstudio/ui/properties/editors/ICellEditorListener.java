package com.ti.ccstudio.ui.properties.editors;

/**
 * Interface for setting a callback for the second generation
 * cell editor. It allows the cell editor to notify the parent
 * where its value has changed
 */
public interface ICellEditorListener {
	
	/**
	 * Called when the edit value has been changed
	 * @param value the new value
	 */
	public void editCompleted(Object value);
}
