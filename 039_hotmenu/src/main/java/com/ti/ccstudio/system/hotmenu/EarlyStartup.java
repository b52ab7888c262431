/*
 * Registers itself with the plugin so the plugin's stop calls shutdown, which disposes the script
 * manager that earlyStartup initializes with the workbench.
 */
package com.ti.ccstudio.system.hotmenu;

import org.eclipse.ui.IStartup;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;

public class EarlyStartup implements IStartup {

	public void earlyStartup() {
		SystemHotMenuPlugin.getDefault().startupDelegate = this;
        IWorkbench workbench = PlatformUI.getWorkbench();
        UserScriptManager.INSTANCE.initialize(workbench);
	}

	public void shutdown()
	{
	    UserScriptManager.INSTANCE.dispose();
	}
}
