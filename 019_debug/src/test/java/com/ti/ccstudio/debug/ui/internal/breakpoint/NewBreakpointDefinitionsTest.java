package com.ti.ccstudio.debug.ui.internal.breakpoint;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

import com.ti.ccstudio.debug.ui.InPlatform;

/**
 * The new-breakpoint menus and dialogs are built from the plug-in's XML definitions.
 */
public class NewBreakpointDefinitionsTest {

	@BeforeClass
	public static void startWorkbench() throws Throwable {
		InPlatform.startWorkbench();
	}

	@Test
	public void definitionsAreReadFromTheBundle() throws Throwable {
		assertEquals("Breakpoint/0/default, Hardware Breakpoint/1",
				InPlatform.call("com.ti.ccstudio.debug.ui.tests.PartScenarios", "newBreakpointDefinitions"));
	}
}
