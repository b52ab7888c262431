package com.ti.ccstudio.scripting.ui.action.impl;

import static org.junit.Assert.assertEquals;

import com.ti.ccstudio.scripting.ui.InPlatform;
import com.ti.ccstudio.testsupport.Equinox;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The text of a toolbar item's text box, as a script reads it through the item's action.
 */
public class ToolbarTextActionTest {

	@BeforeClass
	public static void startWorkbench() throws Throwable {
		InPlatform.startWorkbench();
	}

	@Test
	public void readsTheTextOfAComboBoxItem() throws Throwable {
		assertEquals("0x00008000", Equinox.call("com.ti.ccstudio.scripting.ui.tests.ToolbarScenarios", "comboText",
				"0x00008000"));
	}
}
