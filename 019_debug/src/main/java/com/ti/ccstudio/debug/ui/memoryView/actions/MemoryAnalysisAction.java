/*
 * A check-box action that toggles memory analysis on the active rendering. The action stores no
 * state of its own. Its checked state, tooltip and enabled/handled state are all recomputed from
 * the active rendering on every query, using isMemoryAnalysisSupported and
 * isMemoryAnalysisEnabled. doExecute flips the rendering's flag and refreshes it, so the next
 * query reflects the new state.
 */
package com.ti.ccstudio.debug.ui.memoryView.actions;

import com.ti.ccstudio.debug.ui.CCSDebugUIMessages;
import com.ti.ccstudio.debug.ui.memoryView.rendering.MemoryRendering;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.resource.ImageDescriptor;

public class MemoryAnalysisAction
    extends AbstractMemoryViewAction
    implements IMemoryViewAction
{
    public static final String ACTION_ID = CCSDebugUIMessages.MemoryAnalysis_action_id;
    public static final String TOOLTIP_ENABLE_STRING = CCSDebugUIMessages.MemoryAnalysis_action_enable_tooltip;
    public static final String TOOLTIP_DISABLE_STRING = CCSDebugUIMessages.MemoryAnalysis_action_disable_tooltip;

    /**
     * Uses the message-bundle id and label, and always builds a check-box style action.
     */
    public MemoryAnalysisAction()
    {
        this(ACTION_ID, CCSDebugUIMessages.MemoryAnalysis_action_label);
    }

    public MemoryAnalysisAction(String id, String label)
    {
        super(id, label, Action.AS_CHECK_BOX);
    }

    @Override
    public ImageDescriptor getDisabledImageDescriptor()
    {
        // No image is supplied in any state, so the action is presented by its text.
        return null;
    }

    @Override
    public ImageDescriptor getHoverImageDescriptor()
    {
        return null;
    }

    @Override
    public ImageDescriptor getImageDescriptor()
    {
        return null;
    }

    @Override
    public void doExecute()
    {
        // Toggle memory analysis on the active rendering
        MemoryRendering activeRendering = getActiveRendering();
        if (activeRendering != null && activeRendering.isMemoryAnalysisSupported())
        {
            // Reads the current flag and writes its negation. For example, if the flag is enabled,
            // doExecute disables it.
            boolean enabled = activeRendering.isMemoryAnalysisEnabled();
            activeRendering.enableMemoryAnalysis(!enabled);
            // Refreshes right after the toggle so the rendering redraws under the new analysis
            // setting.
            activeRendering.handleRefreshAction();
        }
    }
    
    /**
     * Nothing needs recalculating here, because isEnabled and isChecked query the rendering live.
     */
    @Override
    public void updateEnablement()
    {
        // NO OP
    }

    @Override
    public String getToolTipText()
    {
        // The enable tooltip is the default when there is no rendering, when analysis is
        // unsupported, or when it is currently off.
        String result = TOOLTIP_ENABLE_STRING;

        MemoryRendering activeRendering = getActiveRendering();
        if (activeRendering != null && activeRendering.isMemoryAnalysisSupported())
        {
            boolean enabled = activeRendering.isMemoryAnalysisEnabled();
            if (enabled)
            {
                result = TOOLTIP_DISABLE_STRING;
            }
        }

        return result;
    }

    @Override
    public boolean isEnabled()
    {
        // Enabled exactly when handled, meaning an active rendering exists and supports memory
        // analysis.
        return this.isHandled();
    }

    @Override
    public boolean isChecked()
    {
        MemoryRendering activeRendering = getActiveRendering();
        if (activeRendering != null && activeRendering.isMemoryAnalysisSupported())
        {
            if (activeRendering.isMemoryAnalysisEnabled())
            {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isHandled()
    {
        MemoryRendering activeRendering = getActiveRendering();
        if (activeRendering != null && activeRendering.isMemoryAnalysisSupported())
        {
            return true;
        }
        return false;
    }
}
