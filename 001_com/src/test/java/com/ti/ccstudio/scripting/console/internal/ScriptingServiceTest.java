package com.ti.ccstudio.scripting.console.internal;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

import com.ti.ccstudio.scripting.console.InPlatform;

/**
 * A scripting service registered with the console's extension point (as 036's ds and env, 007's
 * and 059's are) becomes a JavaScript global of the console under its name, and its active
 * context under its alias; the services command lists it.
 */
public class ScriptingServiceTest {

	private static final String SCENARIO = "com.ti.ccstudio.scripting.console.tests.ConsoleScenario"; //$NON-NLS-1$

	@BeforeClass
	public static void startWorkbench() throws Throwable {
		InPlatform.startWorkbench();
	}

	@Test
	public void servicesBecomeGlobals() throws Throwable {
		InPlatform.call(SCENARIO, "open");
		// Only the test bundle's BoardService is registered, so "board" is the only service
		// listed.
		assertEquals("Services: board", InPlatform.call(SCENARIO, "type", "services"));
		assertEquals("4161536", InPlatform.call(SCENARIO, "type", "board.readPC()"));
		// The alias names the context object, a plain string.
		assertEquals("C28xx_CPU1", InPlatform.call(SCENARIO, "type", "activeBoard"));
	}
}
