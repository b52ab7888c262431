/*
 * Stand-in for CDT UI's C/C++ editor (org.eclipse.cdt.internal.ui.editor.CEditor): a text
 * editor coloured by its file's language, so that subclasses of the C editor open files and go to
 * markers.
 */
package org.eclipse.cdt.internal.ui.editor;

import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.model.ICElement;
import org.eclipse.cdt.ui.text.CSourceViewerConfiguration;
import org.eclipse.core.resources.IFile;
import org.eclipse.ui.editors.text.TextEditor;

public class CEditor extends TextEditor {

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
		IFile file = getEditorInput() != null ? getEditorInput().getAdapter(IFile.class) : null;
		return file != null ? CoreModel.getDefault().create(file) : null;
	}
}
