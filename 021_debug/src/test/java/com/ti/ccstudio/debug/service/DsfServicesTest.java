/*
 * Starts the debugger platform once, runs each DSF scenario in it by class and method name with
 * the target configuration path, and compares the returned summary text; the last test checks
 * Bridge2M directly, without the platform.
 */
package com.ti.ccstudio.debug.service;

import static org.junit.Assert.assertEquals;

import java.io.File;

import org.eclipse.cdt.dsf.concurrent.ImmediateExecutor;
import org.eclipse.cdt.dsf.concurrent.RequestMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.junit.BeforeClass;
import org.junit.Test;

import com.ti.ccstudio.debug.InPlatform;

/**
 * The debugger's DSF services in the session of a launch: found through a services tracker,
 * reached by the session's events, started by sequences that stop at a failing step.
 */
public class DsfServicesTest {

	@BeforeClass
	public static void startPlatform() throws Exception {
		InPlatform.startDebugger();
	}

	@Test
	public void trackerFindsTheBackendServiceWhileTheSessionRuns() throws Throwable {
		// The expected text puts the session's termination before DEBUGGER_MISSING_LICENCE and
		// ends with the lookup made after the session ended.
		assertEquals("tasks=[C28xx_CPU1]; terminated=true; DEBUGGER_MISSING_LICENCE; after end=false", InPlatform.call(
				"com.ti.ccstudio.debug.tests.DsfScenarios", "backendThroughTracker", InPlatform.targetConfig()));
	}

	@Test
	public void startedEventReachesTheBreakpointService() throws Throwable {
		assertEquals("original registered=false; copies attached to=[Simulator/TMS320F28335/C28xx_CPU1]; terminated=true; DEBUGGER_MISSING_LICENCE",
				InPlatform.call("com.ti.ccstudio.debug.tests.DsfScenarios", "startedEventRemovesOriginal",
						InPlatform.targetConfig()));
	}

	@Test
	public void failingLoadStepStopsTheStartupSequence() throws Throwable {
		// No file is written at this path here, so the load step is the one expected to fail.
		String program = new File(System.getProperty("java.io.tmpdir"), "missing.out").getPath();
		// the licence step after it never runs
		assertEquals("terminated=true; DEBUGGER_TARGET_LOAD_FAILED", InPlatform.call(
				"com.ti.ccstudio.debug.tests.DsfScenarios", "failingLoadStopsStartup", InPlatform.targetConfig(), program));
	}

	@Test
	public void bridgeGivesItsFailureToTheParent() {
		// ImmediateExecutor runs work on the calling thread, so done() has reached the parent
		// before the assertion reads its status.
		RequestMonitor parent = new RequestMonitor(ImmediateExecutor.getInstance(), null);
		Bridge2M bridge = new Bridge2M(ImmediateExecutor.getInstance(), null, parent);
		// The error status is set before done(), since done() is the call that passes the result
		// on.
		bridge.setStatus(new Status(IStatus.ERROR, "test", "step failed"));
		bridge.done();
		assertEquals("step failed", parent.getStatus().getMessage());
	}
}
