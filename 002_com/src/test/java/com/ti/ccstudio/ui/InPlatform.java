package com.ti.ccstudio.ui;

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
	 * Starts the platform with this part and its test bundle, and in it the IDE's application on a
	 * thread of its own; returns once its window is open.
	 */
	public static synchronized void startWorkbench() throws Throwable {
		// Synchronized so that test classes starting at once do not both start the platform. When
		// start returns false, the workbench is not run.
		if (!Equinox.start("org.eclipse.core.runtime,org.eclipse.core.resources,org.eclipse.core.commands,org.eclipse.swt,"
				+ "org.eclipse.jface,org.eclipse.jface.text,org.eclipse.ui,org.eclipse.ui.workbench,org.eclipse.ui.ide,"
				+ "org.eclipse.ui.workbench.texteditor,org.eclipse.ui.editors,org.eclipse.e4.core.contexts,org.eclipse.e4.ui.model.workbench,"
				+ "org.eclipse.e4.ui.workbench,org.eclipse.cdt.ui,com.ti.ccstudio.core",
				null, "com.ti.ccstudio.ui.workbench", "com.ti.ccstudio.ui.product", true)) {
			return;
		}
		// The workbench runs in the test bundle with the scenarios class that ShellTest calls by
		// name.
		Equinox.runWorkbench("com.ti.ccstudio.ui.tests.ShellScenarios");
	}
}
