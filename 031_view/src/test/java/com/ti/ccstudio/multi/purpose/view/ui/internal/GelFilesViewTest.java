package com.ti.ccstudio.multi.purpose.view.ui.internal;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

import com.ti.ccstudio.multi.purpose.view.InPlatform;

/**
 * Load GEL File shows the Control Panel's GEL Files page, which loads a GEL file on the CPU of
 * the debug session and lists it.
 */
public class GelFilesViewTest {

	@BeforeClass
	public static void startWorkbench() throws Throwable {
		InPlatform.startWorkbench();
	}

	@Test
	public void loadedGelFileIsListed() throws Throwable {
		assertEquals("<file>", InPlatform.call("com.ti.ccstudio.multi.purpose.view.tests.GelFilesScenario", "loadGelFile",
				InPlatform.targetConfig()));
	}
}
