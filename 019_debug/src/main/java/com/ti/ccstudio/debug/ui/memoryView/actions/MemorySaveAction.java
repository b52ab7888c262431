/*
 * A push action that starts saving memory by calling TIMemoryUIUtil.saveMemory. The call is
 * wrapped in a Runnable and handed to the inherited syncExec. It shows one save icon for both the
 * normal and hover states, with no disabled image and no tooltip. updateEnablement does nothing,
 * so this class never changes its own enabled state.
 */
package com.ti.ccstudio.debug.ui.memoryView.actions;

import com.ti.ccstudio.debug.ui.CCSDebugUIMessages;
import com.ti.ccstudio.debug.ui.CCSDebugUIPlugin;
import com.ti.ccstudio.debug.ui.memoryView.TIMemoryUIUtil;

import org.eclipse.jface.resource.ImageDescriptor;

/**
 * Memory save action.
 */
public class MemorySaveAction extends AbstractMemoryViewAction
                             implements IMemoryViewAction {
    /**
     * Action id.
     */
    public static final String ACTION_ID = CCSDebugUIMessages.SaveMemory_action_id;

    public MemorySaveAction() {
        this(ACTION_ID, CCSDebugUIMessages.MemorySaveDropDownAction_label);
    }

    public MemorySaveAction(final String id, final String label) {
        super(id, label);
    }

    @Override
    public ImageDescriptor getDisabledImageDescriptor() {
        return null;
    }

    @Override
    public ImageDescriptor getHoverImageDescriptor() { 
        // The hover image is the same icon as the normal image.
        return CCSDebugUIPlugin.getImageDescriptor("icons/elcl16/save.ico"); //$NON-NLS-1$
    }

    @Override
    public ImageDescriptor getImageDescriptor() {
        return CCSDebugUIPlugin.getImageDescriptor("icons/elcl16/save.ico"); //$NON-NLS-1$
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
                TIMemoryUIUtil.saveMemory();
            }
        });
    }

    @Override
    public void updateEnablement()
    {
        // NO OP
    }
}
