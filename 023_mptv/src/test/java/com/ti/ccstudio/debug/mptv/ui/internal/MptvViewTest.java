package com.ti.ccstudio.debug.mptv.ui.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import java.io.File;
import java.util.zip.ZipFile;

import org.junit.BeforeClass;
import org.junit.Test;

import com.ti.ccstudio.debug.mptv.InPlatform;
import com.ti.ccstudio.testsupport.Equinox;

/**
 * The MMU Page Table view, opened from Show View with a simulated Cortex-A8 core connected and
 * halted, shows the core's page table from the virtual address entered. The view takes its icons
 * from the debugger UI bundle (its plug-in id), so it runs only when that bundle ships them.
 */
public class MptvViewTest {

	@BeforeClass
	public static void startWorkbench() throws Throwable {
		assumeTrue("the debugger UI bundle ships no icons/view16/terminate.gif", debugUIShipsIcons());
		InPlatform.startWorkbench();
	}

	private static boolean debugUIShipsIcons() throws Exception {
		for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
			if (new File(entry).getName().startsWith("019_debug")) {
				try (ZipFile jar = new ZipFile(entry)) {
					return jar.getEntry("icons/view16/terminate.gif") != null && jar.getEntry("icons/elcl16/pin.gif") != null;
				}
			}
		}
		return false;
	}

	@Test
	public void showsThePageTableOfTheHaltedCore() throws Throwable {
		String ccxml = Equinox.targetConfig("<configuration id=\"board\"><connection id=\"Simulator\">"
				+ "<connectionType Type=\"Simulator\"/><device id=\"AM3358\"><cpu id=\"Cortex_A8_0\" isa=\"Cortex_A8\"/>"
				+ "</device></connection></configuration>");
		String result = (String) Equinox.call("com.ti.ccstudio.debug.mptv.tests.PageTableViewScenarios", "openOnHaltedCore", ccxml);
		assertTrue(result, result.matches("entries=[1-9][0-9]*; .*"));
	}

	@Test
	public void filterDialogClosedWithoutOkStopsListeningOnTheAddressProperties() throws Throwable {
		String result = (String) Equinox.call("com.ti.ccstudio.debug.mptv.tests.PageTableViewScenarios", "filterDialogClosedWithoutOk");
		assertEquals("0", result);
	}
}
