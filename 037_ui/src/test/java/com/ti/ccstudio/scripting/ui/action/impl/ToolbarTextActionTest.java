package com.ti.ccstudio.scripting.ui.action.impl;

import static org.junit.Assert.assertEquals;

import com.ti.ccstudio.testsupport.Equinox;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The text of a toolbar item's text box, as a script reads it through the item's action.
 */
public class ToolbarTextActionTest {

	@BeforeClass
	public static void startWorkbench() throws Throwable {
		if (Equinox.start("org.eclipse.core.runtime,org.eclipse.equinox.app,org.eclipse.swt,org.eclipse.ui,"
				+ "org.eclipse.ui.workbench,com.ti.ccstudio.scripting.ui",
				"<?xml version=\"1.0\" encoding=\"UTF-8\"?><?eclipse version=\"3.4\"?><plugin>"
						+ "<extension id=\"workbench\" point=\"org.eclipse.core.runtime.applications\"><application>"
						+ "<run class=\"com.ti.ccstudio.testsupport.WorkbenchApplication\"/></application></extension>"
						+ "</plugin>",
				"com.ti.ccstudio.scripting.ui.tests.workbench", null, false)) {
			Equinox.runWorkbench("com.ti.ccstudio.testsupport.WorkbenchApplication");
		}
	}

	@Test
	public void readsTheTextOfAComboBoxItem() throws Throwable {
		assertEquals("0x00008000", Equinox.call("com.ti.ccstudio.scripting.ui.tests.ToolbarScenarios", "comboText",
				"0x00008000"));
	}
}
