package com.ti.ccstudio.lerm.model;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

import com.ti.ccstudio.lerm.InPlatform;

/**
 * The register service writes registers of the simulated target that a launch connects.
 */
public class RegServiceTest {

	@BeforeClass
	public static void startPlatform() throws Exception {
		InPlatform.startDebugger();
	}

	@Test
	public void writesABinaryValueToARegisterNotReadYet() throws Throwable {
		assertEquals("registers=true; value=10", InPlatform.call("com.ti.ccstudio.lerm.tests.ServiceScenarios",
				"evaluate", InPlatform.targetConfig(), "R4", "1010", "R4"));
	}
}
