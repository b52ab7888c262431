/*
 * Opens named web apps in browser editors and supplies the shared IWebAppInitializer to the editor
 * and window advisor. openApplicationViewer chooses the input, closes other browser editors with a
 * different input, then opens or reuses one. getWebAppInitializer lazily creates the initializer
 * from the webAppInitializer extension point and caches it in a static field.
 */
package com.ti.base.internal.rcp;

import com.ti.base.rcp.BasePlugin;
import com.ti.base.rcp.IWebAppInitializer;
import com.ti.browser.internal.TIBrowser;
import com.ti.ccstudio.resource.explorer.IWebAppDelegate;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class ResourceExplorerDelegate implements IWebAppDelegate
{
	private static IWebAppInitializer webAppInitializer;

	/**
	 * Returns null when there is no active window or page, or when an exception is thrown and
	 * logged. It also returns null when no initializer exists, after showing an error dialog.
	 */
	public IWorkbenchPart openApplicationViewer(String name, String url) 
	{
		IWorkbenchPart part = null;
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		if (window == null) 
		{
			return part;
		}
		IWebAppInitializer initializer = getWebAppInitializer();
		if (initializer == null) 
		{
			MessageDialog.openError(
					window.getShell(), 
					Messages.DIALOG_TITLE_CRITICAL_ERROR,
					Messages.MESSAGE_NO_GUI_COMPOSER
			);
			return part;
		}
		try 
		{ 
			IWorkbenchPage page = window.getActivePage();
			if(page != null)
			{
				// Redraw is suspended while editors are closed and opened, and the finally block
				// turns it back on whatever happens.
				window.getShell().setRedraw(false);
				try 
				{
					ApplicationBrowserInput input = null;
					// Without a Chrome-based browser or XULRunner, the input shows the
					// initializer's error page and skips starting the web server.
					if (!TIBrowser.isChrome && !initializer.isXULRunnerAvaliable()) 
					{
						input = new ApplicationBrowserInput(name,initializer.getXULRunnerErrorURI(),false);
					}
					else
					{
						input = new ApplicationBrowserInput(name,url, true);						
					}
					
					IEditorReference[] existingEditors = page.getEditorReferences();
					for(IEditorReference e: existingEditors)
					{
						String id = e.getId();
						if(ApplicationBrowserEditor.ID.equals(id))
						{
							ApplicationBrowserInput fastExplorerEditorInput = 
									(ApplicationBrowserInput)e.getEditorInput();
							// Example: opening app B while an editor for app A is open closes A
							// without prompting. An editor already showing B at the same URL is
							// kept, and openEditor reuses it because the inputs are equal.
							if(!input.equals(fastExplorerEditorInput))
							{
								IEditorPart eRef = (IEditorPart)e.getPart(false);
								page.closeEditor(eRef, false);
							}
						}
					}
					part = page.openEditor(input,ApplicationBrowserEditor.ID);
				} 
				finally 
				{
					window.getShell().setRedraw(true);
				}
			}
		} 
		catch (Exception e) 
		{
			BasePlugin.log(e);
		}
		return part;
	}
	
	static IWebAppInitializer getWebAppInitializer() 
	{
		// A null result is not cached, so the registry is searched again on each call until an
		// initializer is created.
		if (webAppInitializer == null) 
		{
			IExtensionPoint extensionPoint = Platform.getExtensionRegistry().getExtensionPoint("com.ti.base.rcp.webAppInitializer"); //$NON-NLS-1$
			if (extensionPoint != null) 
			{
				IExtension[] extensions = extensionPoint.getExtensions();
				// Only the first extension is used; its elements are tried in order until one's
				// class attribute instantiates, and each failure is logged.
				if (extensions.length > 0) 
				{
					IConfigurationElement[] configElements = extensions[0].getConfigurationElements();
					for (int extentionElement = 0; extentionElement < configElements.length; extentionElement++) 
					{
						IConfigurationElement delegateElement = configElements[extentionElement];
						try 
						{
							webAppInitializer = (IWebAppInitializer) delegateElement.createExecutableExtension("class"); //$NON-NLS-1$
							break;
						} 
						catch (CoreException e) 
						{
							BasePlugin.log(e);
						}
					}
				}
			}
		}
		return webAppInitializer;
	}
}
