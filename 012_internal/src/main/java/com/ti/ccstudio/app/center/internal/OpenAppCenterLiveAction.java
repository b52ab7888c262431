/*
 * Live action that takes no arguments and opens the App Center browser editor in the active
 * workbench window.
 */
package com.ti.ccstudio.app.center.internal;

import com.ti.ccstudio.app.center.internal.browser.AppCenterBrowserInput;
import com.ti.ccstudio.internal.resource.explorer.liveactions.LiveAction;

import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

public class OpenAppCenterLiveAction extends LiveAction 
{
	private static String BROWSER_ID = "com.ti.ccstudio.app.center.browser";
	
	protected void doRun() 
	{
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();

		openAppCenter(window);
	}
	
	protected int getArgCount() 
	{
		return 0;
	}
	
	protected boolean setStandby() 
	{
		return false;
	}
	
	/**
	 * Returns the editor part opened for a default-named input, or null when there is no window or
	 * active page, or when opening fails with a PartInitException that is logged; inputs with
	 * equal names are equal, so an open App Center editor can be reused.
	 */
	public static Object openAppCenter(IWorkbenchWindow window)
	{
		try 
		{
			if (window == null) 
			{
				return null;
			}

			AppCenterBrowserInput input = new AppCenterBrowserInput();
			IWorkbenchPage page = window.getActivePage();
			if (page == null) 
			{
				return null;
			}

			return page.openEditor(input, BROWSER_ID);

		} 
		catch (PartInitException e) 
		{
			CCSAppCenter.log(e);
		}

		return null;
	}
}
