package com.ti.ccstudio.debug.server;

import com.ti.ccstudio.testsupport.Equinox;

/**
 * Runs this part's test scenarios inside Equinox (see {@link Equinox}) with its bundle and a test
 * bundle; a scenario is a static method of a test class, called in the test bundle.
 */
public final class InPlatform {

	private InPlatform() {
	}

	/**
	 * Starts the platform once for the test run.
	 *
	 * @param requires the bundles the test bundle requires
	 * @param testPluginXml the test bundle's plugin.xml, or null
	 */
	public static void start(String requires, String testPluginXml) throws Exception {
		// Both null arguments mean no application and no product, so no workbench runs; the true
		// argument is the same as in the other parts.
		Equinox.start(requires, testPluginXml, null, null, true);
	}

	/**
	 * Calls a static method of a class of the test bundle and returns its result; what it throws
	 * is thrown.
	 */
	public static Object call(String className, String method, Object... args) throws Throwable {
		return Equinox.call(className, method, args);
	}
}
