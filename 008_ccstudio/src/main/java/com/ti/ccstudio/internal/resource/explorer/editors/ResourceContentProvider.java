package com.ti.ccstudio.internal.resource.explorer.editors;

import com.ti.ccstudio.internal.resource.explorer.elements.BaseItem;

import org.eclipse.jface.viewers.ITreeContentProvider;

/**
 * Tree content of the resource explorer: the input is the selected package, its children are the
 * top-level nodes, and every item gives its own children and parent.
 */
public class ResourceContentProvider implements ITreeContentProvider {

	@Override
	public Object[] getElements(Object inputElement) {
		// The input is itself a BaseItem, so its children are the top level and the package node
		// is not shown.
		return getChildren(inputElement);
	}

	@Override
	public Object[] getChildren(Object parentElement) {
		if (parentElement instanceof BaseItem) {
			BaseItem[] children = ((BaseItem) parentElement).getChildren();
			if (children != null)
				return children;
		}
		// Never null: a non-BaseItem, or an item whose children are null, gives an empty array.
		return new Object[0];
	}

	@Override
	public Object getParent(Object element) {
		if (element instanceof BaseItem)
			return ((BaseItem) element).getParent();
		return null;
	}

	@Override
	public boolean hasChildren(Object element) {
		// Builds the whole child array just to test whether it is empty.
		return getChildren(element).length > 0;
	}
}
