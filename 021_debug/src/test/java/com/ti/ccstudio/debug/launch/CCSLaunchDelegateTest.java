package com.ti.ccstudio.debug.launch;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

import com.ti.ccstudio.debug.InPlatform;

/**
 * A launch of the device-debugging type runs its startup sequence over the debug server's
 * stand-in; the licence server refuses, so the launch is ended and the missing licence shown.
 */
public class CCSLaunchDelegateTest {

	@BeforeClass
	public static void startPlatform() throws Exception {
		InPlatform.startDebugger();
	}

	@Test
	public void launchEndsWhenTheLicenceIsRefused() throws Throwable {
		// The launch must end terminated, and the only failure the recording delegate sees is the
		// missing licence.
		assertEquals("terminated=true; DEBUGGER_MISSING_LICENCE", InPlatform.call(
				"com.ti.ccstudio.debug.tests.LaunchScenarios", "launchDevice", InPlatform.targetConfig(), 30000L));
	}
}
