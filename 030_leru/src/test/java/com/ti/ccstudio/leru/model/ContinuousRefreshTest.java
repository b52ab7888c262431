package com.ti.ccstudio.leru.model;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

import com.ti.ccstudio.leru.InPlatform;

/**
 * With Continuous Refresh on, the Registers view shows what changes while the CPU runs.
 */
public class ContinuousRefreshTest {

	@BeforeClass
	public static void startWorkbench() throws Throwable {
		InPlatform.startWorkbench();
	}

	@Test
	public void registersViewRefreshesWhileTheCpuRuns() throws Throwable {
		// The whole text the scenario returns is compared, so the value must match exactly as the
		// scenario writes it.
		assertEquals("4660", InPlatform.call("com.ti.ccstudio.leru.tests.ViewScenarios", "continuousRefresh",
				InPlatform.targetConfig()));
	}
}
