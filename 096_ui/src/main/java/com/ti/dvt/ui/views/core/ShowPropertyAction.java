/*
 * Workbench action that opens the standard Properties view in the active window's page. init and
 * selectionChanged do nothing, since the action needs no view or selection state.
 */
package com.ti.dvt.ui.views.core;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

import com.ti.dvt.ui.DvtUIPlugin;

/**
 * Opens the Properties view, where the properties of the selected pane are edited.
 */
public class ShowPropertyAction implements IViewActionDelegate
{
	public void init(IViewPart view)
	{
	}

	public void run(IAction action)
	{
		// Without a running workbench or an active window there is no page to show the view in, so
		// the action does nothing.
		if (!PlatformUI.isWorkbenchRunning() || PlatformUI.getWorkbench().getActiveWorkbenchWindow() == null)
			return;
		try
		{
			PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().showView(IPageLayout.ID_PROP_SHEET);
		}
		catch (PartInitException e)
		{
			// A view that fails to open is logged and not rethrown.
			DvtUIPlugin.log(e);
		}
	}

	public void selectionChanged(IAction action, ISelection selection)
	{
	}
}
