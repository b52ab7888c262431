package com.ti.ccstudio.scripting.console;

import java.io.File;
import java.nio.file.Files;

import com.ti.ccstudio.testsupport.Equinox;

/**
 * Runs this part's test scenarios inside Equinox (see {@link Equinox}) with its bundle and a test
 * bundle; a scenario is a static method of a test class, called in the test bundle.
 */
public final class InPlatform {

	private InPlatform() {
	}

	/** The test bundle's contributions: the workbench application and a scripting service */
	static final String TEST_PLUGIN = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><?eclipse version=\"3.4\"?><plugin>"
			+ "<extension id=\"workbench\" point=\"org.eclipse.core.runtime.applications\"><application>"
			+ "<run class=\"com.ti.ccstudio.scripting.console.tests.WorkbenchApplication\"/></application></extension>"
			+ "<extension point=\"com.ti.ccstudio.scripting.console.scriptingService\">"
			+ "<scriptingService class=\"com.ti.ccstudio.scripting.console.tests.BoardService\"/></extension>"
			+ "</plugin>";

	/**
	 * Starts the platform with this part and its test bundle, and in it the workbench, as the
	 * program's start runs it, on a thread of its own; returns once the workbench is up and its
	 * early start-up has loaded the scripts. The test service's command and keyword files are in
	 * the folder of the system property console.test.dir; a start-up script is in
	 * &lt;ccs_base&gt;/common/IDE/scripts.
	 */
	public static synchronized void startWorkbench() throws Throwable {
		// Only when Equinox.start returns true are the files below written and the workbench run.
		// Otherwise the call returns at once. The method is synchronized because every test class
		// calls it from its @BeforeClass.
		if (!Equinox.start("org.eclipse.core.runtime,org.eclipse.equinox.app,org.eclipse.swt,org.eclipse.jface,org.eclipse.ui,"
				+ "org.eclipse.ui.workbench,org.eclipse.ui.ide,org.eclipse.ui.ide.application,com.ti.ccstudio.ui,org.mozilla.rhino,com.ti.ccstudio.rhino,com.ti.common.ui",
				TEST_PLUGIN, "com.ti.ccstudio.scripting.console.tests.workbench", "com.ti.ccstudio.ui.product", true)) {
			return;
		}
		// ccs_base is the parent of the debug server folder that the platform was given
		File base = new File(System.getProperty("ccs.debugServerDir")).getParentFile();
		File dir = new File(base, "console");
		dir.mkdirs();
		// Set before the workbench runs, because BoardService reads this property for its file
		// paths at start-up and the tests read it for their own files.
		System.setProperty("console.test.dir", dir.getPath());
		write(new File(dir, "board.js"), "var serviceScriptLoaded = true;\nfunction boardReset() { return \"reset at \" + board.readPC(); }\n");
		write(new File(dir, "board.keywords"), "boardReset\n");
		File scripts = new File(base, "common/IDE/scripts");
		scripts.mkdirs();
		// StartupTest expects "function C28xx_CPU1", so this must run after board.js is loaded and
		// after activeBoard is published. Otherwise either part reads "undefined".
		write(new File(scripts, "user.js"), "var startupSaw = typeof boardReset + ' ' + activeBoard;\n");

		Equinox.runWorkbench("com.ti.ccstudio.scripting.console.tests.WorkbenchApplication");
		// typeof gives the string "undefined" until user.js has run. The loop has no deadline of
		// its own, and each eval waits at most 60 s for the Rhino thread.
		while ("undefined".equals(call("com.ti.ccstudio.scripting.console.tests.ConsoleScenario", "eval", "typeof startupSaw"))) {
			Thread.sleep(200);
		}
	}

	private static void write(File file, String text) throws Exception {
		// The encoding is named so the scripts do not depend on the platform default.
		Files.write(file.toPath(), text.getBytes("UTF-8"));
	}

	/**
	 * Calls a static method of a class of the test bundle and returns its result; what it throws
	 * is thrown.
	 */
	public static Object call(String className, String method, Object... args) throws Throwable {
		return Equinox.call(className, method, args);
	}
}
