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
		// Column names each followed by a space, then '|', then each action with " (disabled)"
		// when disabled. Disconnect is disabled since no row is selected.
		assertEquals("Pin File | Connect Disconnect (disabled) Help", //$NON-NLS-1$
				InPlatform.call("com.ti.ccstudio.pinconnect.ui.tests.PinConnectScenarios", "open")); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Test
	public void connectsAndDisconnectsOnTheDebuggedCpu() throws Throwable {
		java.io.File file = java.io.File.createTempFile("pinconnect", ".dat"); //$NON-NLS-1$ //$NON-NLS-2$
		file.deleteOnExit();
		// In order: no error on connect, the row showed the file, no error on Disconnect, the file
		// column emptied, and the repeated disconnect refused by the server.
		assertEquals("none; true; none; ''; Pin INT1 is not connected.", InPlatform.call("com.ti.ccstudio.pinconnect.ui.tests.PinConnectScenarios", //$NON-NLS-1$ //$NON-NLS-2$
				"connectAndDisconnect", InPlatform.targetConfig(), file.getPath())); //$NON-NLS-1$
	}
}
