package com.ti.ccstudio.leru.model;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

import com.ti.ccstudio.leru.InPlatform;

/**
 * The Registers view lists the register groups of the CPU selected in the Debug view (with their
 * descriptions, no value) with their registers, values and descriptions: the PC at the loaded
 * program's entry point (0x100).
 */
public class RegViewModelTest {

	@BeforeClass
	public static void startWorkbench() throws Throwable {
		InPlatform.startWorkbench();
	}

	@Test
	public void showsThePC() throws Throwable {
		// The group row has an empty value column. 256 is the PC at 0x100, converted to decimal by
		// registerRow whatever the view's format.
		assertEquals("Core Registers||Registers of C28xx_CPU1 PC|256|PC [Core register]", InPlatform.call("com.ti.ccstudio.leru.tests.SessionScenarios",
				"registerRow", InPlatform.targetConfig()));
	}
}
