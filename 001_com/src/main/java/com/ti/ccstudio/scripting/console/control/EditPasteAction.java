/*
 * Pastes by feeding character code 22, the Ctrl+V control code, into the line-input adapter as if
 * it were typed, rather than reading the clipboard here.
 */
package com.ti.ccstudio.scripting.console.control;

import com.ti.ccstudio.scripting.console.internal.JLineAdapter;

import org.eclipse.jface.action.Action;

public class EditPasteAction extends Action {
	
	private JLineAdapter fAdapter;

	public EditPasteAction(JLineAdapter adapter) {
		fAdapter = adapter;
	}
	
	@Override
	public void run() {
		// Ctrl+V
		fAdapter.appendChar(22);
	}
}
