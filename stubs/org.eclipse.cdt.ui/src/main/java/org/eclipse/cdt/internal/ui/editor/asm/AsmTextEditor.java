// Stand-in for Eclipse CDT UI's assembly editor (org.eclipse.cdt.internal.ui.editor.asm.AsmTextEditor):
// a text editor coloured by its file's language, whose input is an element of the C model.
package org.eclipse.cdt.internal.ui.editor.asm;

import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.model.ICElement;
import org.eclipse.cdt.ui.text.CSourceViewerConfiguration;
import org.eclipse.core.resources.IFile;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.editors.text.TextEditor;

public class AsmTextEditor extends TextEditor {

	/**
	 * The file's language colours it (CSourceViewerConfiguration).
	 */
	@Override
	protected void initializeEditor() {
		super.initializeEditor();
		setSourceViewerConfiguration(new CSourceViewerConfiguration(getPreferenceStore(), this));
	}

	/**
	 * @return the C model element of the edited file, or null when the file is not in the workspace
	 */
	public ICElement getInputCElement() {
		IEditorInput input = getEditorInput();
		IFile file = input != null ? input.getAdapter(IFile.class) : null;
		return file != null ? CoreModel.getDefault().create(file) : null;
	}
}
