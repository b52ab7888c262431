package com.ti.ccstudio.debug.ui.sourcelookup;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

import com.ti.ccstudio.debug.ui.InPlatform;

/**
 * A frame without source opens the plug-in's Source Not Found editor, which offers to locate the
 * file and hides the Edit Source Lookup button; the halts of a session show their missing source
 * in the one editor.
 */
public class CCSSourceNotFoundEditorTest {

	/**
	 * Runs once before this class's tests, so every test shares one started workbench.
	 */
	@BeforeClass
	public static void startWorkbench() throws Throwable {
		InPlatform.startWorkbench();
	}

	@Test
	public void offersToLocateTheFile() throws Throwable {
		assertEquals("CCSSourceNotFoundEditor: Locate File...",
				InPlatform.call("com.ti.ccstudio.debug.ui.tests.PartScenarios", "sourceNotFound"));
	}

	@Test
	public void stepsShowTheMissingSourceInOneEditor() throws Throwable {
		// The number of Source Not Found editors open after the steps; more than one means each
		// halt opened its own.
		assertEquals(1, InPlatform.call("com.ti.ccstudio.debug.ui.tests.RunControlScenarios", "stepsShowSourceInOneEditor",
				InPlatform.targetConfig()));
	}
}
