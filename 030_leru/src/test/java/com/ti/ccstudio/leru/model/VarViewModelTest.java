package com.ti.ccstudio.leru.model;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

import com.ti.ccstudio.leru.InPlatform;

/**
 * When the CPU halts in a function, the Variables view lists the parameters and locals of the
 * frame the Debug view selects, with their values read from the CPU's registers and memory.
 */
public class VarViewModelTest {

	@BeforeClass
	public static void startWorkbench() throws Throwable {
		InPlatform.startWorkbench();
	}

	@Test
	public void showsTheFramesVariables() throws Throwable {
		// "count" is R0 and "total" is the word at R1 + 8; the scenario writes 5 and 7 before the
		// run and halt.
		assertEquals("count=5 total=7", InPlatform.call("com.ti.ccstudio.leru.tests.SessionScenarios", "frameVariables",
				InPlatform.targetConfig()));
	}
}
