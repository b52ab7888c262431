/*
 * Shows a root entry's children as a two-column tree, with each item holding its entry as data and
 * built depth-first by createItems, sorted by the sorter if one is set. setRootEntry must come
 * before setInput, which passes the objects to the root entry and rebuilds the tree. The entry
 * listener keeps item text current, and the editor listener closes the cell editor when it applies
 * or cancels. A mouse-down in the value column opens a cell editor, a selection change closes it,
 * and expand or collapse events go to the descriptor and the node listeners.
 */
package com.ti.ccstudio.ui.properties.viewer.eclipse;

import com.ti.ccstudio.ui.properties.viewer.IExpandablePropertyDescriptor;
import com.ti.ccstudio.ui.properties.viewer.IPropertyDescriptor2;
import com.ti.ccstudio.ui.properties.viewer.IPropertyNodeListener;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ICellEditorListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.TreeEditor;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.TreeEvent;
import org.eclipse.swt.events.TreeListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertySheetEntry;
import org.eclipse.ui.views.properties.IPropertySheetEntryListener;

/**
 * A two column tree (property, value) over a root {@link IPropertySheetEntry}. A value is edited
 * in place with the cell editor of its entry; listeners hear when a cell editor is activated or
 * deactivated and when a property node is expanded or collapsed.
 */
public class PropertySheetViewer extends Viewer {

	private final Tree fTree;
	private final TreeEditor fTreeEditor;
	private IPropertySheetEntry fRootEntry;
	private PropertySheetSorter fSorter;
	private Object[] fInput;
	/**
	 * Both this and fActiveEntry are set together in activateCellEditor and cleared together in
	 * deactivateCellEditor, so both are non-null exactly while an editor is open.
	 */
	private CellEditor fActiveCellEditor;
	private IPropertySheetEntry fActiveEntry;
	private final List<ICellEditorActivationListener> fActivationListeners = new ArrayList<ICellEditorActivationListener>();
	private final List<IPropertyNodeListener> fNodeListeners = new ArrayList<IPropertyNodeListener>();

	/**
	 * Refreshes the items of entries whose value or children change.
	 */
	private final IPropertySheetEntryListener fEntryListener = new IPropertySheetEntryListener() {
		public void childEntriesChanged(IPropertySheetEntry entry) {
			// New or removed children need new items, so every item is rebuilt; expansion then
			// comes only from the descriptors' isExpanded.
			refresh();
		}

		public void errorMessageChanged(IPropertySheetEntry entry) {
		}

		public void valueChanged(IPropertySheetEntry entry) {
			// An entry that has no item in the tree is ignored.
			TreeItem item = findItem(fTree.getItems(), entry);
			if (item != null) {
				item.setText(1, entry.getValueAsString());
			}
		}
	};

	/**
	 * Removes the cell editor when it applies or cancels its value.
	 */
	private final ICellEditorListener fEditorListener = new ICellEditorListener() {
		public void applyEditorValue() {
			// The entry is read first because deactivateCellEditor clears fActiveEntry; reading it
			// afterwards would always give null and the value would never be applied.
			IPropertySheetEntry entry = fActiveEntry;
			deactivateCellEditor();
			if (entry != null) {
				entry.applyEditorValue();
			}
		}

		public void cancelEditor() {
			deactivateCellEditor();
		}

		public void editorValueChanged(boolean oldValidState, boolean newValidState) {
		}
	};

