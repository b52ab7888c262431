package com.ti.ccstudio.debug.ui.msp430;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The Target Voltage view follows the CPU selected in the Debug view and shows the voltage of an
 * MSP430; a CPU that is no MSP430 driven through an emulator has no voltage to show, and the view
 * says so.
 */
public class TargetVoltageViewTest {

	private static final String SCENARIO = "com.ti.ccstudio.debug.ui.msp430.tests.TargetVoltageScenario";

	@BeforeClass
	public static void startWorkbench() throws Throwable {
		InPlatform.startWorkbench();
	}

	@Test
	public void viewShowsTheVoltageOfAnMsp430AndSaysAnotherTargetHasNone() throws Throwable {
		String shown = (String) InPlatform.call(SCENARIO, "show", InPlatform.targetConfig("MSP430F5529", "MSP430", "MSP430"), "MSP430");
		// The voltage may be shown in millivolts ("3300") or in volts ("3.3"); the shown text is
		// the failure message.
		assertTrue(shown, shown.contains("3300") || shown.contains("3.3"));
		// A C28x CPU is driven through the same path but must yield the view's fixed message,
		// compared word for word.
		assertEquals("The target voltage is not supported by this target.", InPlatform.call(SCENARIO, "show",
				InPlatform.targetConfig("TMS320F28335", "C28xx_CPU1", "TMS320C28XX"), "C28xx_CPU1"));
	}
}
