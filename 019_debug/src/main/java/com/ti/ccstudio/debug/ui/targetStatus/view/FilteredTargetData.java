package com.ti.ccstudio.debug.ui.targetStatus.view;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * Target data filter. <br>
 * 
 * Filters target status manager data to reveal only those items we want to show in the target status view.
 */
public class FilteredTargetData implements IStructuredContentProvider, ITreeContentProvider {

	/**
	 * Root of the filtered data tree
	 */
	private TreeObject filteredRoot;

	/**
	 * An accessor for the target status data.
	 */
	private TargetData targetData;

	/**
	 * types of nodes to show
	 */
	private List showTypes;

	/**
	 * Ids of nodes to show.
	 */
	private List showByIds;

	/**
	 * Ctor - constructs a filter based on status types
	 * 
	 * @param targetData target data
	 * @param showTypes types of data to show.
	 */
	public FilteredTargetData(TargetData targetData, List showTypes) {
		// A null id list means nodes are filtered by type alone; every node of a listed type is
		// kept.
		this(targetData, showTypes, null);
	}

	/**
	 * Ctor - constructs a filter based on ids and types
	 * 
	 * @param targetData target data
	 * @param showTypes types of data to show.
	 * @param showByIds Node IDs to show.
	 */
	public FilteredTargetData(TargetData targetData, List showTypes, List showByIds) {
		this.targetData = targetData;
		this.showTypes = showTypes;
		this.showByIds = showByIds;
	}

	/**
	 * @see IContentProvider#inputChanged(Viewer, Object, Object)
	 */
	@Override
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		// Do nothing
	}

	/**
	 * @see IContentProvider#dispose()
	 */
	@Override
	public void dispose() {
		// Do nothing
	}

	/**
	 * @see IStructuredContentProvider#getElements(Object)
	 */
	@Override
	public Object[] getElements(Object parent) {
		synchronized (this) {
			if (targetData == null)
				return new Object[0];
			// The filtered tree is built once, on first request; later calls reuse it even if the
			// target data has changed, so a rebuild needs a new provider.
			if (this.filteredRoot == null) {
				initialize(parent);
			}
			return getChildren(this.filteredRoot);
		}
	}

	/**
	 * This implementation is identical to the implementation of {@link #getElements(Object)}. However, the return type is a list. In addition, the children are obtained recursively
	 * using {@link #getAllChildren(Object, List)}.
	 * 
	 * @param parent the parent of the elements
	 * @return a List of objects (<b>not</b> paths) of the children of the parent
	 */
	public List getAllElements(Object parent) {
		synchronized (this) {
			List result = new ArrayList();
			if (targetData == null)
				return result;
			if (this.filteredRoot == null) {
				initialize(parent);
			}
			// Returns every filtered node in depth-first order, parent before its descendants, not
			// only the top level.
			return getAllChildren(this.filteredRoot, result);
		}
	}

	/**
	 * @see ITreeContentProvider#getParent(Object)
	 */
	@Override
	public Object getParent(Object child) {
		if (child instanceof TreeObject) {
			return ((TreeObject) child).getParent();
		}
		return null;
	}

	/**
	 * @param parent the parent of the children
	 * @param result the collected children of the parent (which can be an empty List, if none).
	 * @return the same object as the result parameter with the collected children added.
	 */
	public List getAllChildren(Object parent, List result) {
		// Anything that is not a TreeObject contributes nothing, and the passed list is returned
		// unchanged.
		if (parent instanceof TreeObject) {
			TreeObject[] children = ((TreeObject) parent).getChildren();
			for (TreeObject child : children) {
				result.add(child);
				getAllChildren(child, result);
			}
			return result;
		}
		return result;
	}

	/**
	 * @see ITreeContentProvider#getChildren(Object)
	 */
	@Override
	public Object[] getChildren(Object parent) {
		if (parent instanceof TreeObject) {
			return ((TreeObject) parent).getChildren();
		}
		return new Object[0];
	}

	/**
	 * @see ITreeContentProvider#hasChildren(Object)
	 */
	@Override
	public boolean hasChildren(Object parent) {
		if (parent instanceof TreeObject) {
			return ((TreeObject) parent).hasChildren();
		}
		return false;
	}

	/**
	 * Initialize the filtered tree.
	 */
	private void initialize(Object parent) {
		doInitialize(parent);
	}

	/*
	 * Loads the target data elements and builds the filtered tree from them.
	 */
	private void doInitialize(Object parent) {

		if (targetData != null) {
		    targetData.getElements(parent);
	        filter();
		}
	}

	/**
	 * Filters the target data (excluding children as appropriate, then recursively)
	 */
	@SuppressWarnings("nls")
    void filter() {
		if (targetData == null) {
        	return;
        }

		TreeObject dataRoot = targetData.getRoot();
		if (dataRoot == null) {
            return;
        }

		// The root is copied without children so the filtered tree never shares child lists with
		// the source data.
		filteredRoot = dataRoot.copyWithoutChildren();

		filter(dataRoot, filteredRoot);
	}

	/**
	 * Recursive filter .. need to be in sync with getAllElements
	 */
	void filter(TreeObject from, TreeObject to) {
		TreeObject[] children = from.getChildren();
		for (TreeObject curr : children) {
			// A node whose type is not shown is dropped, but its descendants are still examined
			// and attached to the nearest kept ancestor. For example, DEVICE > X > CPU with X
			// hidden gives DEVICE > CPU.
			boolean copy = showTypes.contains(curr.getType());
			TreeObject parent = curr.getParent();
			if (copy) {
				// Only a node of a shown type whose id is listed gets its own copy; otherwise its
				// children are lifted to the current parent the same way as for a hidden type.
				if (showByIds == null || showByIds.contains(curr.getId()))
					{
					TreeObject ccurr = curr.copyWithoutChildren();
					to.addChild(ccurr);
					filter(curr, ccurr);
				} else {
					filter(curr, to);
				}
			} else {
				filter(curr, to);
			}
		}
	}

	/**
	 * Replaces the data source but keeps any tree already built; the new data appears only if the
	 * tree has not been built yet.
	 */
	public void setTargetData(TargetData data) {
		targetData = data;
	}
}
