/*
 * Stand-in for CDT UI's C/C++ outline page (org.eclipse.cdt.internal.ui.editor.CContentOutlinePage):
 * the outline of the file a C editor edits.
 */
package org.eclipse.cdt.internal.ui.editor;

import org.eclipse.cdt.core.model.ICElement;

public class CContentOutlinePage extends AbstractCModelOutlinePage {

	private final CEditor fEditor;

	public CContentOutlinePage(CEditor editor) {
		fEditor = editor;
	}

	@Override
	protected ICElement getInputElement() {
		return fEditor != null ? fEditor.getInputCElement() : null;
	}
}
