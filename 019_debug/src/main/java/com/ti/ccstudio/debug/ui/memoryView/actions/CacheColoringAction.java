package com.ti.ccstudio.debug.ui.memoryView.actions;

import com.ti.ccstudio.debug.memoryserver.enums.EnumMemoryViews;
import com.ti.ccstudio.debug.ui.CCSDebugUIMessages;
import com.ti.ccstudio.debug.ui.memoryView.rendering.MemoryRendering;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.resource.ImageDescriptor;

/**
 * Show a background color for memory cells with cached data
 * 
 */
public class CacheColoringAction extends AbstractMemoryViewAction implements IMemoryViewAction
{
	/** Action id string */
	public static final String ACTION_ID = CCSDebugUIMessages.Cache_Highlighting_action_id;
	/** Tool tip enabled */
	public static final String TOOLTIP_ENABLE_STRING =
		CCSDebugUIMessages.Cache_Highlighting_action_enable_tooltip;
	/** Tool tip disabled */
	public static final String TOOLTIP_DISABLE_STRING =
		CCSDebugUIMessages.Cache_Highlighting_action_disable_tooltip;

	/** Default constructor */
	public CacheColoringAction()
	{
		this(ACTION_ID, CCSDebugUIMessages.Cache_Highlighting_action_label);
	}

	/**
	 * Constructor
	 * 
	 * @param id the action id
	 * @param label the action label
	 */
	public CacheColoringAction(String id, String label)
	{
		super(id, label, IAction.AS_CHECK_BOX);
	}

	/**
	 * @return the image icon disabled
	 */
	@Override
	public ImageDescriptor getDisabledImageDescriptor()
	{
		// TODO: Replace with a task icon image for disabled action.
		return null;
	}

	/**
	 * @return the image icon on mouse hover
	 */
	@Override
	public ImageDescriptor getHoverImageDescriptor()
	{
		// TODO: Replace with a task icon image for mouse over.
		return null;
	}

	/**
	 * @return the image icon
	 */
	@Override
	public ImageDescriptor getImageDescriptor()
	{
		// TODO: Replace with a task icon image.
		return null;
	}


	/**
	 * @see com.ti.ccstudio.debug.ui.memoryView.actions.AbstractMemoryViewAction#doExecute()
	 */
	@Override
	public void doExecute()
	{
		MemoryRendering rendering = getActiveRendering();
		// Toggling is only meaningful when the rendering reports cache memories; otherwise the
		// click does nothing.
		if (rendering != null && rendering.getCacheMemoryNames().length > 0)
		{
			boolean enabled = rendering.isBackgroundCacheColorModeEnabled();
			rendering.handleShowCacheColoring(!enabled);
		}
	}

	/**
	 * @see com.ti.ccstudio.debug.ui.memoryView.actions.AbstractMemoryViewAction#getToolTipText
	 * ()
	 */
	@Override
	public String getToolTipText()
	{
		// Shows the enable tip unless coloring is on, including when no rendering is active.
		String ret = TOOLTIP_ENABLE_STRING;

		MemoryRendering rendering = getActiveRendering();
		if (rendering != null)
		{
			boolean enabled = rendering.isBackgroundCacheColorModeEnabled();
			if (enabled)
			{
				ret = TOOLTIP_DISABLE_STRING;
			}
		}

		return ret;
	}

	/** @see org.eclipse.jface.action.Action#isEnabled() */
	@Override
	public boolean isEnabled()
	{
		// Enablement is computed on demand from the active rendering rather than stored by
		// updateEnablement.
		return isHandled();
	}

	/** @see org.eclipse.jface.action.Action#isChecked() */
	@Override
	public boolean isChecked()
	{
		// Checked only while cache memories exist and background coloring is on.
		MemoryRendering rendering = getActiveRendering();
		if (rendering != null)
		{
			if (rendering.getCacheMemoryNames().length > 0)
			{
				if (rendering.isBackgroundCacheColorModeEnabled())
				{
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Left empty because isEnabled and isChecked query the rendering each time.
	 */
	@Override
	public void updateEnablement()
	{
	}

	@Override
	public boolean isHandled()
	{

		MemoryRendering rendering = getActiveRendering();
		if ((rendering != null) && (rendering.getCacheMemoryNames().length > 0))
		{
			// Available only in the CPU memory view, and only when cache memories exist.
			if (rendering.getVirtualPhysicalView() == EnumMemoryViews.CPU_MEMORY_VIEW)
				return true;
		}

		return false;
	}
}
