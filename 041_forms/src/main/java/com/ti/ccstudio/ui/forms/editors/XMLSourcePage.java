package com.ti.ccstudio.ui.forms.editors;

import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.editors.text.TextEditor;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.editor.FormEditor;
import org.eclipse.ui.forms.editor.IFormPage;

/**
 * The source page of a form editor: a text editor of the document the form pages edit.
 */
public class XMLSourcePage extends TextEditor implements IFormPage {

	private final String id;
	private FormEditor editor;
	private int index = -1;
	private boolean active;
	private Control control;

	/**
	 * @param editor the form editor that holds the page
	 * @param id the page id
	 */
	public XMLSourcePage(AbstractFormEditor editor, String id) {
		this.editor = editor;
		this.id = id;
	}

	public void initialize(FormEditor editor) {
		this.editor = editor;
	}

	public FormEditor getEditor() {
		return editor;
	}

	/**
	 * A source page has no managed form.
	 */
	public IManagedForm getManagedForm() {
		return null;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public boolean isActive() {
		return active;
	}

	public boolean canLeaveThePage() {
		return true;
	}

	@Override
	public void createPartControl(org.eclipse.swt.widgets.Composite parent) {
		super.createPartControl(parent);
		Control[] children = parent.getChildren();
		control = children.length > 0 ? children[children.length - 1] : null;
	}

	public Control getPartControl() {
		return control;
	}

	public String getId() {
		return id;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public boolean isEditor() {
		return true;
	}

	/**
	 * The source page reveals no objects.
	 */
	public boolean selectReveal(Object object) {
		return false;
	}
}
