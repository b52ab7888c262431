package com.ti.ccstudio.leru.model;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

import com.ti.ccstudio.leru.InPlatform;

/**
 * The DVT menu of a watch expression opens a graph of it.
 */
public class DvtGraphMenuTest {

	@BeforeClass
	public static void startWorkbench() throws Throwable {
		InPlatform.startWorkbench();
	}

	@Test
	public void singleTimeGraphOfTheExpressionOpens() throws Throwable {
		// The expected text is compared whole against what the scenario returns for the graph that
		// opens.
		assertEquals("Single Time - 0", InPlatform.call("com.ti.ccstudio.leru.tests.ViewScenarios", "graphOfExpression",
				InPlatform.targetConfig()));
	}
}
