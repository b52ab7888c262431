package com.ti.gui.composer.common.internal;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.BundleContext;

/**
 * Activator of the GUI composer common bundle: holds the shared instance and logs to the bundle's
 * log.
 */
public class GCCommonPlugin extends Plugin {

	public static final String PLUGIN_ID = "com.ti.gui.composer.common"; //$NON-NLS-1$

	private static GCCommonPlugin plugin;

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		// Set only while started; log works without it.
		plugin = this;
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		plugin = null;
		super.stop(context);
	}

	public static GCCommonPlugin getDefault() {
		return plugin;
	}

	/**
	 * Before start, or after stop, the throwable is printed to standard error instead of the
	 * bundle log.
	 */
	public static void log(Throwable t) {
		IStatus status = new Status(IStatus.ERROR, PLUGIN_ID, t.getMessage(), t);
		if (plugin != null)
			plugin.getLog().log(status);
		else
			t.printStackTrace();
	}
}
