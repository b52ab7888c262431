package com.ti.ccstudio.debug.ui.commands;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

import com.ti.ccstudio.debug.ui.InPlatform;

/**
 * The simulated CPU runs no operating system: its OS debugging context reports OS debugging off
 * and not to be enabled, and the OS Debugging command is disabled.
 */
public class OSDebuggingHandlerTest {

	/**
	 * Runs once before this class's tests, so every test shares one started workbench.
	 */
	@BeforeClass
	public static void startWorkbench() throws Throwable {
		InPlatform.startWorkbench();
	}

	@Test
	public void offForACpuWithoutOperatingSystem() throws Throwable {
		// The last word is the command's enablement, shown as text.
		assertEquals("false false disabled", InPlatform.call(
				"com.ti.ccstudio.debug.ui.tests.RunControlScenarios", "osDebugging", InPlatform.targetConfig()));
	}
}
