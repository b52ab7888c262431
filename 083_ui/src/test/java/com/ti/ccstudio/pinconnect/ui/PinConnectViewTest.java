package com.ti.ccstudio.pinconnect.ui;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The Pin Connect view opens from its contribution to the workbench's views with its table of
 * pins and the toolbar the scripting API drives; with no pin connected, Disconnect is disabled.
 */
public class PinConnectViewTest {

	@BeforeClass
	public static void startWorkbench() throws Throwable {
		InPlatform.startWorkbench();
	}

	@Test
	public void viewOpensWithPinTableAndToolbar() throws Throwable {
		assertEquals("Pin File | Connect Disconnect (disabled) Help", //$NON-NLS-1$
				InPlatform.call("com.ti.ccstudio.pinconnect.ui.tests.PinConnectScenarios", "open")); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
