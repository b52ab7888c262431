package com.ti.ccstudio.debug.ui.msp430;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The Target Voltage view follows the CPU selected in the Debug view; a CPU that is no MSP430
 * driven through an emulator has no voltage to show, and the view says so.
 */
public class TargetVoltageViewTest {

	@BeforeClass
	public static void startWorkbench() throws Throwable {
		InPlatform.startWorkbench();
	}

	@Test
	public void viewSaysTheVoltageIsNotSupportedForAnotherTarget() throws Throwable {
		assertEquals("The target voltage is not supported by this target.",
				InPlatform.call("com.ti.ccstudio.debug.ui.msp430.tests.TargetVoltageScenario", "show", InPlatform.targetConfig()));
	}
}
