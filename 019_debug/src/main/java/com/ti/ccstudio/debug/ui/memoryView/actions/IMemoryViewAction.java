package com.ti.ccstudio.debug.ui.memoryView.actions;

import com.ti.ccstudio.debug.ui.memoryView.rendering.MemoryRendering;

import org.eclipse.jface.action.IAction;
import org.eclipse.ui.IViewPart;

/**
 * Actions of the memory view, each bound to the view's active rendering and run through doExecute.
 */
public interface IMemoryViewAction
    extends IAction
{
    /**
     * Get the rendering for this action.
     * 
     * @return MemoryRendering the rendering associated with this action.
     */
    MemoryRendering getActiveRendering();

    /**
     * Hooks the action to the memory view that owns it.
     */
    public void init(IViewPart view);
    
    public void dispose();
    
    public void doExecute();
}
