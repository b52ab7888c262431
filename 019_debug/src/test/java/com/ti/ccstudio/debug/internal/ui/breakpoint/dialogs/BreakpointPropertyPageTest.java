package com.ti.ccstudio.debug.internal.ui.breakpoint.dialogs;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

import com.ti.ccstudio.debug.ui.InPlatform;

/**
 * The property page of a breakpoint shows the properties the debug server gives for it on its
 * target and sets them there; a breakpoint that no session has set on a target has none, and the
 * page says so.
 */
public class BreakpointPropertyPageTest {

	/**
	 * Starts the platform and workbench; calls from later test classes find it already running.
	 */
	@BeforeClass
	public static void startWorkbench() throws Throwable {
		InPlatform.startWorkbench();
	}

	@Test
	public void refusesABreakpointWithoutTarget() throws Throwable {
		// The scenario yields false, then the message the page shows for a breakpoint no session
		// has set on a target.
		assertEquals("false The breakpoint is not set on any debug context, so its properties can't be shown.",
				InPlatform.call("com.ti.ccstudio.debug.ui.tests.BreakpointScenarios", "propertyPageWithoutTarget"));
	}

	@Test
	public void keepsTheSkipCountSetOnThePageAndRunningHonoursIt() throws Throwable {
		// The expected text is the skip count read back from the page, followed by the pc value
		// reported for each of the two runs.
		assertEquals("skip=1; first run pc=100; second run pc=104", InPlatform.call(
				"com.ti.ccstudio.debug.ui.tests.BreakpointScenarios", "skipCountOnPage", InPlatform.targetConfig()));
	}
}
