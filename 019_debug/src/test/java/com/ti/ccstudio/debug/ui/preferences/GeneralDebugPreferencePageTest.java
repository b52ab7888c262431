/*
 * Starts the workbench once. It then runs a scenario that restores the General page's defaults.
 */
package com.ti.ccstudio.debug.ui.preferences;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

import com.ti.ccstudio.debug.ui.InPlatform;

/**
 * The General debug preference page restores the plug-in's default settings.
 */
public class GeneralDebugPreferencePageTest {

	@BeforeClass
	public static void startWorkbench() throws Throwable {
		InPlatform.startWorkbench();
	}

	@Test
	public void restoresTheDefaults() throws Throwable {
		// The result is compared as one whole space-separated string, so each of its four values
		// and their order must match.
		assertEquals("true true prompt 500", InPlatform.call("com.ti.ccstudio.debug.ui.tests.PartScenarios", "generalPageDefaults"));
	}
}