	public PropertySheetViewer(Composite parent) {
		fTree = new Tree(parent, SWT.FULL_SELECTION | SWT.SINGLE | SWT.HIDE_SELECTION);
		fTree.setHeaderVisible(true);
		fTree.setLinesVisible(true);
		TreeColumn nameColumn = new TreeColumn(fTree, SWT.LEFT);
		nameColumn.setText("Property"); //$NON-NLS-1$
		nameColumn.setWidth(200);
		TreeColumn valueColumn = new TreeColumn(fTree, SWT.LEFT);
		valueColumn.setText("Value"); //$NON-NLS-1$
		valueColumn.setWidth(300);
		// The tree editor lays the cell editor's control over column 1 of the item and stretches
		// it to the column's full width.
		fTreeEditor = new TreeEditor(fTree);
		fTreeEditor.horizontalAlignment = SWT.LEFT;
		fTreeEditor.grabHorizontal = true;

		fTree.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Any open editor is closed before the new selection is reported, so an editor
				// never stays over an item that is no longer selected.
				deactivateCellEditor();
				fireSelectionChanged(new SelectionChangedEvent(PropertySheetViewer.this, getSelection()));
			}
		});
		fTree.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent event) {
				TreeItem item = fTree.getItem(new Point(event.x, event.y));
				// Only a click inside the value column's bounds opens an editor; a click on the
				// name only selects the row.
				if (item != null && item.getBounds(1).contains(event.x, event.y)) {
					activateCellEditor(item);
				}
			}
		});
		fTree.addTreeListener(new TreeListener() {
			public void treeExpanded(TreeEvent e) {
				notifyNode((TreeItem) e.item, true);
			}

			public void treeCollapsed(TreeEvent e) {
				notifyNode((TreeItem) e.item, false);
			}
		});
	}

	public void setRootEntry(IPropertySheetEntry root) {
		fRootEntry = root;
	}

	public void setSorter(PropertySheetSorter sorter) {
		fSorter = sorter;
	}

	public void addActivationListener(ICellEditorActivationListener listener) {
		fActivationListeners.add(listener);
	}

	public void addNodePropertyListener(IPropertyNodeListener listener) {
		fNodeListeners.add(listener);
	}

	@Override
	public Control getControl() {
		return fTree;
	}

	@Override
	public Object getInput() {
		return fInput;
	}

	/**
	 * Shows the properties of the given objects (an Object[]).
	 */
	@Override
	public void setInput(Object input) {
		deactivateCellEditor();
		// The input must be an Object[], or a ClassCastException follows; a root entry must
		// already be set, or this throws a NullPointerException.
		fInput = (Object[]) input;
		fRootEntry.setValues(fInput);
		refresh();
	}

	@Override
	public ISelection getSelection() {
		TreeItem[] items = fTree.getSelection();
		if (items.length == 0) {
			return StructuredSelection.EMPTY;
		}
		// The tree is single-selection, so only the first item's entry is returned.
		return new StructuredSelection(items[0].getData());
	}

	@Override
	public void setSelection(ISelection selection, boolean reveal) {
		Object element = ((IStructuredSelection) selection).getFirstElement();
		// An element with no item, including null from an empty selection, leaves the selection as
		// it is.
		TreeItem item = findItem(fTree.getItems(), element);
		if (item != null) {
			fTree.setSelection(item);
			if (reveal) {
				fTree.showItem(item);
			}
		}
	}

	/**
	 * Builds the tree again from the root entry.
	 */
	@Override
	public void refresh() {
		// Redraw is off while every item is removed and re-added, so the tree paints once; finally
		// turns it back on even if an entry throws.
		fTree.setRedraw(false);
		try {
			fTree.removeAll();
			if (fRootEntry != null) {
				createItems(null, fRootEntry.getChildEntries());
			}
		} finally {
			fTree.setRedraw(true);
		}
	}

	/**
	 * @return the cell editor in use, or <code>null</code>
	 */
	public CellEditor getActiveCellEditor() {
		return fActiveCellEditor;
	}

	/**
	 * Opens the cell editor of the item's entry over its value column.
	 */
	public void activateCellEditor(TreeItem item) {
		// Only one editor is open at a time: the previous one is closed first.
		deactivateCellEditor();
		IPropertySheetEntry entry = (IPropertySheetEntry) item.getData();
		CellEditor editor = entry.getEditor(fTree);
		// An entry with no editor cannot be edited, and nothing has changed yet when this returns.
		if (editor == null) {
			return;
		}
		editor.activate();
		Control control = editor.getControl();
		// An editor without a control cannot be placed in the cell, so it is deactivated again
		// rather than left active.
		if (control == null) {
			editor.deactivate();
			return;
		}
		fActiveCellEditor = editor;
		fActiveEntry = entry;
		editor.addListener(fEditorListener);
		fTreeEditor.setEditor(control, item, 1);
		editor.setFocus();
		// Listeners are called on a copy of the list, so one that adds a listener while being
		// notified does not disturb the loop.
		for (ICellEditorActivationListener listener : new ArrayList<ICellEditorActivationListener>(fActivationListeners)) {
			listener.cellEditorActivated(editor);
		}
	}

	/**
	 * Closes the cell editor in use, if any.
	 */
	public void deactivateCellEditor() {
		CellEditor editor = fActiveCellEditor;
		if (editor == null) {
			return;
		}
		// The fields are cleared before the editor is deactivated, so a nested call made from
		// deactivate or from a listener finds no editor and returns at once.
		fActiveCellEditor = null;
		fActiveEntry = null;
		fTreeEditor.setEditor(null, null, 1);
		editor.removeListener(fEditorListener);
		editor.deactivate();
		for (ICellEditorActivationListener listener : new ArrayList<ICellEditorActivationListener>(fActivationListeners)) {
			listener.cellEditorDeactivated(editor);
		}
	}

	private void createItems(TreeItem parent, IPropertySheetEntry[] entries) {
		if (fSorter != null) {
			fSorter.sort(entries);
		}
		for (IPropertySheetEntry entry : entries) {
			TreeItem item = parent == null ? new TreeItem(fTree, SWT.NONE) : new TreeItem(parent, SWT.NONE);
			item.setData(entry);
			item.setText(0, entry.getDisplayName());
			item.setText(1, entry.getValueAsString());
			// An entry kept across refreshes would otherwise gain the same listener again on each
			// refresh; removing it first leaves one registration.
			entry.removePropertySheetEntryListener(fEntryListener);
			entry.addPropertySheetEntryListener(fEntryListener);
			IPropertyDescriptor descriptor = getDescriptor(entry);
			if (descriptor instanceof IPropertyDescriptor2) {
				// getTextColor gives an SWT system colour constant, which the display turns into
				// the colour.
				item.setForeground(fTree.getDisplay().getSystemColor(((IPropertyDescriptor2) descriptor).getTextColor()));
			}
			if (entry.hasChildEntries()) {
				// Children are built before the item is expanded, because an item with no child
				// items cannot expand.
				createItems(item, entry.getChildEntries());
				if (descriptor instanceof IPropertyDescriptor2 && ((IPropertyDescriptor2) descriptor).isExpanded()) {
					item.setExpanded(true);
				}
			}
		}
	}

	private void notifyNode(TreeItem item, boolean expanded) {
		IPropertyDescriptor descriptor = getDescriptor((IPropertySheetEntry) item.getData());
		// The descriptor keeps the user's new state; node listeners hear of the change only when
		// the descriptor is an IPropertyDescriptor2.
		if (descriptor instanceof IExpandablePropertyDescriptor) {
			((IExpandablePropertyDescriptor) descriptor).setExpanded(expanded);
		}
		if (descriptor instanceof IPropertyDescriptor2) {
			for (IPropertyNodeListener listener : new ArrayList<IPropertyNodeListener>(fNodeListeners)) {
				if (expanded) {
					listener.expanded((IPropertyDescriptor2) descriptor);
				} else {
					listener.collapsed((IPropertyDescriptor2) descriptor);
				}
			}
		}
	}

	private static IPropertyDescriptor getDescriptor(IPropertySheetEntry entry) {
		// Other entry classes give no descriptor, so their items get no colour, no expansion from
		// the descriptor and no node events.
		return entry instanceof PropertySheetEntry ? ((PropertySheetEntry) entry).getDescriptor() : null;
	}

	private static TreeItem findItem(TreeItem[] items, Object entry) {
		for (TreeItem item : items) {
			// Matching is by identity, in pre-order: an item is checked before its subtree, and
			// its subtree before its next sibling, so with two top items the whole subtree of the
			// first is searched before the second.
			if (item.getData() == entry) {
				return item;
			}
			TreeItem found = findItem(item.getItems(), entry);
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
