package com.ti.ccstudio.errorparser.ui;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * When the Problems view opens, its description column gets the label provider that shows the
 * links of problems as links.
 */
public class ProblemsViewDecoratorTest {

	@BeforeClass
	public static void startPlatform() throws Exception {
		// The test bundle's application runs ProblemsScenario; runApplication starts it on this
		// thread.
		InPlatform.start("org.eclipse.core.runtime,org.eclipse.core.resources,org.eclipse.equinox.app,org.eclipse.swt,"
				+ "org.eclipse.jface,org.eclipse.ui,org.eclipse.ui.ide,com.ti.ccstudio.ui",
				"<?xml version=\"1.0\" encoding=\"UTF-8\"?><?eclipse version=\"3.4\"?><plugin>"
						+ "<extension id=\"problems\" point=\"org.eclipse.core.runtime.applications\"><application>"
						+ "<run class=\"com.ti.ccstudio.errorparser.ui.tests.ProblemsScenario\"/></application></extension></plugin>",
				"com.ti.ccstudio.errorparser.ui.tests.problems");
	}

	@Test
	public void problemsViewGetsTheLinkLabelProvider() throws Throwable {
		// The scenario returns the label provider's simple class name, or "failed: ..." when
		// opening the view threw.
		assertEquals("MarkerColumnStyledLabelProvider", InPlatform.runApplication());
	}
}
