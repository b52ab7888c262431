package com.ti.ccstudio.debug.ui.commands;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

import com.ti.ccstudio.debug.ui.InPlatform;

/**
 * The Load Symbols command loads the symbols of the file entered in its dialog, with the code
 * offset entered there added to the functions' addresses only; the program is not loaded.
 */
public class LoadSymbolHandlerTest {

	/**
	 * Runs once before this class's tests, so every test shares one started workbench.
	 */
	@BeforeClass
	public static void startWorkbench() throws Throwable {
		InPlatform.startWorkbench();
	}

	@Test
	public void loadsSymbolsAtTheOffset() throws Throwable {
		String result = (String) InPlatform.call("com.ti.ccstudio.debug.ui.tests.RunControlScenarios", "loadSymbols",
				InPlatform.targetConfig());
		// Three values, space-separated, compared as one string.
		assertEquals("0x1104 0x200 0", result);
	}
}
