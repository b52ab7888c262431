package com.ti.ccstudio.ui.forms.parts;

import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * A tree with a column of buttons beside it. A null button label leaves a gap. Selection, double
 * click, button presses and the context menu are passed to the overridable handlers.
 */
public class TreePart {

	private final String[] buttonLabels;
	private Button[] buttons;
	/**
	 * Null until createControl runs.
	 */
	private TreeViewer treeViewer;

	/**
	 * @param buttonLabels the labels of the buttons, top to bottom; null for a gap
	 */
	public TreePart(String[] buttonLabels) {
		// A null label array means no buttons, and the tree then takes the whole span.
		this.buttonLabels = buttonLabels != null ? buttonLabels : new String[0];
	}

	/**
	 * Creates the tree and the buttons in the parent, which has a grid layout.
	 *
	 * @param style the tree's style bits (SWT.MULTI, SWT.SINGLE ...)
	 * @param span the columns the part takes: the tree one less than the span when there are buttons
	 */
	public void createControl(Composite parent, int style, int span, FormToolkit toolkit) {
		Tree tree = toolkit.createTree(parent, style | SWT.BORDER);
		GridData data = new GridData(GridData.FILL_BOTH);
		// With buttons, the button box takes one column and the tree never less than one. For
		// example, span 3 gives the tree 2 columns.
		data.horizontalSpan = buttonLabels.length > 0 ? Math.max(1, span - 1) : span;
		data.heightHint = 200;
		tree.setLayoutData(data);
		treeViewer = new TreeViewer(tree);
		treeViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				// TreeViewer selections are structured, so the cast holds.
				TreePart.this.selectionChanged((IStructuredSelection) event.getSelection());
			}
		});
		treeViewer.addDoubleClickListener(new IDoubleClickListener() {
			public void doubleClick(DoubleClickEvent event) {
				handleDoubleClick((IStructuredSelection) event.getSelection());
			}
		});

		MenuManager menuManager = new MenuManager("#PopupMenu"); //$NON-NLS-1$
		// The menu is emptied before each showing, so fillContextMenu rebuilds it from the current
		// state.
		menuManager.setRemoveAllWhenShown(true);
		menuManager.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager manager) {
				fillContextMenu(manager);
			}
		});
		tree.setMenu(menuManager.createContextMenu(tree));

		if (buttonLabels.length > 0) {
			Composite buttonBox = toolkit.createComposite(parent);
			GridLayout layout = new GridLayout();
			layout.marginWidth = 0;
			layout.marginHeight = 0;
			buttonBox.setLayout(layout);
			buttonBox.setLayoutData(new GridData(GridData.FILL_VERTICAL));
			// Indexed like buttonLabels; a gap leaves a null entry.
			buttons = new Button[buttonLabels.length];
			for (int i = 0; i < buttonLabels.length; i++) {
				if (buttonLabels[i] == null) {
					// The empty label takes the gap's row, so later buttons keep their places.
					Label gap = toolkit.createLabel(buttonBox, ""); //$NON-NLS-1$
					gap.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
					continue;
				}
				// The index passed to buttonSelected is the label's index in buttonLabels,
				// counting gaps.
				final int index = i;
				buttons[i] = toolkit.createButton(buttonBox, buttonLabels[i], SWT.PUSH);
				buttons[i].setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
				buttons[i].addSelectionListener(new SelectionAdapter() {
					@Override
					public void widgetSelected(SelectionEvent e) {
						buttonSelected(buttons[index], index);
					}
				});
			}
		}
	}

	public TreeViewer getTreeViewer() {
		return treeViewer;
	}

	/**
	 * Enables or disables the button at the index; a gap or an index out of range is ignored.
	 */
	public void setButtonEnabled(int index, boolean enabled) {
		// Calls before createControl, on a gap, or on a disposed button do nothing.
		if (buttons != null && index >= 0 && index < buttons.length && buttons[index] != null
				&& !buttons[index].isDisposed()) {
			buttons[index].setEnabled(enabled);
		}
	}

	/**
	 * Empty hooks for subclasses to override.
	 */
	protected void selectionChanged(IStructuredSelection selection) {
	}

	protected void handleDoubleClick(IStructuredSelection selection) {
	}

	protected void buttonSelected(Button button, int index) {
	}

	protected void fillContextMenu(IMenuManager manager) {
	}
}
