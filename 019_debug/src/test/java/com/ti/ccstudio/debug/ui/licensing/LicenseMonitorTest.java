package com.ti.ccstudio.debug.ui.licensing;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

import com.ti.ccstudio.debug.ui.InPlatform;

/**
 * At the workbench's start the licence monitor asks for a licence; the licence server's stand-in
 * refuses, and the licence status line says so.
 */
public class LicenseMonitorTest {

	/**
	 * Runs once before this class's tests, so every test shares one started workbench.
	 */
	@BeforeClass
	public static void startWorkbench() throws Throwable {
		InPlatform.startWorkbench();
	}

	@Test
	public void statusLineShowsTheRefusal() throws Throwable {
		// The whole status line must match, punctuation included.
		assertEquals("No licence server is available: the licence is refused.",
				InPlatform.call("com.ti.ccstudio.debug.ui.tests.LicensingScenarios", "statusLine"));
	}
}
