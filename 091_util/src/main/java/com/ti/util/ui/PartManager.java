package com.ti.util.ui;

import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

/**
 * Finds and opens workbench views by full id: the view id, then ":" and the secondary id for a
 * view open more than once.
 */
public class PartManager
{
	public static boolean isUIThread()
	{
		// Display.getCurrent is non-null only on a thread that owns a display.
		return Display.getCurrent() != null;
	}

	/**
	 * @return the open view of that full id in any window, or null
	 */
	public static IViewPart getViewPart(String fullId)
	{
		if (fullId == null || !PlatformUI.isWorkbenchRunning())
			return null;
		for (IWorkbenchWindow w : PlatformUI.getWorkbench().getWorkbenchWindows())
		{
			for (IWorkbenchPage page : w.getPages())
			{
				for (IViewReference ref : page.getViewReferences())
				{
					// View "a.b" with secondary id "2" has full id "a.b:2". getView(false) does
					// not restore the part, so a view not yet created gives null.
					String id = ref.getSecondaryId() == null ? ref.getId() : ref.getId() + ":" + ref.getSecondaryId();
					if (id.equals(fullId))
						return ref.getView(false);
				}
			}
		}
		return null;
	}

	/**
	 * Opens the view of that full id in the active page.
	 * @return the view, or null when it cannot be opened
	 */
	public static IViewPart showView(String fullId)
	{
		// Splits at the first colon; an id without one opens with no secondary id. fullId must not
		// be null.
		int colon = fullId.indexOf(':');
		return colon < 0 ? showView(fullId, null) : showView(fullId.substring(0, colon), fullId.substring(colon + 1));
	}

	/**
	 * Opens the view in the active page.
	 * @return the view, or null when there is no active page
	 */
	public static IViewPart showView(String id, String secondaryId)
	{
		IWorkbenchWindow w = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		if (w == null || w.getActivePage() == null)
			return null;
		try
		{
			// VIEW_ACTIVATE brings the view to the front with focus. A view that fails to open
			// gives null.
			return w.getActivePage().showView(id, secondaryId, IWorkbenchPage.VIEW_ACTIVATE);
		}
		catch (PartInitException e)
		{
			return null;
		}
	}
}
