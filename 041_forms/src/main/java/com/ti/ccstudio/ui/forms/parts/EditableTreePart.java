/*
 * Makes tree entries renamable. The constructor creates a rename action that runs renameSelection.
 * setEditable toggles the action's enablement and whether fillContextMenu offers it.
 * renameSelection asks for a new name seeded with the entry's current label, and passes the
 * trimmed result to entryModified, which subclasses override to apply it.
 */
package com.ti.ccstudio.ui.forms.parts;

import com.ti.ccstudio.ui.forms.CCSFormsMessages;

import java.text.MessageFormat;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.window.Window;

/**
 * A tree part whose entries can be renamed: its rename action asks for the new name of the
 * selected entry and passes it to {@link #entryModified(Object, String)}.
 */
public class EditableTreePart extends TreePart {

	/**
	 * The value starts false, so renameSelection returns at once until setEditable(true) is
	 * called.
	 */
	private boolean editable;
	private final Action renameAction;

	public EditableTreePart(String[] buttonLabels) {
		super(buttonLabels);
		renameAction = new Action(CCSFormsMessages.CCSFormsPlugin_EditableTablePart_renameAction) {
			@Override
			public void run() {
				renameSelection();
			}
		};
	}

	/**
	 * @param editable whether entries can be renamed
	 */
	public void setEditable(boolean editable) {
		this.editable = editable;
		renameAction.setEnabled(editable);
	}

	public boolean isEditable() {
		return editable;
	}

	public Action getRenameAction() {
		return renameAction;
	}

	@Override
	protected void fillContextMenu(IMenuManager manager) {
		if (editable) {
			manager.add(renameAction);
		}
	}

	private void renameSelection() {
		IStructuredSelection selection = (IStructuredSelection) getTreeViewer().getSelection();
		// Exactly one entry must be selected; an empty or multiple selection does nothing.
		if (!editable || selection.size() != 1) {
			return;
		}
		final Object entry = selection.getFirstElement();
		// The tree's label provider has to be an ILabelProvider for this cast to hold.
		String oldName = ((ILabelProvider) getTreeViewer().getLabelProvider()).getText(entry);
		InputDialog dialog = new InputDialog(getTreeViewer().getControl().getShell(),
				CCSFormsMessages.CCSFormsPlugin_EditableTablePart_renameTitle,
				CCSFormsMessages.CCSFormsPlugin_RenameDialog_label, oldName, new IInputValidator() {
					public String isValid(String newText) {
						// Blank input such as "   " yields an error message, which keeps the
						// dialog's OK button disabled.
						return newText.trim().length() == 0
								? MessageFormat.format(CCSFormsMessages.CCSFormsPlugin_RenameDialog_validationError, newText)
								: null;
					}
				});
		// The comparison uses the untrimmed text, while the trimmed text is passed on. For the old
		// name "cpu", typing "cpu " still calls entryModified with "cpu".
		if (dialog.open() == Window.OK && !dialog.getValue().equals(oldName)) {
			entryModified(entry, dialog.getValue().trim());
		}
	}

	/**
	 * Called with the new name of a renamed entry.
	 */
	protected void entryModified(Object entry, String value) {
	}
}
