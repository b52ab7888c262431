package com.ti.ccstudio.debug.ui.console;

import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import com.ti.ccstudio.debug.ui.InPlatform;

/**
 * A launch gets a console of its own in the Console view, which shows the debug server's
 * messages.
 */
public class ConsoleManagerTest {

	/**
	 * Runs once before this class's tests, so every test shares one started workbench.
	 */
	@BeforeClass
	public static void startWorkbench() throws Throwable {
		InPlatform.startWorkbench();
	}

	@Test
	public void launchConsoleShowsTheServersMessages() throws Throwable {
		String result = (String) InPlatform.call("com.ti.ccstudio.debug.ui.tests.ConsoleScenarios", "launchConsole",
				InPlatform.targetConfig());
		// The backreference \1 requires the console's name, the configuration file's name, to
		// appear again in the message.
		assertTrue(result, result.matches("(board.*\\.ccxml): Configured target from .*\\1\\s*"));
	}
}
