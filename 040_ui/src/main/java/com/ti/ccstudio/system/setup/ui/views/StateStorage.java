package com.ti.ccstudio.system.setup.ui.views;

import java.util.LinkedList;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

/**
 * Saves and restores a tree viewer's expanded elements and scroll position across a refresh of its
 * contents.
 */
public class StateStorage {
    private Object fExpandedNode[] = new Object[0];
    private Integer[] fTopIndex;
    private TreeViewer fViewer;

    /**
     * Constructor
     *
     * @param viewer
     */
    public StateStorage(TreeViewer viewer) {
        fViewer = viewer;
    }

    /**
     * Store the current tree state
     */
    public void storeState () {
        Tree tree = fViewer.getTree();
        // Cleared first so an empty tree leaves no stale position from an earlier store.
        fTopIndex = null;

        TreeItem top = tree.getTopItem();
        if (top != null) {
            fTopIndex = getTopItemIndex(top);
        }

        fExpandedNode = fViewer.getExpandedElements();
    }

    public void restoreState() {
        // Expansion is restored before the top item is looked up, because collapsed children would
        // not be reachable by index.
        fViewer.setExpandedElements(fExpandedNode);
        Tree tree = fViewer.getTree();

        if (fTopIndex != null && fTopIndex.length > 0) {
            if (fTopIndex[0] < tree.getItemCount()) {
                TreeItem top = tree.getItem(fTopIndex[0]);

                // Walks the saved index path as deep as it still exists; if the tree shrank,
                // scrolling stops at the deepest ancestor still present. E.g. path {2,0,5} with
                // only 3 children under item {2,0} scrolls to {2,0}.
                for (int i = 1;
                i < fTopIndex.length && fTopIndex[i] < top.getItemCount(); ++i) {
                top = top.getItem(fTopIndex[i]);
                }

                tree.setTopItem(top);
            }
        }
    }

    /**
     * Return a list of index locating one node in its parent tree
     *
     * @param top    Node to locate
     * @return  List of index representing top position
     */
    private Integer[] getTopItemIndex (TreeItem top) {
        // Builds the path from the root down: indices are prepended while climbing, e.g. third
        // child of the first root item yields {0,2}.
        LinkedList<Integer> topIndex = new LinkedList<Integer>();

        for (TreeItem parent = top.getParentItem();
              parent != null;
              top = parent, parent = top.getParentItem())
            topIndex.addFirst(parent.indexOf(top));

        // Level 0 node from top tree
        topIndex.addFirst(top.getParent().indexOf(top));

        return topIndex.toArray(new Integer[topIndex.size()]);
    }
}
