package com.ti.dvt.datamodel;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

import com.ti.ccstudio.testsupport.Equinox;

/**
 * The solution manager's state file loads as the program saves it, and not when it names a class
 * that the state is not made of.
 */
public class SolutionStateTest {

	@BeforeClass
	public static void startWorkbench() throws Throwable {
		InPlatform.startWorkbench();
	}

	@Test
	public void savedStateLoads() throws Throwable {
		assertEquals(true, Equinox.call("com.ti.dvt.datamodel.tests.SolutionStateScenarios", "savedStateLoads"));
	}

	@Test
	public void stateNamingAnotherClassIsNotLoaded() throws Throwable {
		assertEquals(true, Equinox.call("com.ti.dvt.datamodel.tests.SolutionStateScenarios",
				"stateNamingAnotherClassIsNotLoaded"));
	}
}
