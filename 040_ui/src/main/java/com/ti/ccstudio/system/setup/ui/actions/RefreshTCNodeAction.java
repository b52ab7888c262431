package com.ti.ccstudio.system.setup.ui.actions;

import com.ti.ccstudio.system.setup.ui.ImageProvider;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.TreeViewer;

/**
 * Action to re-read the target configurations shown in the view
 */
public class RefreshTCNodeAction extends Action {
    private Runnable fUpdateCallback;

    /**
     * Constructor
     * 
     * @param viewer tree viewer to act on
     * @param updateCallback callback that refreshes the view
     */
    public RefreshTCNodeAction(TreeViewer viewer, Runnable updateCallback) {
        fUpdateCallback = updateCallback;
        // Uses the standard refresh command id, so the action is tied to that command's key
        // binding.
        setActionDefinitionId("org.eclipse.ui.file.refresh");
        setText("Refresh");
        setToolTipText("Refresh");
        setImageDescriptor(ImageProvider.IMG_DESC_E_REFRESH);
    }

    @Override
    public void run() {
        // The callback must be non-null.
        fUpdateCallback.run();
    }
}
