/*
 * Plugin activator that keeps a static singleton reference, set in singletonInit and cleared in
 * singletonDispose, and at stop shuts down whatever startup delegate has registered itself in
 * startupDelegate.
 */
package com.ti.ccstudio.debug.ui.msp430;

import com.ti.ccstudio.ui.BaseCCSUIPlugin;

import org.osgi.framework.BundleContext;

public class Activator extends BaseCCSUIPlugin {

	public static final String PLUGIN_ID = "com.ti.ccstudio.debug.ui.msp430"; //$NON-NLS-1$
	private static Activator plugin;

	protected EarlyStartup startupDelegate;

	@Override
	protected void singletonInit() {
		plugin = this;
	}

	@Override
	protected void singletonDispose() {
		plugin = null;
	}

	public static Activator getDefault() {
		return plugin;
	}

	@Override
	protected void doStop(BundleContext context) throws Exception {

		if (startupDelegate != null) {
			startupDelegate.shutdown();
		}
	}
}
