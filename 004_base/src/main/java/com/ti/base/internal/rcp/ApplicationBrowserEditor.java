/*
 * Shows a web application inside an editor tab using a browser widget. init takes the part name
 * from an ApplicationBrowserInput. createPartControl gets the shared initializer from
 * ResourceExplorerDelegate and creates the browser. It then either has the initializer start the
 * web app, in one of two modes chosen by ApplicationWorkbenchWindowAdvisor.gsMixedMode, or loads
 * the URL directly. dispose releases the browser and asks the initializer to deinit the same URL.
 * The editor is never dirty, and both save methods do nothing.
 */
package com.ti.base.internal.rcp;

import com.ti.base.rcp.BasePlugin;
import com.ti.base.rcp.IWebAppInitializer;
import com.ti.browser.ITIBrowser;
import com.ti.browser.ITIBrowserContextMenu;
import com.ti.browser.TIBrowserFactory;

import java.net.InetAddress;
import java.net.UnknownHostException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.EditorPart;

public class ApplicationBrowserEditor extends EditorPart 
{
	public static String ID = "com.ti.base.rcp.editor.applicationBrowser"; //$NON-NLS-1$
	/**
	 * Stays null when createPartControl returns early, either because no initializer is registered
	 * or because the input is not an ApplicationBrowserInput; setFocus and dispose check for this.
	 */
	private ITIBrowser browser;

	public void doSave(IProgressMonitor monitor){}

	public void doSaveAs(){}

	public void init(IEditorSite site, IEditorInput input) throws PartInitException 
	{
		setSite(site);
		setInput(input);
		// Inputs of any other type keep the default part name.
		if (input instanceof ApplicationBrowserInput) 
		{
			ApplicationBrowserInput actInput = (ApplicationBrowserInput) input;
			String appName = actInput.appName;		
			setPartName(appName);
		}
	}

	public boolean isDirty() {return false;}

	public boolean isSaveAsAllowed() {return false;}

	public void createPartControl(Composite parent) 
	{		
		// With no registered initializer the editor stays empty, and the browser field stays null.
		IWebAppInitializer initializer = ResourceExplorerDelegate.getWebAppInitializer();
        if (initializer == null) {
        	return;
        }
        IEditorInput ei = getEditorInput();
        if (ei instanceof ApplicationBrowserInput) 
        {
        	ApplicationBrowserInput abi = (ApplicationBrowserInput) ei;
			browser = TIBrowserFactory.createBrowser(parent);
			// ResourceExplorerDelegate sets startWebServer to false only when it points the input
			// at the initializer's error URI, so that page is loaded as a plain URL.
			if (abi.startWebServer)
			{
				// gsMixedMode is true when the gc.webApp system property is unset or blank.
				if(ApplicationWorkbenchWindowAdvisor.gsMixedMode)
				{
					initializer.initTiRexWebapp(browser, abi.url);
				}
				else
				{
					initializer.initStandaloneWebapp(browser, abi.url);
				}
			}
			else 
			{
				browser.setUrl(abi.url);
			}
			createContextMenu(browser);
        }
	}

	public void setFocus() 
	{
		if (browser != null) 
		{
			browser.setFocus();
		}
	}
	
	public void dispose()
	{
		if (browser != null)
		{
			browser.dispose();
		}
        // Runs after the browser is disposed and before super.dispose; the input's url identifies
        // which web app the initializer releases.
        IEditorInput ei = getEditorInput();		
        if (ei instanceof ApplicationBrowserInput) 
        {
            IWebAppInitializer initializer = ResourceExplorerDelegate.getWebAppInitializer();
            if (initializer != null)
            {
                ApplicationBrowserInput abi = (ApplicationBrowserInput) ei;
                initializer.deinitWebapp(abi.url);
            }
        }
        super.dispose();
	}

	private void createContextMenu(final ITIBrowser browser) 
	{
		// Only the presence of allowRemoteConnections is checked, so any value, even an empty one,
		// adds the menu item.
		if(System.getProperty("allowRemoteConnections") != null) 
		{
			browser.addContextMenu(
					0, 
					Messages.COPY_URL_TO_CLIPBOARD, 
					new ITIBrowserContextMenu() 
					{
						public void menuSelected
						(
								Display display, 
								String url, 
								int type
						) 
						{
							try 
							{
								InetAddress addr = InetAddress.getLocalHost();
								String hostname = addr.getHostName();
								String myUrl = browser.getUrl().replace("localhost", hostname);
								Clipboard clipboard = new Clipboard(browser.getDisplay());
								clipboard.setContents(new Object[]{myUrl}, new Transfer[]{TextTransfer.getInstance()});
								// Disposed right after setting the contents because a Clipboard
								// holds a native resource.
								clipboard.dispose();
							} 
							catch (UnknownHostException e) 
							{
								BasePlugin.log(e);
							}
						}
					}
			);
		}
	}
}
