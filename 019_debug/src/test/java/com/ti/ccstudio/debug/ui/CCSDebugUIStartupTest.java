package com.ti.ccstudio.debug.ui;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * At the workbench's start the plug-in's startup installs its services, among them the
 * breakpoint UI delegate through which the debugger core asks the user.
 */
public class CCSDebugUIStartupTest {

	@BeforeClass
	public static void startWorkbench() throws Throwable {
		InPlatform.startWorkbench();
	}

	@Test
	public void startupInstallsTheBreakpointUIDelegate() throws Throwable {
		// The expected value is the class name of the delegate that startup installs.
		assertEquals("com.ti.ccstudio.debug.internal.ui.breakpoint.BreakpointUIDelegate",
				InPlatform.call("com.ti.ccstudio.debug.ui.tests.PartScenarios", "startupDelegate"));
	}
}
