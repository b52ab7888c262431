package com.ti.ccstudio.multi.purpose.view;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * At the workbench's start the Control Panel reads the pages contributed to its extension point
 * (with their sub-menu and targets); with no debug session the view lists the pages for every
 * target.
 */
public class EarlyStarterTest {

	@BeforeClass
	public static void startWorkbench() throws Throwable {
		InPlatform.startWorkbench();
	}

	@Test
	public void contributedPagesAreReadAndTheGenericOneShown() throws Throwable {
		// "null null" is a page with no sub-menu and no targets; only such pages are listed while
		// no debug session runs, so C6000 Page is read but not shown.
		assertEquals("GEL Files: null null; Generic Page: null null; C6000 Page: DSP [TMS320C64XX]; view: GEL Files Generic Page",
				InPlatform.call("com.ti.ccstudio.multi.purpose.view.tests.ControlPanelScenario", "open"));
	}
}
