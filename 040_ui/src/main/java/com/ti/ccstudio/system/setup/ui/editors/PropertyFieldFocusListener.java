package com.ti.ccstudio.system.setup.ui.editors;

import com.ti.ccstudio.system.setup.ui.editors.internal.MultiPageXMLEditor;

import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;

/**
 * A focus listener that can be assigned to property fields; on each focus change it
 * sets the editor's current selection again.
 */
public class PropertyFieldFocusListener implements FocusListener {

	private MultiPageXMLEditor editor;
	
	public PropertyFieldFocusListener(MultiPageXMLEditor editor) {
		this.editor = editor;
	}	
	
	/**
	 * Sent when the control gets focus
	 *
	 * @param e an event containing information about the focus change
	 */
	public void focusGained(FocusEvent e) {		
		// Re-setting the unchanged selection notifies the editor's selection listeners again.
		editor.setSelection(editor.getSelection());
	}
	
	/**
	 * Sent when the control loses focus
	 *
	 * @param e an event containing information about the focus change
	 */
	public void focusLost(FocusEvent e) {
		// Does the same on focus loss, so listeners are notified whenever a field gains or loses
		// focus.
		editor.setSelection(editor.getSelection());
	}
}
