package com.ti.ccstudio.portconnect.ui;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The Port Connect view opens from its contribution to the workbench's views with its table of
 * ports and the toolbar the scripting API drives; with no port selected, Disconnect is disabled.
 */
public class PortConnectViewTest {

	/**
	 * All scenarios of this class share one platform, started before the first test.
	 */
	@BeforeClass
	public static void startWorkbench() throws Throwable {
		InPlatform.startWorkbench();
	}

	@Test
	public void viewOpensWithPortTableAndToolbar() throws Throwable {
		// Column headers, a bar, then each toolbar action in order. Disconnect is disabled because
		// the table has no selected row.
		assertEquals("Port Address Length Page Type File | Connect Disconnect (disabled) Help", //$NON-NLS-1$
				InPlatform.call("com.ti.ccstudio.portconnect.ui.tests.PortConnectScenarios", "open")); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/** Connect's dialog keeps asking while the port address is empty; Cancel connects nothing. */
	@Test
	public void connectNeedsAnAddress() throws Throwable {
		assertEquals("open, rows 0", //$NON-NLS-1$
				InPlatform.call("com.ti.ccstudio.portconnect.ui.tests.PortConnectScenarios", "okWithoutAddress")); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Test
	public void connectsAndDisconnectsOnTheDebuggedCpu() throws Throwable {
		// The file the port reads; it is deleted when the JVM exits.
		java.io.File file = java.io.File.createTempFile("portconnect", ".dat"); //$NON-NLS-1$ //$NON-NLS-2$
		file.deleteOnExit();
		// No error on connect or on Disconnect, an empty table afterwards, and the second
		// disconnection reports that no port is connected.
		assertEquals("none; none; rows 0; No port is connected at 0x100.", InPlatform.call("com.ti.ccstudio.portconnect.ui.tests.PortConnectScenarios", //$NON-NLS-1$ //$NON-NLS-2$
				"connectAndDisconnect", InPlatform.targetConfig(), file.getPath())); //$NON-NLS-1$
	}
}
