package com.ti.ccstudio.lerm.model;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

import com.ti.ccstudio.lerm.InPlatform;

/**
 * The debugger starts the expression and register services with a launch; an expression is
 * evaluated on the simulated target.
 */
public class ExprServiceTest {

	@BeforeClass
	public static void startPlatform() throws Exception {
		InPlatform.startDebugger();
	}

	@Test
	public void evaluatesOnTheTarget() throws Throwable {
		assertEquals("registers=true; value=48", InPlatform.call("com.ti.ccstudio.lerm.tests.ServiceScenarios",
				"evaluate", InPlatform.targetConfig(), "0x10+0x20"));
	}

	@Test
	public void writesABinaryValueToARegisterNotReadYet() throws Throwable {
		assertEquals("registers=true; value=10", InPlatform.call("com.ti.ccstudio.lerm.tests.ServiceScenarios",
				"evaluate", InPlatform.targetConfig(), "R4", "1010", "R4"));
	}
}
