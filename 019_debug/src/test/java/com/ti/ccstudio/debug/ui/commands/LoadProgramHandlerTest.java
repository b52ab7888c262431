package com.ti.ccstudio.debug.ui.commands;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

import com.ti.ccstudio.debug.ui.InPlatform;

/**
 * The Load Program command loads the program file entered in its dialog on the selected CPU: the
 * program counter is at the program's entry point and its symbols are known. Reload Program then
 * loads it again.
 */
public class LoadProgramHandlerTest {

	/**
	 * Runs once before this class's tests, so every test shares one started workbench.
	 */
	@BeforeClass
	public static void startWorkbench() throws Throwable {
		InPlatform.startWorkbench();
	}

	@Test
	public void loadsTheEnteredProgram() throws Throwable {
		String result = (String) InPlatform.call("com.ti.ccstudio.debug.ui.tests.RunControlScenarios", "loadProgram",
				InPlatform.targetConfig());
		// The two values are compared as one string, so their formatting matters: one number is
		// shown in hex with "0x", the other without.
		assertEquals("100 0x104", result);
	}

	@Test
	public void reloadProgramIsEnabledAfterTheLoadAndLoadsItAgain() throws Throwable {
		assertEquals("true 104 100", InPlatform.call("com.ti.ccstudio.debug.ui.tests.RunControlScenarios",
				"reloadProgram", InPlatform.targetConfig()));
	}

	@Test
	public void aProgramWhoseProjectHasABuildErrorIsNotLoadedWhenTheUserCancels() throws Throwable {
		// No target configuration is passed here, so this scenario does not rely on a launched
		// CPU.
		assertEquals("true false", InPlatform.call("com.ti.ccstudio.debug.ui.tests.RunControlScenarios",
				"loadCheckWithBuildError"));
	}
}
