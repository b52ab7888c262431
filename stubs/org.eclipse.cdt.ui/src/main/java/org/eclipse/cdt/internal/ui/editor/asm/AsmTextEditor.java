// Stand-in for Eclipse CDT UI's assembly editor (org.eclipse.cdt.internal.ui.editor.asm.AsmTextEditor):
// a plain text editor whose input is an element of the C model.
package org.eclipse.cdt.internal.ui.editor.asm;

import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.model.ICElement;
import org.eclipse.core.resources.IFile;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.editors.text.TextEditor;

public class AsmTextEditor extends TextEditor {

	/**
	 * @return the C model element of the edited file, or null when the file is not in the workspace
	 */
	public ICElement getInputCElement() {
		IEditorInput input = getEditorInput();
		IFile file = input != null ? input.getAdapter(IFile.class) : null;
		return file != null ? CoreModel.getDefault().create(file) : null;
	}
}
