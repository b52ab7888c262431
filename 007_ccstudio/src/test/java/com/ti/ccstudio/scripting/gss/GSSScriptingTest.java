package com.ti.ccstudio.scripting.gss;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

import com.ti.ccstudio.scripting.gss.service.IWorkbenchWindowService;
import com.ti.ccstudio.testsupport.Equinox;

/**
 * A script drives the workbench through the object the console service hands out for the
 * window (activeWB): its workbench window service switches the perspective, and its Breakpoints
 * view sets a breakpoint's property in the breakpoint's property dialog.
 */
public class GSSScriptingTest {

	/**
	 * Every test here needs the running workbench, so it is started before the first one.
	 */
	@BeforeClass
	public static void startWorkbench() throws Throwable {
		InPlatform.startWorkbench();
	}

	@Test
	public void switchesThePerspectiveThroughTheWindowService() throws Throwable {
		// The service must report the perspective it was just told to switch to.
		assertEquals(IWorkbenchWindowService.RESOURCE_PERSPECTIVE_ID, Equinox.call(
				"com.ti.ccstudio.scripting.gss.tests.GssScenarios", "switchPerspective",
				IWorkbenchWindowService.RESOURCE_PERSPECTIVE_ID));
	}

	@Test
	public void setsABreakpointPropertyInTheDialogOfTheBreakpointsViewsMenu() throws Throwable {
		// "skip=" plus the skip count is the scenario's return format. The file has one C28x CPU
		// on the simulator connection.
		assertEquals("skip=1", Equinox.call("com.ti.ccstudio.scripting.gss.tests.GssScenarios", "modifyBreakpointProperty",
				Equinox.targetConfig("<configuration id=\"board\"><connection id=\"Simulator\"><connectionType Type=\"Simulator\"/>"
						+ "<device id=\"TMS320F28335\"><cpu id=\"C28xx_CPU1\" isa=\"TMS320C28XX\"/></device></connection></configuration>")));
	}
}
