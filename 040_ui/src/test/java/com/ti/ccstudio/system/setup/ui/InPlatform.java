package com.ti.ccstudio.system.setup.ui;

import org.eclipse.core.runtime.adaptor.EclipseStarter;

import com.ti.ccstudio.testsupport.Equinox;

/**
 * Runs this part's test scenarios inside Equinox (see {@link Equinox}) with its bundle and a test
 * bundle; a scenario is a static method of a test class, called in the test bundle.
 */
public final class InPlatform {

	/**
	 * Static helpers only; never instantiated.
	 */
	private InPlatform() {
	}

	/**
	 * Starts the platform once for the test run.
	 *
	 * @param requires the bundles the test bundle requires
	 * @param testPluginXml the test bundle's plugin.xml, or null
	 */
	public static void start(String requires, String testPluginXml) throws Exception {
		start(requires, testPluginXml, null);
	}

	/**
	 * Starts the platform once for the test run, set to run the given application of the test
	 * bundle (see {@link #runApplication()}), or none.
	 */
	public static void start(String requires, String testPluginXml, String application) throws Exception {
		Equinox.start(requires, testPluginXml, application, null, false);
	}

	/**
	 * Runs the application the platform was started with on this thread, as the program's start
	 * runs its workbench, and returns its result.
	 */
	public static Object runApplication() throws Exception {
		// Blocks this thread until the application returns, and gives back what the application's
		// start returned.
		return EclipseStarter.run(null);
	}

	/**
	 * Calls a static method of a class of the test bundle and returns its result; what it throws
	 * is thrown.
	 */
	public static Object call(String className, String method, Object... args) throws Throwable {
		return Equinox.call(className, method, args);
	}
}
