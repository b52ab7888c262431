package com.ti.ccstudio.debug.ui.internal.target.config;

import com.ti.ccstudio.core.target.config.ConfigElementType;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * This implementation of ContentProvider maps the getChild, getParent, and
 * other methods to a "filtered" version of the underlying <code>TargetData</code>
 * that includes some of the original tree and possibly reconstituted branches.
 * <p>
 * The filter is defined by a set of <code>ConfigElementType</code>s that are
 * to be shown. A hidden node is replaced by its children. If a visible node
 * has hidden children, those hidden children have <i>their</i> children
 * appear under the visible node. The tree copies the non-hidden nodes.
 *
 */
public class FilteredTargetData implements ITreeContentProvider {
	
	// If non-null, this is a tree of TargetObject nodes with _some_
	// nodes of the underlying targetData filtered out.
	private TargetObject filteredRoot;
	
	private TargetData targetData;
	
	private Set<ConfigElementType> showTypes;
	
	// An HashMap that maps filtered nodes back to the original nodes.
	private HashMap<TargetObject, TargetObject> mirror;
	
	// Constructor and lifecycle methods.
	
	/*
	 * Creates an instance that maps onto a tree of TargetObjects that
	 * might be different. This data is created the first time
	 * getElements(Object) is called with a non-TargetObject input.
	 */
	public FilteredTargetData(TargetData targetData, Set<ConfigElementType> showTypes) {
		this.targetData=targetData;
		this.showTypes = showTypes;
	}

	@Override
	public void inputChanged(Viewer v, Object oldInput, Object newInput) {}

	@Override
	public void dispose() {}

	// ITreeContentProvider methods
	@Override
	public Object[] getElements(Object parent) {
		// The normal case.
		if (!(parent instanceof TargetObject)) {
			// Builds the filtered tree once, on the first call with non-TargetObject input; later
			// calls reuse it even if the input changes.
			synchronized (this) {
				if (filteredRoot == null) {
					initialize(parent);
				}
				// Delegate the root's children to getChildren().
				return getChildren(filteredRoot);
			}
		}
		// Unusual case.
		return getChildren(parent);
	}

	@Override
	public Object getParent(Object child) {
		if (child instanceof TargetObject) {
			return ((TargetObject)child).getParent();
		}
		return null;
	}

	@Override
	public Object[] getChildren(Object parent) {
		if (parent instanceof TargetObject) {
			return ((TargetObject) parent).getChildren();
		}
		return new Object[0];
	}

	@Override
	public boolean hasChildren(Object parent) {
		if (parent instanceof TargetObject) {
			return ((TargetObject)parent).hasChildren();
		}
		return false;
	}

	
	// Support methods.
	
	/*
	 * Initialize the tree that reflects the filter.
	 */
	private void initialize(Object input) {
		// We can ignore the return.
		targetData.getElements(input);
		// Reads targetData.getRoot(), so the filtered tree is a snapshot and does not follow later
		// changes to targetData.
		filter();
	}

	// Filter TargetData onto the local nodes.
	void filter() {
		TargetObject dataRoot = targetData.getRoot();
		// The root is always copied whatever its type, so hidden-type nodes can still hang off a
		// visible root.
		filteredRoot = dataRoot.copyWithoutChildren();
		mirror = new HashMap<TargetObject, TargetObject>();
		// Maps every copied node back to its source so selections in the filtered tree can be
		// resolved against targetData.
		mirror.put(filteredRoot, dataRoot);
		filter(dataRoot,filteredRoot);
	}

	// Helper for downward recursion. "from" is the node in
	// TargetData.  "to" is the node in our filtered output so far.
	void filter(TargetObject from, TargetObject to) {
		// A hidden node is skipped but its children are still walked with the same target parent.
		// For example, with types A shown and B hidden, the chain A1 > B1 > A2 becomes A1 > A2.
		for (TargetObject fromChild : from.getChildren()) {
			boolean copy = showTypes.contains(fromChild.getType());
			if (copy) {
				TargetObject toChild = fromChild.copyWithoutChildren();
				to.addChild(toChild);
				mirror.put(toChild, fromChild);
				// Note whether this node should be visible.
				toChild.setVisible(fromChild.getVisible());
				// Continue filtering
				filter(fromChild,toChild);
			}
			else {
				// Not copied. Continue without copying
				filter(fromChild,to);
			}
		}
	}

	
	// Accessors.
	
	public TargetData getTargetData() {
		return targetData;
	}

	/**
	 * For a node in the filtered version of this TreeContentProvider,
	 * return the corresponding node in <code>targetData</code>.
	 * The image and real TargetObjects belong to different tree structures.
	 * 
	 * @param image
	 */
	public TargetObject getMirror(TargetObject image) {
		// Returns null until getElements has built the filtered tree.
		if (mirror == null) {
			return null;
		}
		return mirror.get(image);
	}
	
	/*
	 * Collect all of the nodes of the filtered tree that have
	 * one of the marked types and return them as an array.
	 */
	public TargetObject[] getObjectsOfTypes(Set<ConfigElementType> ofTypes) {
		HashSet<TargetObject> all = new HashSet<TargetObject>();
		// Also tests filteredRoot itself, so the root is returned when its own type is in ofTypes.
		addObjectsOfTypes(all,ofTypes,filteredRoot);
		return all.toArray(new TargetObject[] {});
	}
	
	// Recursive helper.
	private static
	void addObjectsOfTypes(HashSet<TargetObject> all,
			Set<ConfigElementType> ofTypes,TargetObject parent)
	{
		if (parent == null) return;
		if (ofTypes.contains(parent.getType())) {
			all.add(parent);
		}
		for (TargetObject child : parent.getChildren()) {
			addObjectsOfTypes(all,ofTypes,child);
		}
	}
}
