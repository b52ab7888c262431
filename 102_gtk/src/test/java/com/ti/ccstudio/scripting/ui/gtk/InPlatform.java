package com.ti.ccstudio.scripting.ui.gtk;

import com.ti.ccstudio.testsupport.Equinox;

/**
 * Runs this part's test scenarios inside Equinox (see {@link Equinox}) with its bundle and a test
 * bundle, in the workbench as the program's start runs it; the test bundle gives the workbench a
 * Window menu with the Preferences command, as the IDE's menu bar has.
 */
public final class InPlatform {

	private InPlatform() {
	}

	static final String TEST_PLUGIN = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><?eclipse version=\"3.4\"?><plugin>"
			+ "<extension id=\"workbench\" point=\"org.eclipse.core.runtime.applications\"><application>"
			+ "<run class=\"com.ti.ccstudio.testsupport.WorkbenchApplication\"/></application></extension>"
			+ "<extension point=\"org.eclipse.ui.menus\"><menuContribution locationURI=\"menu:org.eclipse.ui.main.menu\">"
			+ "<menu id=\"window\" label=\"Window\"><command commandId=\"org.eclipse.ui.window.preferences\" label=\"Preferences\"/>"
			+ "</menu></menuContribution></extension>"
			+ "</plugin>";

	/**
	 * Starts the platform with this part and its test bundle, and in it the workbench on a thread
	 * of its own; returns once the workbench is up.
	 */
	public static synchronized void startWorkbench() throws Throwable {
		if (!Equinox.start("org.eclipse.core.runtime,org.eclipse.equinox.app,org.eclipse.swt,org.eclipse.jface,"
				+ "org.eclipse.ui,org.eclipse.ui.workbench,com.ti.ccstudio.scripting.ui,com.ti.debug.server",
				TEST_PLUGIN, "com.ti.ccstudio.scripting.ui.gtk.tests.workbench", null, false)) {
			return;
		}
		Equinox.runWorkbench("com.ti.ccstudio.testsupport.WorkbenchApplication");
	}

	/** Calls the static method of the class in the test bundle */
	public static Object call(String className, String method, Object... args) throws Throwable {
		return Equinox.call(className, method, args);
	}
}
