package com.ti.ccstudio.internal.resource.explorer.tree;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

/**
 * A filter text above a tree viewer. Typing in the text sets the pattern of the
 * {@link PatternFilter} and refilters the tree.
 */
public class FilteredTree extends Composite {

	private final PatternFilter fPatternFilter;
	private final Text fFilterText;
	private final TreeViewer fTreeViewer;

	public FilteredTree(Composite parent, int treeStyle, PatternFilter filter, boolean useNewLook) {
		super(parent, SWT.NONE);
		fPatternFilter = filter;
		GridLayout layout = new GridLayout();
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		setLayout(layout);

		// The search look and its cancel icon are used only with useNewLook.
		fFilterText = new Text(this, SWT.SINGLE | SWT.BORDER | (useNewLook ? SWT.SEARCH | SWT.ICON_CANCEL : 0));
		fFilterText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// Every change, setText included, refilters the tree.
		fFilterText.addModifyListener(e -> textChanged());

		fTreeViewer = new TreeViewer(this, treeStyle);
		fTreeViewer.getControl().setLayoutData(new GridData(GridData.FILL_BOTH));
		fTreeViewer.addFilter(fPatternFilter);
	}

	public PatternFilter getPatternFilter() {
		return fPatternFilter;
	}

	public TreeViewer getViewer() {
		return fTreeViewer;
	}

	public Text getFilterControl() {
		return fFilterText;
	}

	/**
	 * Sets the filter text; the tree is refiltered through the text's modify listener.
	 */
	public void setFilterText(String filter) {
		fFilterText.setText(filter);
		// Selecting the text means the next keystroke replaces it.
		fFilterText.selectAll();
	}

	/**
	 * Applies the current filter text to the tree. A non-empty filter expands the tree so that the
	 * matches show.
	 */
	protected void textChanged() {
		String text = fFilterText.getText();
		fPatternFilter.setPattern(text);
		// Redraw is off while the tree is refreshed and expanded, so the tree is not painted
		// between steps. The finally turns it back on even if refresh throws.
		fTreeViewer.getControl().setRedraw(false);
		try {
			fTreeViewer.refresh(true);
			// An empty filter leaves the tree's expansion as it is.
			if (text.length() > 0)
				fTreeViewer.expandAll();
		} finally {
			fTreeViewer.getControl().setRedraw(true);
		}
	}
}
