package com.ti.ccstudio.leru.model;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

import com.ti.ccstudio.leru.InPlatform;

/**
 * View Memory at Address on an expression's row of the Expressions view opens the Memory Browser
 * at the expression's address.
 */
public class ViewMemoryTest {

	@BeforeClass
	public static void startWorkbench() throws Throwable {
		InPlatform.startWorkbench();
	}

	@Test
	public void opensTheMemoryBrowserAtTheAddress() throws Throwable {
		// 0x200 is the address of "counter" in the program file, shown as the base address in hex.
		assertEquals("0x200", InPlatform.call("com.ti.ccstudio.leru.tests.ExpressionScenarios",
				"viewMemoryAtAddress", InPlatform.targetConfig()));
	}
}
