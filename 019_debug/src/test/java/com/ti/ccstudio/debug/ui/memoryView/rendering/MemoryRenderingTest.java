package com.ti.ccstudio.debug.ui.memoryView.rendering;

import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import com.ti.ccstudio.debug.ui.InPlatform;

/**
 * The memory rendering, opened in the Memory Browser at an address typed in its address bar,
 * shows the target's memory as the Fill, Save and Load Memory actions change it on the connected
 * simulated target.
 */
public class MemoryRenderingTest {

	/**
	 * Runs once before this class's tests, so every test shares one started workbench.
	 */
	@BeforeClass
	public static void startWorkbench() throws Throwable {
		InPlatform.startWorkbench();
	}

	@Test
	public void showsFilledSavedAndLoadedMemory() throws Throwable {
		String result = (String) InPlatform.call("com.ti.ccstudio.debug.ui.tests.MemoryScenarios", "fillSaveLoad",
				InPlatform.targetConfig());
		assertTrue(result, result.matches("filled=(A5)+; saved lines=16; loaded=(A5)+; changed=true"));
		// The filled bytes run up to the first ';'; the loaded bytes must be the same run, so a
		// shorter or longer load fails.
		String filled = result.substring("filled=".length(), result.indexOf(';'));
		assertTrue(result, result.contains("loaded=" + filled + ";"));
	}

	@Test
	public void copiesWholeRowsWhenScrolled() throws Throwable {
		String result = (String) InPlatform.call("com.ti.ccstudio.debug.ui.tests.MemoryScenarios", "copyScrolled",
				InPlatform.targetConfig());
		// At least one line must be copied, and none of them may be shorter than a whole row.
		assertTrue(result, result.matches("lines=[1-9][0-9]*; shorter=0"));
	}
}
