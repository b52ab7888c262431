package com.ti.ccstudio.debug.ui.commands;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

import com.ti.ccstudio.debug.ui.InPlatform;

/**
 * The Disconnect Target command disconnects the CPU selected in the Debug view from the simulated
 * target.
 */
public class DisconnectHandlerTest {

	/**
	 * Runs once before this class's tests, so every test shares one started workbench.
	 */
	@BeforeClass
	public static void startWorkbench() throws Throwable {
		InPlatform.startWorkbench();
	}

	@Test
	public void disconnectsTheSelectedCpu() throws Throwable {
		String result = (String) InPlatform.call("com.ti.ccstudio.debug.ui.tests.RunControlScenarios", "disconnect",
				InPlatform.targetConfig());
		// The connection status is compared by its text.
		assertEquals("DISCONNECTED", result);
	}
}
