package com.ti.dvt.datamodel;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.ti.ccstudio.testsupport.Equinox;

/**
 * A solution opened off the display thread, as a script opens it, opens its views while its
 * opening holds the solution manager that the new views read; closed there, it closes them later
 * in the same way.
 */
public class SolutionViewsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@BeforeClass
	public static void startWorkbench() throws Throwable {
		// The workbench is started once for the class; each scenario then runs in the test bundle.
		InPlatform.startWorkbench();
	}

	@Test
	public void solutionOpenedOffTheDisplayThreadShowsItsViews() throws Throwable {
		// The scenario is found by class and method name, so renaming it breaks this string; it
		// returns true on success.
		assertEquals(true, Equinox.call("com.ti.dvt.datamodel.tests.SolutionScenarios", "openSolutionShowsItsView",
				tmp.getRoot().getPath()));
	}

	@Test
	public void solutionOpenedAndClosedOffTheDisplayThreadClosesItsViewsLater() throws Throwable {
		assertEquals(true, Equinox.call("com.ti.dvt.datamodel.tests.SolutionScenarios", "openAndCloseClosesItsView",
				tmp.getRoot().getPath()));
	}
}
