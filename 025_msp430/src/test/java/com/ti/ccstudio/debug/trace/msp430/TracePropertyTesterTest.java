package com.ti.ccstudio.debug.trace.msp430;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The MSP430 presentation and property page apply to the trace of an MSP430 CPU (family 430)
 * only: their enablement tests the target family of the trace manager's task.
 */
public class TracePropertyTesterTest {

	@BeforeClass
	public static void startPlatform() throws Exception {
		InPlatform.startDebugger();
	}

	@Test
	public void testsTheTargetFamilyOfTheTrace() throws Throwable {
		// The task claims family 430, so the tester accepts 430 and rejects 320.
		assertEquals("430=true; 320=false", InPlatform.call(
				"com.ti.ccstudio.debug.trace.msp430.tests.PresentationScenarios", "targetFamily", InPlatform.targetConfig(), 430));
	}
}
