/*
 * Property tester for "canShowTiRexMenu". It is true only when the gc.webApp property is null and
 * an active page exists with no resource explorer editor open. Any other property, missing window
 * or page, or exception gives false. args and expectedValue are ignored.
 */
package com.ti.base.internal.rcp;

import com.ti.ccstudio.resource.explorer.ResourceExplorerOpener;

import org.eclipse.core.expressions.PropertyTester;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class MenuTester extends PropertyTester 
{
	public boolean test
	(
			Object receiver, 
			String property, 
			Object[] args, 
			Object expectedValue
	) 
	{
		if("canShowTiRexMenu".equals(property)) 
		{
			if(ApplicationWorkbenchWindowAdvisor.gsWebApp == null)
			{
				try
				{
					IWorkbenchWindow win = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
					if (win != null) 
					{
						IWorkbenchPage page = win.getActivePage();
						if(page != null)
						{
							IEditorReference refs[] = page.getEditorReferences();
							for(IEditorReference ref: refs)
							{
								if (ResourceExplorerOpener.EDITOR_ID.equals(ref.getId()))
								{
									return false;
								}
							}
							return true;
						}
					}
				} 
				catch (Exception e) {}
			}
		}
		return false;
	}
}
