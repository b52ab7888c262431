package com.ti.dvt.core;

import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;

/**
 * The activator of the data-visualization core plug-in. Other plug-ins call getDefault() to have
 * it started before them.
 */
public class Activator extends Plugin
{
	public static final String PLUGIN_ID = "com.ti.dvt.core";

	private static Activator plugin;

	public Activator()
	{
		// Set in the constructor as well as in start, so getDefault is non-null once the framework
		// has created the activator.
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
		// Cleared before super.stop, so callers see null while the plug-in stops.
		plugin = null;
		super.stop(context);
	}

	/**
	 * @return the shared instance, or null outside a running platform
	 */
	public static Activator getDefault()
	{
		return plugin;
	}
}
