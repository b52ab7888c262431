package com.ti.ccstudio.leru;

import com.ti.ccstudio.ui.BaseCCSUIPlugin;

/**
 * The activator of the Variables, Expressions and Registers views' plug-in.
 */
public class Activator extends BaseCCSUIPlugin {

	public static final String PLUGIN_ID = "com.ti.ccstudio.leru"; //$NON-NLS-1$

	private static Activator plugin;

	@Override
	protected void singletonInit() {
		// getDefault returns null until this runs and again after singletonDispose.
		plugin = this;
	}

	@Override
	protected void singletonDispose() {
		plugin = null;
	}

	/**
	 * @return the shared instance
	 */
	public static Activator getDefault() {
		return plugin;
	}
}
