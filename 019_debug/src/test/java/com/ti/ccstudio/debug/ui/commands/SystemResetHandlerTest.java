package com.ti.ccstudio.debug.ui.commands;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

import com.ti.ccstudio.debug.ui.InPlatform;
import com.ti.ccstudio.testsupport.Equinox;

/**
 * System Reset is enabled once the CPUs are connected, and resets every CPU: their program
 * counters go back to the entry point.
 */
public class SystemResetHandlerTest {

	/**
	 * Runs once before this class's tests, so every test shares one started workbench.
	 */
	@BeforeClass
	public static void startWorkbench() throws Throwable {
		InPlatform.startWorkbench();
	}

	@Test
	public void resetsEveryCpuOnceConnected() throws Throwable {
		// A device with two CPUs, so that the reset is seen to reach both.
		String ccxml = Equinox.targetConfig("<configuration id=\"board\"><connection id=\"Simulator\">"
				+ "<connectionType Type=\"Simulator\"/><device id=\"TMS320F28377D\"><cpu id=\"C28xx_CPU1\" isa=\"TMS320C28XX\"/>"
				+ "<cpu id=\"C28xx_CPU2\" isa=\"TMS320C28XX\"/></device></connection></configuration>");
		// Enablement before connecting, then one program counter per CPU before and after the
		// reset.
		assertEquals("disabled; 4 4 ran 0 0",
				InPlatform.call("com.ti.ccstudio.debug.ui.tests.RunControlScenarios", "systemReset", ccxml));
	}
}
