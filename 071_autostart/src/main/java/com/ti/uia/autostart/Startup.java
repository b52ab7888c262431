/*
 * Makes sure the ASPlugin singleton is created during Eclipse workbench early startup.
 */
package com.ti.uia.autostart;

import org.eclipse.ui.IStartup;

public class Startup implements IStartup
{
	@Override
	public void earlyStartup()
	{
		ASPlugin.getInstance();
	}

}
