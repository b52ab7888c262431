package com.ti.backplane.internal;

import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;

/**
 * Activator of the backplane; reads the debug options com.ti.backplane/debug and
 * com.ti.backplane/debug/&lt;filter&gt;.
 */
public class BackplanePlugin extends Plugin {

	public static final String PLUGIN_ID = "com.ti.backplane"; //$NON-NLS-1$

	/** DEBUG: the backplane's trace output is on. */
	public static boolean DEBUG = false;

	private static BackplanePlugin plugin;

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		plugin = this;
		// The flag is read once at start; later changes to the debug option are not seen.
		DEBUG = isDebugging();
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		// After stop, getDefault is null, and Backplane's default storage falls back to the temp
		// folder.
		plugin = null;
		super.stop(context);
	}

	public static BackplanePlugin getDefault() {
		return plugin;
	}

	/**
	 * Prints the message when the debug option of its filter is on.
	 */
	public static void debug(String message, IDebugFilter filter) {
		if (!DEBUG)
			return;
		// Both the master option and the filter's option must be on. The option name is the filter
		// name lower-cased: VALUE_CHANGED reads com.ti.backplane/debug/value_changed.
		if ("true".equalsIgnoreCase(Platform.getDebugOption(PLUGIN_ID + "/debug/" + filter.name().toLowerCase()))) //$NON-NLS-1$
			System.out.println("[" + PLUGIN_ID + "] " + message); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
