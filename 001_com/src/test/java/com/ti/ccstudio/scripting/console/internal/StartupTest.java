package com.ti.ccstudio.scripting.console.internal;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

import com.ti.ccstudio.scripting.console.InPlatform;

/**
 * At the workbench's early start-up the console plug-in loads the scripting services' command
 * files, publishes their active contexts, and then loads the scripts of
 * &lt;ccs_base&gt;/common/IDE/scripts, all on the Rhino thread, before any console is open.
 */
public class StartupTest {

	@BeforeClass
	public static void startWorkbench() throws Throwable {
		InPlatform.startWorkbench();
	}

	@Test
	public void serviceThenStartupScriptsAreLoaded() throws Throwable {
		// user.js saw the function of the service's board.js and the service's active context
		assertEquals("function C28xx_CPU1",
				InPlatform.call("com.ti.ccstudio.scripting.console.tests.ConsoleScenario", "eval", "startupSaw"));
	}
}
