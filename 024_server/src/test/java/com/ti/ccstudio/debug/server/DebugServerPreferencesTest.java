package com.ti.ccstudio.debug.server;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The plug-in's preference initializer sets the async call timeout's default, which can be
 * changed.
 */
public class DebugServerPreferencesTest {

	@BeforeClass
	public static void startPlatform() throws Exception {
		// Only the core runtime is needed, and no test plugin.xml is given.
		InPlatform.start("org.eclipse.core.runtime", null);
	}

	@Test
	public void asyncCallTimeoutDefaultsTo30s() throws Throwable {
		// 30000 is the default that the initializer sets, and 5000 is the value read back after
		// the set.
		assertEquals("com.ti.ccstudio.debug.server: 30000 -> 5000",
				InPlatform.call("com.ti.ccstudio.debug.server.tests.PreferenceScenarios", "asyncCallTimeout"));
	}
}
