package com.ti.ccstudio.debug.internal.trace.core;

import java.io.IOException;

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
		Equinox.start(requires, testPluginXml, null, null, true);
	}

	/** The test bundle's contribution: the UI delegate that records the launch failures shown. */
	static final String TEST_PLUGIN = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><?eclipse version=\"3.4\"?><plugin>"
			+ "<extension point=\"com.ti.ccstudio.debug.uiDelegate\">"
			+ "<uiDelegate class=\"com.ti.ccstudio.debug.internal.trace.core.tests.RecordingUIDelegate\"/></extension></plugin>";

	/**
	 * Starts the platform with this part and its test bundle.
	 */
	public static void startDebugger() throws Exception {
		// The test bundle contributes RecordingUIDelegate, which records launch failures instead
		// of showing them.
		start("org.eclipse.core.runtime,org.eclipse.core.resources,org.eclipse.debug.core,org.eclipse.cdt.core,"
				+ "org.eclipse.cdt.dsf,com.ti.debug.server,com.ti.ccstudio.debug", TEST_PLUGIN);
	}

	/**
	 * @return a target configuration file of one C28x CPU
	 */
	public static String targetConfig() throws IOException {
		// A single CPU, so the launch has exactly one CPU for traceRows to take.
		return Equinox.targetConfig("<cpu id=\"C28xx_CPU1\" isa=\"TMS320C28XX\"/>");
	}

	/**
	 * Calls a static method of a class of the test bundle and returns its result; what it throws
	 * is thrown.
	 */
	public static Object call(String className, String method, Object... args) throws Throwable {
		// Goes through Equinox so the class is loaded in the test bundle, where the platform's
		// classes are visible.
		return Equinox.call(className, method, args);
	}
}
