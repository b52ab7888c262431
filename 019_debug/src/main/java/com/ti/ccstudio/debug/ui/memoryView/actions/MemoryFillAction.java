/*
 * A push action that starts a memory fill by calling TIMemoryUIUtil.fillMemory. The call is
 * wrapped in a Runnable and handed to the inherited syncExec. It shows one fill icon for both the
 * normal and hover states, with no disabled image and no tooltip. updateEnablement does nothing,
 * so this class never changes its own enabled state.
 */
package com.ti.ccstudio.debug.ui.memoryView.actions;

import com.ti.ccstudio.debug.ui.CCSDebugUIMessages;
import com.ti.ccstudio.debug.ui.CCSDebugUIPlugin;
import com.ti.ccstudio.debug.ui.memoryView.TIMemoryUIUtil;

import org.eclipse.jface.resource.ImageDescriptor;

/**
 * Memory fill action.
 */
public class MemoryFillAction extends AbstractMemoryViewAction
                             implements IMemoryViewAction {
    /**
     * Action id.
     */
    public static final String ACTION_ID = CCSDebugUIMessages.FillMemory_action_id;

    public MemoryFillAction() {
        this(ACTION_ID, CCSDebugUIMessages.MemoryFillDropDownAction_label);
    }

    public MemoryFillAction(final String id, final String label) {
        super(id, label);
    }

    @Override
    public ImageDescriptor getDisabledImageDescriptor() {
        return null;
    }

    @Override
    public ImageDescriptor getHoverImageDescriptor() { 
        // The hover image is the same icon as the normal image.
        return CCSDebugUIPlugin.getImageDescriptor("icons/elcl16/fill.ico"); //$NON-NLS-1$
    }

    @Override
    public ImageDescriptor getImageDescriptor() {
        return CCSDebugUIPlugin.getImageDescriptor("icons/elcl16/fill.ico");
    }

    public String getToolTipText()
    {
        // A null tooltip means the action supplies no hover text of its own.
        return null;
    }

    @Override
    public void doExecute() {
        syncExec(new Runnable() {
            public void run() {
                TIMemoryUIUtil.fillMemory();
            }
        });
    }

    @Override
    public void updateEnablement()
    {
        // NO OP
    }
}
