package com.ti.dvt.scripting.views;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

import com.ti.ccstudio.testsupport.Equinox;
import com.ti.dvt.scripting.InPlatform;

/**
 * A script opens the profile configurations view through the profiling service and gets it as the
 * profile setup view, which switches the configuration: the named configuration becomes the
 * active one, and an unknown name is a scripting error.
 */
public class ProfileSetupViewTest {

	/**
	 * The workbench is started once for the class before any test.
	 */
	@BeforeClass
	public static void startWorkbench() throws Throwable {
		InPlatform.startWorkbench();
	}

	@Test
	public void activatesTheNamedConfiguration() throws Throwable {
		// The expected text is the active configuration after "Coverage", then the innermost error
		// message for the unknown "Power".
		assertEquals("Coverage; activateConfiguration() cannot activate Power : not found",
				Equinox.call("com.ti.dvt.scripting.tests.ProfileScenarios", "activateConfiguration"));
	}
}
