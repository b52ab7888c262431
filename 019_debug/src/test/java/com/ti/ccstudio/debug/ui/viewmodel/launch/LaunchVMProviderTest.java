package com.ti.ccstudio.debug.ui.viewmodel.launch;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

import com.ti.ccstudio.debug.ui.InPlatform;

/**
 * When the CPU halts, the Debug view selects its top stack frame, and the Variables view shows
 * that frame.
 */
public class LaunchVMProviderTest {

	@BeforeClass
	public static void startWorkbench() throws Throwable {
		InPlatform.startWorkbench();
	}

	@Test
	public void haltSelectsTheTopFrame() throws Throwable {
		// The scenario's whole returned string is compared, so any change to its format fails the
		// test as well.
		assertEquals("FrameDMContext 0x100 variables=true", InPlatform.call(
				"com.ti.ccstudio.debug.ui.tests.RunControlScenarios", "haltSelectsTopFrame", InPlatform.targetConfig()));
	}
}
