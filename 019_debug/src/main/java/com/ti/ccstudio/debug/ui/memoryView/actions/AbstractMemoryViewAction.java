package com.ti.ccstudio.debug.ui.memoryView.actions;

import com.ti.ccstudio.debug.ui.memoryView.rendering.MemoryRendering;

import org.eclipse.cdt.debug.ui.memory.memorybrowser.MemoryBrowser;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;

/**
 * Abstract memory view action
 * 
 */
public abstract class AbstractMemoryViewAction extends Action implements IMemoryViewAction,
	IActionEnablementListener
{
	/** The view part */
	protected IWorkbenchPart fViewPart;
	/** The rendering */
	protected MemoryRendering fRendering;

	/** The action id */
	private String fActionId;
	/** The action name */
	private String fActionName;

	/**
	 * Constructor
	 * 
	 * @param actionId the action id
	 * @param actionName the action name
	 */
	public AbstractMemoryViewAction(String actionId, String actionName)
	{
		super();
		fActionId = actionId;
		fActionName = actionName;
	}

	/**
	 * Constructor.
	 * 
	 * @param actionId The action id.
	 * @param actionName The action name.
	 * @param style The action style, Action.AS_PUSH_BUTTON, Action.AS_RADIO etc.
	 */
	public AbstractMemoryViewAction(String actionId, String actionName, int style)
	{
		super(actionId, style);
		fActionId = actionId;
		fActionName = actionName;
	}

	/* **************************************************************************************** */
	/** The dispose method. Called when the containing view is being disposed
	 */
	@Override
	public void dispose()
	{
	}

	/**
	 * Hold on to reference of view.
	 * 
	 * @param viewPart the view part
	 */
	public void init(IViewPart viewPart)
	{
		fViewPart = viewPart;
		// The view part may decide enablement, so it is re-evaluated as soon as the part is known.
		updateEnablement();
	}

	/**
	 * Hold on to reference of rendering
	 * 
	 * @param rendering the active rendering
	 */
	public void init(MemoryRendering rendering)
	{
		fRendering = rendering;
		updateEnablement();
	}

	/**
	 * The method that runs this action
	 */
	@Override
	public void run()
	{
		doExecute();
	}

	/** @return the short text of this action */
	@Override
	public String getText()
	{
		return fActionName;
	}

	/**
	 * Get the action id
	 * 
	 * @return the action id for this action
	 */
	public String getId()
	{
		return fActionId;
	}

	/**
	 * Get the disabled image descriptor
	 * 
	 * @return the disabled ImageDescriptor for this action
	 */
	public abstract ImageDescriptor getDisabledImageDescriptor();

	/**
	 * Get the action hover image descriptor
	 * 
	 * @return the hover ImageDescriptor for this action
	 */
	public abstract ImageDescriptor getHoverImageDescriptor();

	/**
	 * Get the image descriptor
	 * 
	 * @return the ImageDescriptor for this action
	 */
	public abstract ImageDescriptor getImageDescriptor();

	/**
	 * @return the long text of this action, used in tool tip and menu item text
	 */
	@Override
	public abstract String getToolTipText();

	/**
	 * The work function
	 */
	@Override
	public abstract void doExecute();

	/**
	 * Get the active rendering
	 * 
	 * @return the active rendering
	 */
	@Override
	public MemoryRendering getActiveRendering()
	{
		// An explicitly set rendering wins over the view's current selection.
		if (fRendering != null)
		{
			return fRendering;
		}
		else if (fViewPart instanceof MemoryBrowser)
		{
			// With no rendering set, the first element selected in the memory browser is used when
			// it is a MemoryRendering; otherwise null is returned.
			ISelection ss =
				((MemoryBrowser) fViewPart).getSite().getSelectionProvider().getSelection();
			if (ss instanceof StructuredSelection)
			{
				Object obj = ((StructuredSelection) ss).getFirstElement();
				if (obj instanceof MemoryRendering)
				{
					return (MemoryRendering) obj;
				}
			}
		}
		return null;
	}
	
	/**
	 * Runs r on the UI thread and blocks until it finishes; calling it from the UI thread runs r
	 * at once.
	 */
	protected final void syncExec(Runnable r)
	{
		Display display = PlatformUI.getWorkbench().getDisplay();
		display.syncExec(r);
	}
}
