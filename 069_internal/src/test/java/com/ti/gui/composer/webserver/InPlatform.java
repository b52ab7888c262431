package com.ti.gui.composer.webserver;

import com.ti.ccstudio.testsupport.Equinox;

/**
 * Runs this part's test scenarios inside Equinox (see {@link Equinox}) with its bundle and a test
 * bundle; a scenario is a static method of a test class, called in the test bundle.
 */
public final class InPlatform {

	private InPlatform() {
	}

	/** Starts the platform once for the test run. */
	public static void start() throws Exception {
		// Bundles started with the platform: runtime, SWT, the RCP base, the browser and the
		// stream binding that the scenarios use.
		Equinox.start("org.eclipse.core.runtime,org.eclipse.swt,com.ti.base.rcp,com.ti.browser,com.ti.binding.stream", null, null, null, false);
	}

	/**
	 * Calls a static method of a class of the test bundle and returns its result; what it throws
	 * is thrown.
	 */
	public static Object call(String className, String method, Object... args) throws Throwable {
		return Equinox.call(className, method, args);
	}
}
