package com.ti.ccstudio.debug.internal.breakpoint;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

import com.ti.ccstudio.debug.InPlatform;

/**
 * A breakpoint set in the platform's breakpoint manager lands in the debug engine's.
 */
public class CCSBreakpointTest {

	@BeforeClass
	public static void startPlatform() throws Exception {
		InPlatform.startDebugger();
	}

	@Test
	public void breakpointReachesTheEngine() throws Throwable {
		// The breakpoint reaches the engine, and the launch still ends on the refused licence.
		assertEquals("engine breakpoint=true; terminated=true; DEBUGGER_MISSING_LICENCE", InPlatform.call(
				"com.ti.ccstudio.debug.tests.LaunchScenarios", "breakpoint", InPlatform.targetConfig()));
	}
}
