/*
 * Keeps the running plug-in instance in a static field. The constructor and start set it and stop
 * clears it, so getDefault returns null once the plug-in has stopped.
 */
package com.ti.dvt.via.plugin;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The activator of the image analyzer plug-in: its preferences.
 */
public class Activator extends AbstractUIPlugin
{
	public static final String PLUGIN_ID = "com.ti.dvt.via.plugin";

	private static Activator plugin;

	public Activator()
	{
		plugin = this;
	}

	@Override
	public void start(BundleContext context) throws Exception
	{
		super.start(context);
		plugin = this;
	}

	@Override
	public void stop(BundleContext context) throws Exception
	{
		plugin = null;
		super.stop(context);
	}

	public static Activator getDefault()
	{
		return plugin;
	}
}
