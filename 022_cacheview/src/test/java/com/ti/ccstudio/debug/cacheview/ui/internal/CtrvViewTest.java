package com.ti.ccstudio.debug.cacheview.ui.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import com.ti.ccstudio.debug.cacheview.InPlatform;
import com.ti.ccstudio.testsupport.Equinox;

/**
 * The Cache view, opened from Show View with a simulated C674x core connected and halted, reads
 * the tag RAM of the core's caches (L1P, L1D and L2: 448 lines) and shows the valid ones: the one
 * line whose tag the test made valid.
 */
public class CtrvViewTest {

	@BeforeClass
	public static void startWorkbench() throws Throwable {
		InPlatform.startWorkbench();
	}

	/** A target configuration of one C6748 on the simulator. */
	private static String c6748Simulator() throws Throwable {
		return Equinox.targetConfig("<configuration id=\"board\"><connection id=\"Simulator\">"
				+ "<connectionType Type=\"Simulator\"/><device id=\"TMS320C6748\"><cpu id=\"C674X_0\" isa=\"TMS320C674X\"/>"
				+ "</device></connection></configuration>");
	}

	@Test
	public void showsTheValidCacheLinesOfTheHaltedCore() throws Throwable {
		String ccxml = c6748Simulator();
		String result = (String) Equinox.call("com.ti.ccstudio.debug.cacheview.tests.CacheViewScenarios", "openOnHaltedCore", ccxml);
		assertTrue(result, result.matches("lines=1; status=Cache Tag RAM Read complete: +448 Cache Lines read from target \\(1 after filtering\\)"));
	}

	@Test
	public void copiesTheSelectedRowBeforeAnyMouseClick() throws Throwable {
		String ccxml = c6748Simulator();
		String result = (String) Equinox.call("com.ti.ccstudio.debug.cacheview.tests.CacheViewScenarios", "copyFirstRow", ccxml);
		String[] copied = result.split("=", -1);
		assertEquals(result, copied[0], copied[1]);
	}

	@Test
	public void colorManagerReadsTheMemoryLevelsOfTheViewsCore() throws Throwable {
		String ccxml = c6748Simulator();
		String result = (String) Equinox.call("com.ti.ccstudio.debug.cacheview.tests.CacheViewScenarios", "colorMgrMemoryNames", ccxml);
		assertEquals("[L1P, L1D, L2]", result);
	}

	@Test
	public void filterDialogClosedWithoutOkStopsListeningOnTheAddressProperties() throws Throwable {
		String result = (String) Equinox.call("com.ti.ccstudio.debug.cacheview.tests.CacheViewScenarios", "filterDialogClosedWithoutOk");
		assertEquals("0", result);
	}
}
