/*
 * Makes the one selected configuration node the default target configuration. The action listens
 * to the viewer's selection, keeps a single node only when it is a configuration node with a path,
 * and enables itself only then. run hands that path to the TargetConfigurationManager singleton
 * and then runs the update callback.
 */
package com.ti.ccstudio.system.setup.ui.actions;

import com.ti.ccstudio.core.target.config.TargetConfigurationManager;
import com.ti.ccstudio.system.setup.ui.views.internal.TCNode;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TreeViewer;

/**
 * Action to make the selected target configuration the workspace default
 */
public class SetDefaultAction extends Action implements ISelectionChangedListener {
    /**
     * Runs after the default has been set so the caller can refresh, e.g. to mark the new default.
     */
    private Runnable fUpdateCallback;
    private TCNode fSelection;

    /**
     * Constructor
     * 
     * @param viewer tree viewer to act on
     * @param updateCallback callback to be invoked after the default changed
     */
    public SetDefaultAction(TreeViewer viewer, Runnable updateCallback) {
        fUpdateCallback = updateCallback;
        setText("Set as Default");
        setToolTipText("Make this target configuration the default one");
        viewer.addSelectionChangedListener(this);
        setEnabled(false);
    }

    @Override
    public void selectionChanged(SelectionChangedEvent event) {
        ISelection selection = event.getSelection();
        // Cleared first; only exactly one configuration node with a non-null path enables the
        // action, so a folder node or a multi-selection disables it.
        fSelection = null;
        if (selection instanceof IStructuredSelection && ((IStructuredSelection) selection).size() == 1) {
            Object element = ((IStructuredSelection) selection).getFirstElement();
            if (element instanceof TCNode && ((TCNode) element).isConfigurationNode()
                    && ((TCNode) element).getPath() != null) {
                fSelection = (TCNode) element;
            }
        }
        setEnabled(fSelection != null);
    }

    @Override
    public void run() {
        // With no qualifying selection run does nothing, so the callback runs only after a default
        // was actually set.
        if (fSelection != null) {
            TargetConfigurationManager.INSTANCE.setDefaultConfigFilePath(fSelection.getPath());
            fUpdateCallback.run();
        }
    }
}
