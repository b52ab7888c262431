package com.ti.ccstudio.debug.ui.launch;

import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import com.ti.ccstudio.debug.ui.InPlatform;

/**
 * Launching a target configuration file from the workbench starts a debug session over the debug
 * server's stand-in: the Debug view shows it with the simulated target's CPU; the licence server
 * refuses, so the launch ends and the missing licence is shown.
 */
public class CCSLauncherTest {

	/**
	 * Runs once before this class's tests, so every test shares one started workbench.
	 */
	@BeforeClass
	public static void startWorkbench() throws Throwable {
		InPlatform.startWorkbench();
	}

	@Test
	public void launchShowsTheTargetThenTheRefusal() throws Throwable {
		String shown = (String) InPlatform.call("com.ti.ccstudio.debug.ui.tests.LaunchScenarios",
				"launchTargetConfiguration", InPlatform.targetConfig());
		// The Debug view text is its items in pre-order, comma-separated: the launch, then its
		// connection, device and CPU.
		assertTrue(shown, shown.matches("launch=true; debug view=board.*\\.ccxml \\[Device Debugging\\],"
				+ "Simulator/TMS320F28335/C28xx_CPU1; shown=.*The debugger has no license: No licence server is available.*"));
	}

	@Test
	public void launchSelectedConfigurationFromTheTargetConfigurationsView() throws Throwable {
		String shown = (String) InPlatform.call("com.ti.ccstudio.debug.ui.tests.LaunchScenarios",
				"launchSelectedInTargetConfigurations", InPlatform.targetConfig());
		// This path does not read the Debug view, so only the launch and the refusal are checked.
		assertTrue(shown, shown.matches("launch=true; shown=.*The debugger has no license.*"));
	}
}
