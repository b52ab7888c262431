package com.ti.ccstudio.leru.model;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

import com.ti.ccstudio.leru.InPlatform;

/**
 * The Scripts menu (039) lists the hotmenu functions of the GEL files loaded on the CPU selected in
 * the Debug view, under their menuitem; choosing one has the target run it.
 */
public class GelMenuTest {

	@BeforeClass
	public static void startWorkbench() throws Throwable {
		InPlatform.startWorkbench();
	}

	@Test
	public void hotmenuFunctionRunsFromTheScriptsMenu() throws Throwable {
		// "Board" is the GEL file's menuitem; 1234 is the value its hotmenu function SetR5 writes,
		// read back after it is chosen.
		assertEquals("Board R5=1234", InPlatform.call("com.ti.ccstudio.leru.tests.SessionScenarios", "gelMenu",
				InPlatform.targetConfig()));
	}
}
