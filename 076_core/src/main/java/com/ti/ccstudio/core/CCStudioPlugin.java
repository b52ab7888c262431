package com.ti.ccstudio.core;

import com.ti.ccstudio.system.setup.SystemSetupWriter;

/**
 * The activator of the CCStudio core plug-in.
 */
public class CCStudioPlugin extends BaseCCSPlugin {

	/** The plug-in id */
	public static final String PLUGIN_ID = "com.ti.ccstudio.core"; //$NON-NLS-1$

	/**
	 * Set by singletonInit and cleared by singletonDispose; the static log methods dereference it,
	 * so they work only while the plug-in is active.
	 */
	private static CCStudioPlugin plugin;

	private SystemSetupWriter systemSetupWriter;

	/**
	 * @return the shared instance
	 */
	public static CCStudioPlugin getDefault() {
		return plugin;
	}

	@Override
	protected void singletonInit() {
		plugin = this;
	}

	@Override
	protected void singletonDispose() {
		plugin = null;
	}

	/**
	 * @return the reader and writer of the target database and of the user's target
	 *         configurations, created on first use
	 */
	public synchronized SystemSetupWriter getSystemSetupWriter() {
		// Created lazily under the instance lock, so concurrent callers share one writer.
		if (systemSetupWriter == null) {
			// the user's folder of target configurations also holds the caches of the target database
			PathManager.INSTANCE.getSystemSetupUserDir().toFile().mkdirs();
			// The writer reads the shipped target database and the user's folder, which exists by
			// now because of the mkdirs above.
			systemSetupWriter = new SystemSetupWriter(PathManager.INSTANCE.getSystemSetupDatabaseDir().toOSString(),
					PathManager.INSTANCE.getSystemSetupUserDir().toOSString());
		}
		return systemSetupWriter;
	}

	/**
	 * Logs the given throwable to the error log.
	 */
	public static void log(Throwable t) {
		getDefault().doLog(t);
	}

	/**
	 * Logs the given message and throwable to the error log.
	 */
	public static void log(String message, Throwable t) {
		getDefault().doLog(message, t);
	}
}
