/*
 * Check-box action that toggles continuous refresh on the active memory rendering.
 * updateEnablement enables the action only when there is an active debug thread context with a
 * memory block retrieval and an active rendering, and copies the rendering's refresh state into
 * the check mark. doExecute flips that state on the rendering and sets the check mark to match.
 */
package com.ti.ccstudio.debug.ui.memoryView.actions;

import com.ti.ccstudio.debug.service.contexts.ThreadDMContext;
import com.ti.ccstudio.debug.ui.CCSDebugUIMessages;
import com.ti.ccstudio.debug.ui.CCSDebugUIPlugin;
import com.ti.ccstudio.debug.ui.DebugUIUtils;
import com.ti.ccstudio.debug.ui.memoryView.rendering.MemoryRendering;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.resource.ImageDescriptor;

public class ContinuousRefreshAction extends AbstractMemoryViewAction
{
	public static final String ACTION_LABEL = CCSDebugUIMessages.ContinuousRefreshAction_label;
	public static final String ACTION_ID = CCSDebugUIMessages.ContinuousRefreshAction_id;

	public ContinuousRefreshAction()
	{
		super(ACTION_ID, ACTION_LABEL, IAction.AS_CHECK_BOX);
	}

	public void updateEnablement()
	{
		// Both start false, so any missing piece (no thread context, no retrieval, no rendering)
		// leaves the action disabled and unchecked.
		boolean isEnabled = false;
		boolean isChecked = false;
		
		ThreadDMContext tdmc = DebugUIUtils.getActiveDebugThreadDMContext();
		if (tdmc != null )
		{
			if (tdmc.getMemoryBlockRetrieval() != null)
			{
				MemoryRendering rendering = getActiveRendering();
				if (rendering != null)
				{
					isEnabled = true;
					isChecked = rendering.isContinuousRefreshEnabled(); 
				}
			}
		}

		setEnabled(isEnabled);
		setChecked(isChecked);
	}

	public String getToolTipText()
	{
		return ACTION_LABEL;
	}

	/**
	 * The disabled icon comes from the dlcl16 folder; the hover and normal icons share the same
	 * elcl16 image.
	 */
	@Override
	public ImageDescriptor getDisabledImageDescriptor()
	{
		return CCSDebugUIPlugin.getImageDescriptor("icons/dlcl16/continuous_refresh.gif"); //$NON-NLS-1$
	}
	
	@Override
	public ImageDescriptor getHoverImageDescriptor()
	{
		return CCSDebugUIPlugin.getImageDescriptor("icons/elcl16/continuous_refresh.gif"); //$NON-NLS-1$
	}
	
	@Override
	public ImageDescriptor getImageDescriptor()
	{
		return CCSDebugUIPlugin.getImageDescriptor("icons/elcl16/continuous_refresh.gif"); //$NON-NLS-1$
	}

	@Override
	public void doExecute()
	{
		MemoryRendering rendering = getActiveRendering();
		if (rendering !=null) {
			boolean isEnabled = rendering.isContinuousRefreshEnabled();
			rendering.setContinuousRefresh(!isEnabled);
			// Setting the check here keeps it in step with the rendering without waiting for
			// updateEnablement.
			setChecked(!isEnabled);
		}
	}
}
