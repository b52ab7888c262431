/*
 * Stand-in for CDT UI's C/C++ editor (org.eclipse.cdt.internal.ui.editor.CEditor): a plain text
 * editor, so that subclasses of the C editor open files and go to markers.
 */
package org.eclipse.cdt.internal.ui.editor;

import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.model.ICElement;
import org.eclipse.core.resources.IFile;
import org.eclipse.ui.editors.text.TextEditor;

public class CEditor extends TextEditor {

	/**
	 * @return the C model element of the edited file, or null when the file is not in the workspace
	 */
	public ICElement getInputCElement() {
		IFile file = getEditorInput() != null ? getEditorInput().getAdapter(IFile.class) : null;
		return file != null ? CoreModel.getDefault().create(file) : null;
	}
}
