package com.ti.ccstudio.leru;

import java.io.IOException;

import com.ti.ccstudio.testsupport.Equinox;

/**
 * Runs this part's test scenarios inside Equinox (see {@link Equinox}) with its bundle and a test
 * bundle, in the workbench; a scenario is a static method of a test class, called in the test
 * bundle.
 */
public final class InPlatform {

	private InPlatform() {
	}

	/** The test bundle's contributions: the workbench application */
	static final String TEST_PLUGIN = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><?eclipse version=\"3.4\"?><plugin>"
			+ "<extension id=\"workbench\" point=\"org.eclipse.core.runtime.applications\"><application>"
			+ "<run class=\"com.ti.ccstudio.testsupport.WorkbenchApplication\"/></application></extension>"
			+ "</plugin>";

	/**
	 * Starts the platform with this part and its test bundle, and in it the workbench on a thread
	 * of its own; returns once the workbench is up.
	 */
	public static synchronized void startWorkbench() throws Throwable {
		// synchronized makes concurrent callers start the platform one after the other. When
		// Equinox.start returns false, the workbench is not run. The application id names the
		// "workbench" application that TEST_PLUGIN contributes.
		if (!Equinox.start("org.eclipse.core.runtime,org.eclipse.equinox.app,org.eclipse.swt,org.eclipse.jface,"
				+ "org.eclipse.ui,org.eclipse.ui.workbench,org.eclipse.debug.core,org.eclipse.debug.ui,org.eclipse.cdt.dsf,"
				+ "org.eclipse.cdt.dsf.ui,com.ti.ccstudio.debug,com.ti.ccstudio.debug.ui,com.ti.debug.server,"
				+ "org.eclipse.cdt.debug.ui.memory.memorybrowser,org.eclipse.e4.core.contexts,"
				+ "org.eclipse.e4.ui.model.workbench,org.eclipse.e4.ui.workbench", TEST_PLUGIN,
				"com.ti.ccstudio.leru.tests.workbench", "com.ti.ccstudio.ui.product", true)) {
			return;
		}
		Equinox.runWorkbench("com.ti.ccstudio.testsupport.WorkbenchApplication");
	}

	/**
	 * @return a target configuration file of one C28x CPU in a device on a simulator connection
	 */
	public static String targetConfig() throws IOException {
		// Unlike the bare CPU of the expression tests, this CPU sits in a device on a simulator
		// connection.
		return Equinox.targetConfig("<configuration id=\"board\"><connection id=\"Simulator\">"
				+ "<connectionType Type=\"Simulator\"/><device id=\"TMS320F28335\"><cpu id=\"C28xx_CPU1\" isa=\"TMS320C28XX\"/>"
				+ "</device></connection></configuration>");
	}

	/**
	 * Calls a static method of a class of the test bundle and returns its result; what it throws
	 * is thrown.
	 */
	public static Object call(String className, String method, Object... args) throws Throwable {
		return Equinox.call(className, method, args);
	}
}
