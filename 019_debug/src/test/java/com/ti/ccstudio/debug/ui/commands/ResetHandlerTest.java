package com.ti.ccstudio.debug.ui.commands;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

import com.ti.ccstudio.debug.ui.InPlatform;

/**
 * The reset command performs the CPU's default reset (CPU Reset): the program counter goes back
 * to the entry point.
 */
public class ResetHandlerTest {

	/**
	 * Runs once before this class's tests, so every test shares one started workbench.
	 */
	@BeforeClass
	public static void startWorkbench() throws Throwable {
		InPlatform.startWorkbench();
	}

	@Test
	public void resetsTheProgramCounter() throws Throwable {
		String result = (String) InPlatform.call("com.ti.ccstudio.debug.ui.tests.RunControlScenarios", "reset",
				InPlatform.targetConfig());
		// The program counter before, then after, the reset.
		assertEquals("4 0", result);
	}
}
