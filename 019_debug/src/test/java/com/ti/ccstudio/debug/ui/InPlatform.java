package com.ti.ccstudio.debug.ui;

import java.io.IOException;

import com.ti.ccstudio.testsupport.Equinox;

/**
 * Runs this part's test scenarios inside Equinox (see {@link Equinox}) with its bundle and a test
 * bundle; a scenario is a static method of a test class, called in the test bundle.
 */
public final class InPlatform {

	/**
	 * Holds only static helpers and is never instantiated.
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
	 * bundle, or none.
	 */
	public static void start(String requires, String testPluginXml, String application) throws Exception {
		Equinox.start(requires, testPluginXml, application, "com.ti.ccstudio.ui.product", true);
	}

	/** The test bundle's contributions: the workbench application and the launch failure recorder */
	static final String TEST_PLUGIN = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><?eclipse version=\"3.4\"?><plugin>"
			+ "<extension id=\"workbench\" point=\"org.eclipse.core.runtime.applications\"><application>"
			+ "<run class=\"com.ti.ccstudio.testsupport.WorkbenchApplication\"/></application></extension>"
			+ "</plugin>";

	/**
	 * Starts the platform with this part and its test bundle, and in it the workbench, as the
	 * program's start runs it, on a thread of its own; returns once the workbench is up.
	 */
	public static synchronized void startWorkbench() throws Throwable {
		// The application id is the test bundle's name followed by the extension id "workbench"
		// declared in TEST_PLUGIN, so renaming either breaks the start. The method is synchronized
		// so that concurrent callers can't both get past this start.
		if (!Equinox.start("org.eclipse.core.runtime,org.eclipse.core.expressions,org.eclipse.core.resources,org.eclipse.equinox.app,org.eclipse.swt,"
				+ "org.eclipse.jface,org.eclipse.ui,org.eclipse.ui.ide,org.eclipse.ui.workbench,org.eclipse.debug.core,"
				+ "org.eclipse.debug.ui,org.eclipse.ui.console,org.eclipse.ui.editors,org.eclipse.ui.workbench.texteditor,org.eclipse.jface.text,org.eclipse.cdt.core,org.eclipse.cdt.dsf,org.eclipse.cdt.dsf.ui,org.eclipse.cdt.debug.core,org.eclipse.cdt.debug.ui,com.ti.ccstudio.debug,"
				+ "com.ti.ccstudio.core,com.ti.debug.server,com.ti.license,com.ti.ccstudio.lerm,"
				+ "org.eclipse.cdt.debug.ui.memory.memorybrowser", TEST_PLUGIN,
				"com.ti.ccstudio.debug.ui.tests.workbench", "com.ti.ccstudio.ui.product", true)) {
			// When start reports false, the workbench isn't run a second time, since the start
			// methods bring the platform up only once per test run.
			return;
		}
		// Per this method's contract, control comes back here only once the workbench is up on its
		// own thread.
		Equinox.runWorkbench("com.ti.ccstudio.testsupport.WorkbenchApplication");
	}

	/**
	 * @return a target configuration file of one C28x CPU in a device on a simulator connection
	 */
	public static String targetConfig() throws IOException {
		// The configuration has one simulator connection, one TMS320F28335 device and its single
		// CPU, C28xx_CPU1.
		return Equinox.targetConfig("<configuration id=\"board\"><connection id=\"Simulator\">"
				+ "<connectionType Type=\"Simulator\"/><device id=\"TMS320F28335\"><cpu id=\"C28xx_CPU1\" isa=\"TMS320C28XX\"/>"
				+ "</device></connection></configuration>");
	}

	/**
	 * Calls a static method of a class of the test bundle and returns its result; what it throws
	 * is thrown.
	 */
	public static Object call(String className, String method, Object... args) throws Throwable {
		// The arguments are passed through unchanged.
		return Equinox.call(className, method, args);
	}
}
