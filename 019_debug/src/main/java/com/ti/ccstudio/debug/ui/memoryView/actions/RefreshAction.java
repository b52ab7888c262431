/*
 * A push-button action that asks the active rendering to re-read its memory. Enablement is
 * recomputed only when updateEnablement is called, and then stored with setEnabled. The action is
 * enabled only when all of these hold: there is an active debug thread context, that context
 * offers memory block retrieval, a rendering is active, and that rendering is unlocked. The action
 * uses separate disabled and enabled icons and reuses its label as the tooltip.
 */
package com.ti.ccstudio.debug.ui.memoryView.actions;

import com.ti.ccstudio.debug.service.contexts.ThreadDMContext;
import com.ti.ccstudio.debug.ui.CCSDebugUIMessages;
import com.ti.ccstudio.debug.ui.CCSDebugUIPlugin;
import com.ti.ccstudio.debug.ui.DebugUIUtils;
import com.ti.ccstudio.debug.ui.memoryView.rendering.MemoryRendering;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.resource.ImageDescriptor;

/**
 * Refresh memory view action
 */
public class RefreshAction extends AbstractMemoryViewAction {

    public static final String ACTION_LABEL = CCSDebugUIMessages.MemoryViewRefreshAction_label;
    public static final String ACTION_ID = CCSDebugUIMessages.MemoryViewRefreshAction_id;

    /**
     * Constructor
     */
    public RefreshAction() {
        super(ACTION_ID, ACTION_LABEL, Action.AS_PUSH_BUTTON);
    }

    /**
     * Enable the action when the active thread supports memory retrieval
     * and the active rendering is not locked
     * 
     */
    @Override
    public void updateEnablement()
    {
        boolean enabled = false;

        ThreadDMContext threadDmc = DebugUIUtils.getActiveDebugThreadDMContext();
        MemoryRendering rendering = getActiveRendering();

        // All four checks must pass. For example, a locked rendering keeps the action disabled
        // even while a thread with memory retrieval is active.
        if (threadDmc != null && 
            threadDmc.getMemoryBlockRetrieval() != null &&
            rendering != null &&
            !rendering.isLocked())
        {
            enabled = true;
        }

        this.setEnabled(enabled);
    }


    @Override
    public void doExecute() {
        MemoryRendering rendering = getActiveRendering();
        // The rendering is checked again at run time because the stored enabled state may be stale
        // when the action fires.
        if (rendering != null) {
            rendering.handleRefreshAction();
        }
    }

    @Override
    public ImageDescriptor getDisabledImageDescriptor()
    {
        // The disabled icon comes from the dlcl16 folder; the normal and hover icons come from
        // elcl16.
        return CCSDebugUIPlugin.getImageDescriptor("icons/dlcl16/refresh.gif"); //$NON-NLS-1$
    }

    @Override
    public ImageDescriptor getHoverImageDescriptor()
    {
        return CCSDebugUIPlugin.getImageDescriptor("icons/elcl16/refresh.gif"); //$NON-NLS-1$
    }

    @Override
    public ImageDescriptor getImageDescriptor()
    {
        return CCSDebugUIPlugin.getImageDescriptor("icons/elcl16/refresh.gif"); //$NON-NLS-1$
    }      
    
    public String getToolTipText()
    { 
        // The tooltip is the same text as the action label.
        return ACTION_LABEL; 
    }        
}
