package com.ti.ccstudio.debug.ui.commands;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

import com.ti.ccstudio.debug.ui.InPlatform;

/**
 * The Go Main command runs the selected CPU, halted at the loaded program's entry point, to main.
 */
public class GoMainHandlerTest {

	/**
	 * Runs once before this class's tests, so every test shares one started workbench.
	 */
	@BeforeClass
	public static void startWorkbench() throws Throwable {
		InPlatform.startWorkbench();
	}

	@Test
	public void runsToMain() throws Throwable {
		String result = (String) InPlatform.call("com.ti.ccstudio.debug.ui.tests.RunControlScenarios", "goMain",
				InPlatform.targetConfig());
		// Three values, space-separated, compared as one string; any change in format breaks it.
		assertEquals("null 100 104", result);
	}
}
