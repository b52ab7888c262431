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
}
