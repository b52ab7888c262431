/*
 * Opens the web application viewer with the two string arguments, or logs an error when no viewer
 * delegate is available.
 */
package com.ti.ccstudio.internal.resource.explorer.liveactions;

import com.ti.ccstudio.internal.resource.explorer.ResourceExplorerPlugin;
import com.ti.ccstudio.internal.resource.explorer.ResourceExplorerUtils;
import com.ti.ccstudio.resource.explorer.IWebAppDelegate;

public class LaunchWebApp extends LiveAction {

	@Override
	protected void doRun() {
		IWebAppDelegate wad = ResourceExplorerUtils.getWebAppDelegate();
		if (wad != null) wad.openApplicationViewer(fData[0], fData[1]);
		else ResourceExplorerPlugin.log(new Throwable("No WebApp Application Viewer Delegate."));
   }

	@Override
	protected int getArgCount() {
		// run() skips doRun unless exactly two strings were supplied, so fData[0] and fData[1] are
		// always in range.
		return 2;
	}
}
