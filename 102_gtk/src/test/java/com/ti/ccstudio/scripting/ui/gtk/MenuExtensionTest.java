package com.ti.ccstudio.scripting.ui.gtk;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The UI scripting's menu lookup and button click in the workbench, through the extensions that
 * this part contributes: a script finds Window/Preferences, runs it and presses Cancel in the
 * dialog.
 */
public class MenuExtensionTest {

	@BeforeClass
	public static void startWorkbench() throws Throwable {
		InPlatform.startWorkbench();
	}

	@Test
	public void aScriptRunsWindowPreferencesAndCancelsTheDialog() throws Throwable {
		assertEquals("Preferences opened and cancelled",
				InPlatform.call("com.ti.ccstudio.scripting.ui.gtk.tests.MenuScenario", "runPreferencesAndCancel"));
	}
}
