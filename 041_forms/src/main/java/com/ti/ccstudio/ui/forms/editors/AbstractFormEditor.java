package com.ti.ccstudio.ui.forms.editors;

import com.ti.ccstudio.ui.forms.AbstractSection;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.forms.IFormPart;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.editor.FormEditor;
import org.eclipse.ui.forms.editor.IFormPage;
import org.eclipse.ui.part.MultiPageSelectionProvider;
import org.eclipse.ui.texteditor.ITextEditor;

/**
 * A multi-page form editor of the IDE: form pages over a document that a source page shows. The
 * editor keeps the selection of its form pages, and passes global actions (delete, undo ...) to the
 * section of the active page that handles them, or to the active source page.
 */
public abstract class AbstractFormEditor extends FormEditor {

	private ISelection selection = StructuredSelection.EMPTY;

	/**
	 * @return the selection made in the editor's form pages
	 */
	public ISelection getSelection() {
		return selection;
	}

	/**
	 * Sets the selection of the editor's form pages and tells the editor's selection listeners.
	 */
	public void setSelection(ISelection selection) {
		this.selection = selection != null ? selection : StructuredSelection.EMPTY;
		ISelectionProvider provider = getSite() != null ? getSite().getSelectionProvider() : null;
		if (provider instanceof MultiPageSelectionProvider) {
			((MultiPageSelectionProvider) provider).fireSelectionChanged(new SelectionChangedEvent(provider, this.selection));
		}
	}

	/**
	 * Reverts the document to its saved contents.
	 */
	public void doRevert() {
		for (int i = 0; i < getPageCount(); i++) {
			IEditorPart editor = getEditor(i);
			if (editor instanceof ITextEditor) {
				((ITextEditor) editor).doRevertToSaved();
			}
		}
		editorDirtyStateChanged();
	}

	/**
	 * @return whether the global action can run: on a form page, whether one of its sections
	 *         handles it; on a source page, whether the text editor has the action
	 */
	protected boolean canPerformGlobalAction(String actionId, ISelection selection) {
		IFormPage page = getActivePageInstance();
		if (page != null && !page.isEditor()) {
			return getSectionFor(page, actionId) != null;
		}
		IEditorPart editor = getActiveEditor();
		return editor instanceof ITextEditor && ((ITextEditor) editor).getAction(actionId) != null;
	}

	/**
	 * Runs the global action in the active page.
	 */
	protected void performGlobalAction(String actionId) {
		IFormPage page = getActivePageInstance();
		if (page != null && !page.isEditor()) {
			AbstractSection section = getSectionFor(page, actionId);
			if (section != null) {
				section.doGlobalAction(actionId);
			}
			return;
		}
		IEditorPart editor = getActiveEditor();
		if (editor instanceof ITextEditor && ((ITextEditor) editor).getAction(actionId) != null) {
			((ITextEditor) editor).getAction(actionId).run();
		}
	}

	/**
	 * @return the section of the page that handles the action; the one with the focus first
	 */
	private static AbstractSection getSectionFor(IFormPage page, String actionId) {
		IManagedForm form = page.getManagedForm();
		if (form == null) {
			return null;
		}
		AbstractSection handler = null;
		for (IFormPart part : form.getParts()) {
			if (part instanceof AbstractSection && ((AbstractSection) part).canDoGlobalAction(actionId)) {
				AbstractSection section = (AbstractSection) part;
				if (section.getSection().isFocusControl() || isFocusInside(section)) {
					return section;
				}
				if (handler == null) {
					handler = section;
				}
			}
		}
		return handler;
	}

	private static boolean isFocusInside(AbstractSection section) {
		org.eclipse.swt.widgets.Control focus = section.getSection().getDisplay().getFocusControl();
		for (org.eclipse.swt.widgets.Control c = focus; c != null; c = c.getParent()) {
			if (c == section.getSection()) {
				return true;
			}
		}
		return false;
	}
}
