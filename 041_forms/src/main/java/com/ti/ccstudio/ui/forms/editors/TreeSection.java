package com.ti.ccstudio.ui.forms.editors;

import com.ti.ccstudio.ui.forms.AbstractSection;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * A form section whose client shows a tree, as the master part of a master/details block.
 */
public abstract class TreeSection extends AbstractSection {

	private TreeViewer treeViewer;

	/**
	 * Creates the section and its client.
	 */
	public TreeSection(AbstractFormPage page, Composite parent, int style) {
		super(page, parent, style);
		createClient(getSection(), page.getManagedForm().getToolkit());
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
