package com.ti.ccstudio.leru.model;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

import com.ti.ccstudio.leru.InPlatform;

/**
 * Add Global Variables in the Expressions view searches the global variables of the program
 * loaded on the selected CPU and adds the chosen ones as watch expressions, qualified by their
 * program file.
 */
public class AddGlobalVariableTest {

	@BeforeClass
	public static void startWorkbench() throws Throwable {
		InPlatform.startWorkbench();
	}

	@Test
	public void addsTheFoundVariable() throws Throwable {
		// The program file is a temporary file with a varying name, so the scenario replaces that
		// name with "<program>" before returning.
		assertEquals("'<program>'::counter", InPlatform.call("com.ti.ccstudio.leru.tests.SessionScenarios",
				"addGlobalVariable", InPlatform.targetConfig()));
	}
}
