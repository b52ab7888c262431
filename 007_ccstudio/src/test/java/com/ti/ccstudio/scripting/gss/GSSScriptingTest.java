package com.ti.ccstudio.scripting.gss;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

import com.ti.ccstudio.scripting.gss.service.IWorkbenchWindowService;
import com.ti.ccstudio.testsupport.Equinox;

/**
 * A script drives the workbench through the object the console service hands out for the
 * window (activeWB): its workbench window service switches the perspective.
 */
public class GSSScriptingTest {

	@BeforeClass
	public static void startWorkbench() throws Throwable {
		InPlatform.startWorkbench();
	}

	@Test
	public void switchesThePerspectiveThroughTheWindowService() throws Throwable {
		assertEquals(IWorkbenchWindowService.RESOURCE_PERSPECTIVE_ID, Equinox.call(
				"com.ti.ccstudio.scripting.gss.tests.GssScenarios", "switchPerspective",
				IWorkbenchWindowService.RESOURCE_PERSPECTIVE_ID));
	}
}
