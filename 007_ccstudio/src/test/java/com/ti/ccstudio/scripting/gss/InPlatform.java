package com.ti.ccstudio.scripting.gss;

import com.ti.ccstudio.testsupport.Equinox;

/**
 * Runs this part's test scenarios inside Equinox (see {@link Equinox}) with its bundle and a test
 * bundle, in the workbench as the program's start runs it; a scenario is a static method of a
 * test class, called in the test bundle.
 */
public final class InPlatform {

	private InPlatform() {
	}

	/**
	 * The extension id "workbench", put after the test bundle's name, makes the application id
	 * passed to start; its run class is what runWorkbench runs.
	 */
	static final String TEST_PLUGIN = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><?eclipse version=\"3.4\"?><plugin>"
			+ "<extension id=\"workbench\" point=\"org.eclipse.core.runtime.applications\"><application>"
			+ "<run class=\"com.ti.ccstudio.testsupport.WorkbenchApplication\"/></application></extension>"
			+ "</plugin>";

	/**
	 * Starts the platform with this part and its test bundle, and in it the workbench on a thread
	 * of its own; returns once the workbench is up.
	 */
	public static synchronized void startWorkbench() throws Throwable {
		// Synchronized, so callers run start, and the workbench after it, one at a time. The
		// workbench is run only when start returns true.
		if (!Equinox.start("org.eclipse.core.runtime,org.eclipse.equinox.app,org.eclipse.swt,org.eclipse.jface,"
				+ "org.eclipse.ui,org.eclipse.ui.workbench,"
				+ "com.ti.ccstudio.scripting.console,com.ti.ccstudio.scripting.ui,com.ti.debug.server,org.eclipse.debug.core,"
				+ "org.eclipse.debug.ui,org.eclipse.cdt.dsf,org.eclipse.cdt.dsf.ui,com.ti.ccstudio.debug,com.ti.ccstudio.debug.ui",
				TEST_PLUGIN, "com.ti.ccstudio.scripting.gss.tests.workbench", "com.ti.ccstudio.ui.product", true)) {
			return;
		}
		Equinox.runWorkbench("com.ti.ccstudio.testsupport.WorkbenchApplication");
	}
}
