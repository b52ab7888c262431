package com.ti.ccstudio.debug.internal.ui.breakpoint.togglers;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

import com.ti.ccstudio.debug.ui.InPlatform;

/**
 * In an editor the platform toggles line breakpoints through the plug-in's editor toggle target:
 * the first toggle adds a debugger breakpoint on the line, the second removes it.
 */
public class ToggleBreakpointsTargetFactoryTest {

	@BeforeClass
	public static void startWorkbench() throws Throwable {
		InPlatform.startWorkbench();
	}

	@Test
	public void togglesALineBreakpointInAnEditor() throws Throwable {
		// The expected text is the toggle target's class name, then the added breakpoint's model
		// id and line, then a count of 0 after the second toggle.
		assertEquals("EditorToggleBreakpointsTarget com.ti.ccstudio.debug.debugModel:4 0", InPlatform.call("com.ti.ccstudio.debug.ui.tests.BreakpointScenarios", "toggleLineBreakpoint"));
	}
}
