package com.ti.ccstudio.debug.ui.memoryView.actions;

import com.ti.ccstudio.debug.memoryserver.enums.EnumMemoryViews;
import com.ti.ccstudio.debug.ui.CCSDebugUIMessages;
import com.ti.ccstudio.debug.ui.memoryView.rendering.MemoryRendering;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.resource.ImageDescriptor;

/**
 * Show markers at cache line boundaries
 * 
 */
public class CacheLineColoringAction extends AbstractMemoryViewAction implements IMemoryViewAction
{
	/** Action id string */
	public static final String ACTION_ID = CCSDebugUIMessages.CacheBoundaryMarker_action_id;
	/** Tool tip enabled */
	public static final String TOOLTIP_ENABLE_STRING =
		CCSDebugUIMessages.CacheBoundaryMarker_action_enable_tooltip;
	/** Tool tip disabled */
	public static final String TOOLTIP_DISABLE_STRING =
		CCSDebugUIMessages.CacheBoundaryMarker_action_disable_tooltip;

	/** Default constructor */
	public CacheLineColoringAction()
	{
		this(ACTION_ID, CCSDebugUIMessages.CacheBoundaryMarker_action_label);
	}

	/**
	 * Constructor
	 * 
	 * @param id the action id
	 * @param label the action label
	 */
	public CacheLineColoringAction(String id, String label)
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
		// Toggles the boundary markers; nothing happens without an active rendering that has cache
		// memories.
		if (rendering != null && rendering.getCacheMemoryNames().length > 0)
		{
			boolean enabled = rendering.isCacheBoundaryMarkerModeEnabled();
			rendering.handleShowCacheLineMarker(!enabled);
		}
	}

	/**
	 * @see com.ti.ccstudio.debug.ui.memoryView.actions.AbstractMemoryViewAction#getToolTipText
	 * ()
	 */
	@Override
	public String getToolTipText()
	{
		// Defaults to the enable tip, also when no rendering is active.
		String ret = TOOLTIP_ENABLE_STRING;

		MemoryRendering rendering = getActiveRendering();
		if (rendering != null)
		{
			boolean enabled = rendering.isCacheBoundaryMarkerModeEnabled();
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
		return isHandled();
	}

	/** @see org.eclipse.jface.action.Action#isChecked() */
	@Override
	public boolean isChecked()
	{
		// Reports checked only when cache memories exist and boundary markers are on.
		MemoryRendering rendering = getActiveRendering();
		if (rendering != null)
		{
			if (rendering.getCacheMemoryNames().length > 0)
			{
				if (rendering.isCacheBoundaryMarkerModeEnabled())
				{
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * State comes from isEnabled and isChecked, which query the rendering directly.
	 */
	@Override
	public void updateEnablement()
	{
	}

	@Override
	public boolean isHandled()
	{

		MemoryRendering rendering = getActiveRendering();
		// Limited to the CPU memory view with cache memories present.
		if ((rendering != null) && (rendering.getCacheMemoryNames().length > 0))
		{
			if (rendering.getVirtualPhysicalView() == EnumMemoryViews.CPU_MEMORY_VIEW)
				return true;
		}

		return false;
	}
}
