package com.ti.ccstudio.leru.model;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

import com.ti.ccstudio.leru.InPlatform;

/**
 * The Number Format menu of the Registers view offers the floating and signed formats; the one
 * chosen becomes the view's format and shows checked.
 */
public class FormatsContributionTest {

	@BeforeClass
	public static void startWorkbench() throws Throwable {
		InPlatform.startWorkbench();
	}

	@Test
	public void chosenFormatBecomesTheViews() throws Throwable {
		assertEquals("Float Scientific,Float Real,Signed Int; Signed Int; Signed Int",
				InPlatform.call("com.ti.ccstudio.leru.tests.SessionScenarios", "numberFormats",
				InPlatform.targetConfig()));
	}
}
