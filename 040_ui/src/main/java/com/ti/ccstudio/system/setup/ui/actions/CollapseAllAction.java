package com.ti.ccstudio.system.setup.ui.actions;

import com.ti.ccstudio.system.setup.ui.ImageProvider;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.TreeViewer;

/**
 * Action to collapse the tree
 */
public class CollapseAllAction extends Action {
    private TreeViewer fViewer;

    /**
     * Constructor
     * 
     * @param viewer tree viewer to act on
     */
    public CollapseAllAction(TreeViewer viewer) {
        // The viewer is kept so run can collapse whatever tree is current when the action fires.
        fViewer = viewer;
        setToolTipText("Collapse All");
        setText("&Collapse All");
        setImageDescriptor(ImageProvider.IMG_DESC_E_COLLAPSE);
    }

    @Override
    public void run() {
        // Collapses every expanded node in the viewer passed to the constructor; the action holds
        // no other state.
        fViewer.collapseAll();
    }
}
