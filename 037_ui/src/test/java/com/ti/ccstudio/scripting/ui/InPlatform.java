package com.ti.ccstudio.scripting.ui;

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
	 * Starts the platform with this part and its test bundle, and in it the workbench on a thread
	 * of its own; returns once the workbench is up.
	 */
	public static synchronized void startWorkbench() throws Throwable {
		if (Equinox.start("org.eclipse.core.runtime,org.eclipse.equinox.app,org.eclipse.swt,org.eclipse.ui,"
				+ "org.eclipse.ui.workbench,com.ti.ccstudio.scripting.ui",
				"<?xml version=\"1.0\" encoding=\"UTF-8\"?><?eclipse version=\"3.4\"?><plugin>"
						+ "<extension id=\"workbench\" point=\"org.eclipse.core.runtime.applications\"><application>"
						+ "<run class=\"com.ti.ccstudio.testsupport.WorkbenchApplication\"/></application></extension>"
						+ "</plugin>",
				"com.ti.ccstudio.scripting.ui.tests.workbench", null, false)) {
			Equinox.runWorkbench("com.ti.ccstudio.testsupport.WorkbenchApplication");
		}
	}
}
