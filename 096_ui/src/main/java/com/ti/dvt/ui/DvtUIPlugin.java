/*
 * Eclipse activator of the views plug-in. It keeps the running instance in a static field and
 * registers two shared images. The static field is set on construction and on start, and cleared
 * on stop, so getDefault and log work only while the bundle is active. The images go into the
 * image registry that AbstractUIPlugin creates lazily.
 */
package com.ti.dvt.ui;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The activator of the data-visualization views plug-in: its preferences and shared images.
 */
public class DvtUIPlugin extends AbstractUIPlugin
{
	public static final String PLUGIN_ID = "com.ti.dvt.ui";

	private static DvtUIPlugin plugin;

	public DvtUIPlugin()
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
		// Cleared before super.stop, so log calls made during shutdown do nothing.
		plugin = null;
		super.stop(context);
	}

	public static DvtUIPlugin getDefault()
	{
		return plugin;
	}

	@Override
	protected void initializeImageRegistry(ImageRegistry reg)
	{
		reg.put("check", imageDescriptorFromPlugin(PLUGIN_ID, "icons/check.gif"));
		reg.put("uncheck", imageDescriptorFromPlugin(PLUGIN_ID, "icons/uncheck.gif"));
	}

	public static void log(Throwable e)
	{
		// Uses the exception's toString as the status message when it has no message.
		if (plugin != null)
			plugin.getLog().log(new Status(IStatus.ERROR, PLUGIN_ID, e.getMessage() == null ? e.toString() : e.getMessage(), e));
	}
}
