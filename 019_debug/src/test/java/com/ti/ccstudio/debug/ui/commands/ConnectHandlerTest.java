package com.ti.ccstudio.debug.ui.commands;

import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import com.ti.ccstudio.debug.ui.InPlatform;

/**
 * The Connect Target command connects the CPU selected in the Debug view to the simulated target
 * while the launch runs.
 */
public class ConnectHandlerTest {

	/**
	 * Runs once before this class's tests, so every test shares one started workbench.
	 */
	@BeforeClass
	public static void startWorkbench() throws Throwable {
		InPlatform.startWorkbench();
	}

	@Test
	public void connectsTheSelectedCpu() throws Throwable {
		String result = (String) InPlatform.call("com.ti.ccstudio.debug.ui.tests.LaunchScenarios", "connectTarget",
				InPlatform.targetConfig());
		// Only the start is fixed: the refusal text after "shown=" is left free.
		assertTrue(result, result.startsWith("before=DISCONNECTED; connected=true; shown="));
	}
}
