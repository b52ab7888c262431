/*
 * Runs each LaunchScenarios scenario inside the platform through InPlatform.call on the target
 * configuration, then compares the string it returns. Each expected string ends with
 * "terminated=true" and the licence failure, because end waits for the launch to shut down and
 * appends the failures shown.
 */
package com.ti.ccstudio.debug.service;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

import com.ti.ccstudio.debug.InPlatform;

/**
 * The run control and memory services of a launch answer from the simulated target.
 */
public class RunControlTest {

	/**
	 * The debugger starts once, before any scenario of the class is called.
	 */
	@BeforeClass
	public static void startPlatform() throws Exception {
		InPlatform.startDebugger();
	}

	@Test
	public void haltRunAndMemoryGoToTheTarget() throws Throwable {
		assertEquals("suspended=true; running=true; memory=[1, 2, 3, 4]; terminated=true; DEBUGGER_MISSING_LICENCE",
				InPlatform.call("com.ti.ccstudio.debug.tests.LaunchScenarios", "runControlAndMemory",
						InPlatform.targetConfig()));
	}

	@Test
	public void wordsOfTwoUnitsAreWrittenAsGiven() throws Throwable {
		// Two words of two units each, read back as four single units, keep the order written: [1,
		// 2, 3, 4].
		assertEquals("memory=[1, 2, 3, 4]; terminated=true; DEBUGGER_MISSING_LICENCE", InPlatform.call(
				"com.ti.ccstudio.debug.tests.LaunchScenarios", "memoryWords", InPlatform.targetConfig()));
	}

	@Test
	public void memoryWriteCompletesItsMonitorOnce() throws Throwable {
		// Counts calls to done() on the write's monitor; the read that follows returns only after
		// the write has ended.
		assertEquals("completions=1; terminated=true; DEBUGGER_MISSING_LICENCE", InPlatform.call(
				"com.ti.ccstudio.debug.tests.LaunchScenarios", "memoryWriteCompletions", InPlatform.targetConfig()));
	}

	@Test
	public void haltedCpuGivesAllItsFrames() throws Throwable {
		assertEquals("frames=1; terminated=true; DEBUGGER_MISSING_LICENCE", InPlatform.call(
				"com.ti.ccstudio.debug.tests.LaunchScenarios", "allFrames", InPlatform.targetConfig()));
	}
}
