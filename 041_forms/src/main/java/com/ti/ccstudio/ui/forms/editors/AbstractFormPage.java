package com.ti.ccstudio.ui.forms.editors;

import org.eclipse.ui.forms.editor.FormEditor;
import org.eclipse.ui.forms.editor.FormPage;

/**
 * A page of the IDE's form editors; its sections and master/details blocks are created on its
 * managed form.
 */
public abstract class AbstractFormPage extends FormPage {

	/**
	 * @param editor the editor that holds the page
	 * @param id the page id
	 * @param title the tab title of the page
	 */
	public AbstractFormPage(FormEditor editor, String id, String title) {
		super(editor, id, title);
	}

	/**
	 * @return the editor that holds the page, as the IDE's form editor
	 */
	public AbstractFormEditor getPDEEditor() {
		return (AbstractFormEditor) getEditor();
	}

	/**
	 * Shows the editor's model again after it changed. Does nothing by default.
	 */
	public void refresh() {
	}

	/**
	 * Updates the enablement of the page's actions and buttons. Does nothing by default.
	 */
	public void updateActions() {
	}
}
