/*
 * Carries the app name, used as both part name and tooltip, the URL to show, and whether the
 * editor should start the web app through the initializer. equals compares only name and URL, so
 * two inputs that differ only in startWebServer are equal. ResourceExplorerDelegate relies on this
 * to decide which browser editors to close.
 */
package com.ti.base.internal.rcp;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPersistableElement;

public class ApplicationBrowserInput implements IEditorInput
{
	String appName;
	String url;
	boolean startWebServer;
	
	public ApplicationBrowserInput(String appName, String url, boolean startWebServer) 
	{
		super();
		this.appName = appName;
		this.url = url;
		this.startWebServer = startWebServer;
	}

	public Object getAdapter(Class adapter) {return null;}

	/**
	 * Always true, and getPersistable returns null, so these inputs are not saved with the
	 * workbench state.
	 */
	public boolean exists() {return true;}

	public ImageDescriptor getImageDescriptor() {return null;}

	public String getName() {return appName;}

	public IPersistableElement getPersistable() {return null;}

	public String getToolTipText() {return appName;}
	
	public boolean equals(Object obj)
	{
		if (obj instanceof ApplicationBrowserInput)
		{
			ApplicationBrowserInput other = (ApplicationBrowserInput)obj;
			if (other.appName.equals(appName) && other.url.equals(url))
			{
				return true;
			}
		}
		return false;
	}
}
