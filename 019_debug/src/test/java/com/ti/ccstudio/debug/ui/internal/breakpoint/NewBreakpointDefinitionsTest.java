package com.ti.ccstudio.debug.ui.internal.breakpoint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import com.ti.ccstudio.debug.ui.InPlatform;

/**
 * The new-breakpoint menus and dialogs are built from the plug-in's XML definitions; a selected
 * function's menu is offered where a function is selected.
 */
public class NewBreakpointDefinitionsTest {

	/**
	 * Runs once before this class's tests, so every test shares one started workbench.
	 */
	@BeforeClass
	public static void startWorkbench() throws Throwable {
		InPlatform.startWorkbench();
	}

	@Test
	public void definitionsAreReadFromTheBundle() throws Throwable {
		// The definitions are compared in order, so reordering them in the XML breaks this.
		assertEquals("Breakpoint/0/default, Hardware Breakpoint/1",
				InPlatform.call("com.ti.ccstudio.debug.ui.tests.PartScenarios", "newBreakpointDefinitions"));
	}

	@Test
	public void functionMenuIsOfferedForASelectedFunctionOnly() throws Throwable {
		String shown = (String) InPlatform.call("com.ti.ccstudio.debug.ui.tests.PartScenarios", "functionNewBreakpointMenu");

		// the Breakpoints view's own new-breakpoint menu stays; a function's is not offered there
		assertTrue(shown, shown.contains("|Breakpoint (Code Composer Studio)|") && !shown.contains("No new breakpoint")
				&& shown.endsWith("|true"));
	}
}
