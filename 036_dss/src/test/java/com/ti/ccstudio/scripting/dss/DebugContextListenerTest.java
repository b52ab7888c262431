package com.ti.ccstudio.scripting.dss;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The debug server opens a session on each CPU of an IDE debug session; the console's "activeDS"
 * is the session on the CPU selected in the Debug view.
 */
public class DebugContextListenerTest {

	@BeforeClass
	public static void startWorkbench() throws Throwable {
		InPlatform.startWorkbench();
	}

	@Test
	public void activeDSIsTheSessionOfTheSelectedCpu() throws Throwable {
		// The CPU path is built from the connection, device and CPU ids in targetConfig. It is
		// followed by whether activeDS is that CPU's session.
		assertEquals("Simulator/TMS320F28335/C28xx_CPU1 true", InPlatform.call(
				"com.ti.ccstudio.scripting.dss.tests.SessionScenarios", "activeSession", InPlatform.targetConfig()));
	}
}
