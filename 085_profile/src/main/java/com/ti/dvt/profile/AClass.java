package com.ti.dvt.profile;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The activator of the profile configuration plug-in: it holds the profile configurations (the
 * model system) and, per debug task, which of them is active (the launch history system).
 */
public class AClass extends AbstractUIPlugin {

	/** The plug-in id */
	public static final String PLUGIN_ID = "com.ti.dvt.profile"; //$NON-NLS-1$

	/**
	 * Set in start and cleared in stop; getDefault returns null outside that span.
	 */
	private static AClass plugin;

	private ModelSystem modelSystem;

	private LaunchHistorySystem launchHistorySystem;

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		plugin = this;
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		// Cleared before super.stop, so getDefault no longer hands out a plug-in that is stopping.
		plugin = null;
		super.stop(context);
	}

	/**
	 * @return the shared instance
	 */
	public static AClass getDefault() {
		return plugin;
	}

	/**
	 * @return the profile configurations, read from the plug-in's state folder the first time
	 */
	public synchronized ModelSystem getModelSystem() {
		// Created lazily under the instance lock, so concurrent callers share one ModelSystem.
		if (modelSystem == null) {
			modelSystem = new ModelSystem(getStateLocation().append(ModelSystem.FILE_NAME).toFile());
		}
		return modelSystem;
	}

	/**
	 * @return the active configuration of each debug task, kept in the plug-in's preferences
	 */
	public synchronized LaunchHistorySystem getLaunchHistorySystem() {
		// Created lazily under the instance lock, like the model system, on the plug-in's
		// preference store.
		if (launchHistorySystem == null) {
			launchHistorySystem = new LaunchHistorySystem(getPreferenceStore());
		}
		return launchHistorySystem;
	}
}
