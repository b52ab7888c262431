package com.ti.ccstudio.system.setup;

import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;

/**
 * The activator of the target-setup core: the target database (devices, boards, connections) and
 * the target configuration (.ccxml) files.
 */
public class SystemSetupPlugin extends Plugin {

	/** The plug-in id */
	public static final String PLUGIN_ID = "com.ti.ccstudio.system.setup"; //$NON-NLS-1$

	/** Traces the time taken to index the devices of the target database */
	public static boolean TRACE__INIT_DEVICES = false;

	private static SystemSetupPlugin plugin;

	public SystemSetupPlugin() {
		plugin = this;
	}

	/**
	 * @return the shared instance
	 */
	public static SystemSetupPlugin getDefault() {
		return plugin;
	}

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		plugin = this;
		// Tracing is on only when the plug-in runs in debug mode and the "trace/initDevices"
		// option is "true".
		TRACE__INIT_DEVICES = isDebugging()
				&& Boolean.parseBoolean(Platform.getDebugOption(PLUGIN_ID + "/trace/initDevices")); //$NON-NLS-1$
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		// Cleared before super.stop, so getDefault returns null while and after the bundle stops.
		plugin = null;
		super.stop(context);
	}
}
