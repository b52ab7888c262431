/*
 * Starts the debugger platform once, then runs each launch-configuration scenario in it by class
 * and method name with the target configuration path, comparing the returned text.
 */
package com.ti.ccstudio.debug.launch;

import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.BeforeClass;
import org.junit.Test;

import com.ti.ccstudio.debug.InPlatform;

/**
 * The launch-configuration model keeps what its working copy sets.
 */
public class CCSLaunchConfigTest {

	@BeforeClass
	public static void startPlatform() throws Exception {
		InPlatform.startDebugger();
	}

	@Test
	public void workingCopySetsWhatTheConfigurationReads() throws Throwable {
		String ccxml = InPlatform.targetConfig();
		// Only the file name of the target configuration appears in the expected text, so any
		// folder that targetConfig returns passes.
		assertEquals(new File(ccxml).getName() + "; /work/app.out; {board=rev2}",
				InPlatform.call("com.ti.ccstudio.debug.tests.ConfigScenarios", "configModel", ccxml));
	}

	@Test
	public void unsettingTheOnlyProjectClearsTheCpusWithProject() throws Throwable {
		assertEquals("true; false", InPlatform.call("com.ti.ccstudio.debug.tests.ConfigScenarios", "unsetOnlyProject",
				InPlatform.targetConfig()));
	}
}
