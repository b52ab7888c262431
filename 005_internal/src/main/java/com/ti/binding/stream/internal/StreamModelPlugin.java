package com.ti.binding.stream.internal;

import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;

/**
 * Activator of the stream model; reads the debug options com.ti.binding.stream/debug and
 * com.ti.binding.stream/debug/&lt;filter&gt;.
 */
public class StreamModelPlugin extends Plugin {

	public static final String PLUGIN_ID = "com.ti.binding.stream"; //$NON-NLS-1$

	/** DEBUG: the stream model's trace output is on. */
	public static boolean DEBUG = false;

	private static StreamModelPlugin plugin;

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		plugin = this;
		// DEBUG is read once at start; later changes to the option are not seen.
		DEBUG = isDebugging();
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		// Cleared before super.stop, so getDefault gives null while stopping.
		plugin = null;
		super.stop(context);
	}

	public static StreamModelPlugin getDefault() {
		return plugin;
	}

	/**
	 * Prints the message when the debug option of its filter is on.
	 */
	public static void debug(String message, IDebugFilter filter) {
		// Both the general option and the filter's own option, filter.name() in lower case under
		// PLUGIN_ID/debug/, must be on.
		if (!DEBUG)
			return;
		if ("true".equalsIgnoreCase(Platform.getDebugOption(PLUGIN_ID + "/debug/" + filter.name().toLowerCase()))) //$NON-NLS-1$
			System.out.println("[" + PLUGIN_ID + "] " + message); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
