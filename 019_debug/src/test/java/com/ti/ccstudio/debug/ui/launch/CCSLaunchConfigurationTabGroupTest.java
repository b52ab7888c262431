/*
 * Starts the workbench once for the class. It then asks a launch scenario for the dialog's tab
 * names for a target configuration file.
 */
package com.ti.ccstudio.debug.ui.launch;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

import com.ti.ccstudio.debug.ui.InPlatform;

/**
 * The launch configuration dialog shows the device-debugging configurations with the plug-in's
 * tabs.
 */
public class CCSLaunchConfigurationTabGroupTest {

	@BeforeClass
	public static void startWorkbench() throws Throwable {
		InPlatform.startWorkbench();
	}

	@Test
	public void dialogShowsTheTabs() throws Throwable {
		// The tab names are compared as one comma-separated string, so both their order and their
		// count must match.
		assertEquals("Main,Program,Target,Source,Common", InPlatform.call("com.ti.ccstudio.debug.ui.tests.LaunchScenarios", "launchTabs", InPlatform.targetConfig()));
	}
}
