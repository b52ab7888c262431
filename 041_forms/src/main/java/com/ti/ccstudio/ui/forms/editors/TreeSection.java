package com.ti.ccstudio.ui.forms.editors;

import com.ti.ccstudio.ui.forms.AbstractSection;
import com.ti.ccstudio.ui.forms.parts.EditableTreePart;

import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * A form section whose client shows a tree, as the master part of a master/details block.
 */
public abstract class TreeSection extends AbstractSection {

	private TreeViewer treeViewer;

	/** Whether the section's first button is the default button of its shell */
	protected boolean handleDefaultButton = true;

	/** The tree and buttons of a section created with button labels */
	private EditableTreePart treePart;

	/**
	 * Creates the section and its client.
	 */
	public TreeSection(AbstractFormPage page, Composite parent, int style) {
		super(page, parent, style);
		createClient(getSection(), page.getManagedForm().getToolkit());
	}

	/**
	 * Creates the section with a tree and a column of buttons beside it; the tree and buttons are
	 * created by the subclass's createClient through {@link #createViewerPartControl}.
	 *
	 * @param buttonLabels the labels of the buttons, null for a gap
	 */
	public TreeSection(AbstractFormPage page, Composite parent, int style, String[] buttonLabels) {
		super(page, parent, style);
		treePart = new EditableTreePart(buttonLabels) {
			@Override
			protected void selectionChanged(IStructuredSelection selection) {
				// the managed form hands the selection to the details part of a master/details block
				getManagedForm().fireSelectionChanged(TreeSection.this, selection);
				TreeSection.this.selectionChanged(selection);
			}

			@Override
			protected void handleDoubleClick(IStructuredSelection selection) {
				TreeSection.this.handleDoubleClick(selection);
			}

			@Override
			protected void buttonSelected(Button button, int index) {
				TreeSection.this.buttonSelected(index);
			}

			@Override
			protected void fillContextMenu(IMenuManager manager) {
				TreeSection.this.fillContextMenu(manager);
			}

			@Override
			protected void entryModified(Object entry, String value) {
				TreeSection.this.entryModified(entry, value);
			}
		};
		createClient(getSection(), page.getManagedForm().getToolkit());
	}

	/**
	 * Creates the composite that holds the section's client, with a grid of the given columns.
	 */
	protected Composite createClientContainer(Composite parent, int span, FormToolkit toolkit) {
		Composite container = toolkit.createComposite(parent);
		GridLayout layout = new GridLayout(span, false);
		layout.marginWidth = 2;
		layout.marginHeight = 2;
		container.setLayout(layout);
		return container;
	}

	/**
	 * @return the tree and buttons of a section created with button labels, null otherwise
	 */
	protected EditableTreePart getTreePart() {
		return treePart;
	}

	/**
	 * Creates the tree and the buttons of the section in the container.
	 */
	protected void createViewerPartControl(Composite parent, int style, int span, FormToolkit toolkit) {
		treePart.createControl(parent, style, span, toolkit);
		treeViewer = treePart.getTreeViewer();
	}

	/**
	 * Selects the elements in the tree, revealing them.
	 */
	public void setViewerSelection(ISelection selection) {
		if (treeViewer != null) {
			treeViewer.setSelection(selection, true);
		}
	}

	/** Called when the tree's selection changes. */
	protected void selectionChanged(IStructuredSelection selection) {
	}

	/** Called when an entry of the tree is double-clicked. */
	protected void handleDoubleClick(IStructuredSelection selection) {
	}

	/** Called when the button at the index is pressed. */
	protected void buttonSelected(int index) {
	}

	/**
	 * Fills the tree's context menu; by default with the rename action of an editable tree.
	 */
	protected void fillContextMenu(IMenuManager manager) {
		if (treePart != null && treePart.isEditable()) {
			manager.add(treePart.getRenameAction());
		}
	}

	/** Called with the new name of a renamed entry. */
	protected void entryModified(Object entry, String value) {
	}

	/**
	 * Creates the tree of the section in the given container; called from
	 * {@link #createClient(org.eclipse.ui.forms.widgets.Section, FormToolkit)}.
	 *
	 * @return the viewer of the tree
	 */
	protected TreeViewer createTreeViewer(Composite container, int style, FormToolkit toolkit) {
		Tree tree = toolkit.createTree(container, style);
		tree.setLayoutData(new GridData(GridData.FILL_BOTH));
		treeViewer = new TreeViewer(tree);
		return treeViewer;
	}

	/**
	 * @return the viewer of the tree, or <code>null</code> before it is created
	 */
	public TreeViewer getTreeViewer() {
		return treeViewer;
	}

	/**
	 * Collapses every node of the tree.
	 */
	public void collapseAll() {
		if (treeViewer != null) {
			treeViewer.collapseAll();
		}
	}
}
