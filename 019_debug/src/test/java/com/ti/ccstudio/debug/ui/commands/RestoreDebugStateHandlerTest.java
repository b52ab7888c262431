package com.ti.ccstudio.debug.ui.commands;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

import com.ti.ccstudio.debug.ui.InPlatform;

/**
 * A CPU disconnected with a breakpoint set keeps it as its debug state; once connected again,
 * Restore Debug State is enabled and puts the breakpoint back, and is disabled while there is
 * nothing to restore.
 */
public class RestoreDebugStateHandlerTest {

	/**
	 * Runs once before this class's tests, so every test shares one started workbench.
	 */
	@BeforeClass
	public static void startWorkbench() throws Throwable {
		InPlatform.startWorkbench();
	}

	@Test
	public void restoresTheBreakpointsOfTheLastConnection() throws Throwable {
		// Each word is one step's result, in the order the scenario takes them.
		assertEquals("disabled false ran true disabled", InPlatform.call(
				"com.ti.ccstudio.debug.ui.tests.RunControlScenarios", "restoreDebugState", InPlatform.targetConfig()));
	}
}
