/*
 * Runs TextScenarios.styledTextSelection inside the started workbench through Equinox.call and
 * checks the text it reads back, with lines counted from zero.
 */
package com.ti.ccstudio.scripting.ui.control.impl;

import static org.junit.Assert.assertEquals;

import com.ti.ccstudio.scripting.ui.InPlatform;
import com.ti.ccstudio.testsupport.Equinox;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The selection a script sets in a styled text, by line, offset in the line and length.
 */
public class StyledTextTest {

	@BeforeClass
	public static void startWorkbench() throws Throwable {
		InPlatform.startWorkbench();
	}

	@Test
	public void selectsInTheGivenLine() throws Throwable {
		assertEquals("ef", Equinox.call("com.ti.ccstudio.scripting.ui.tests.TextScenarios", "styledTextSelection",
				"ab\ncdef\ngh", 1, 2, 2));
		assertEquals("gh", Equinox.call("com.ti.ccstudio.scripting.ui.tests.TextScenarios", "styledTextSelection",
				"ab\ncdef\ngh", 2, 0, 2));
	}

	@Test
	public void aLinePastTheEndFails() throws Throwable {
		assertEquals("failed", Equinox.call("com.ti.ccstudio.scripting.ui.tests.TextScenarios", "styledTextSelection",
				"ab\ncdef\ngh", 5, 0, 1));
	}
}
