package com.ti.ccstudio.debug.ui.commands;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

import com.ti.ccstudio.debug.ui.InPlatform;

/**
 * The Assembly Step Into command executes one instruction of the selected CPU: its program counter
 * moves on by one instruction.
 */
public class AssemblyStepIntoHandlerTest {

	/**
	 * Runs once before this class's tests, so every test shares one started workbench.
	 */
	@BeforeClass
	public static void startWorkbench() throws Throwable {
		InPlatform.startWorkbench();
	}

	@Test
	public void stepsOneInstruction() throws Throwable {
		String result = (String) InPlatform.call("com.ti.ccstudio.debug.ui.tests.RunControlScenarios", "assemblyStep",
				InPlatform.targetConfig());
		// The scenario answers with plain text, so the expected value must match it exactly,
		// spaces included.
		assertEquals("0 4", result);
	}
}
