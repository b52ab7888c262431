package com.ti.ccstudio.ui.forms.editors;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.part.MultiPageEditorActionBarContributor;
import org.eclipse.ui.texteditor.ITextEditor;

/**
 * Redirects the global actions (undo, redo, cut, copy, paste, delete, select all) of a form
 * editor: to the text editor's own actions while its source page is active, else to the form
 * editor, which passes them to the section that handles them.
 */
public class FormEditorGlobalActionContributor extends MultiPageEditorActionBarContributor {

	private static final String[] GLOBAL_ACTIONS = { ActionFactory.UNDO.getId(), ActionFactory.REDO.getId(),
			ActionFactory.CUT.getId(), ActionFactory.COPY.getId(), ActionFactory.PASTE.getId(),
			ActionFactory.DELETE.getId(), ActionFactory.SELECT_ALL.getId() };

	private final String menuName;
	private AbstractFormEditor editor;

	/**
	 * An action that runs a global action in the form editor.
	 */
	private class GlobalAction extends Action {
		private final String actionId;

		GlobalAction(String actionId) {
			this.actionId = actionId;
			setId(actionId);
		}

		@Override
		public void run() {
			if (editor != null && editor.canPerformGlobalAction(actionId, editor.getSelection())) {
				editor.performGlobalAction(actionId);
			}
		}
	}

	/**
	 * @param menuName the name of the editor's menu
	 */
	public FormEditorGlobalActionContributor(String menuName) {
		this.menuName = menuName;
	}

	/**
	 * @return the name of the editor's menu
	 */
	public String getMenuName() {
		return menuName;
	}

	@Override
	public void setActiveEditor(IEditorPart part) {
		editor = part instanceof AbstractFormEditor ? (AbstractFormEditor) part : null;
		super.setActiveEditor(part);
	}

	@Override
	public void setActivePage(IEditorPart activeEditor) {
		IActionBars bars = getActionBars();
		if (bars == null) {
			return;
		}
		for (String id : GLOBAL_ACTIONS) {
			IAction handler;
			if (activeEditor instanceof ITextEditor) {
				handler = ((ITextEditor) activeEditor).getAction(id);
			} else {
				handler = new GlobalAction(id);
			}
			bars.setGlobalActionHandler(id, handler);
		}
		bars.updateActionBars();
	}
}
