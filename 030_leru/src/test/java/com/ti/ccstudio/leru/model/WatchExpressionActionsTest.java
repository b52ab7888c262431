package com.ti.ccstudio.leru.model;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

import com.ti.ccstudio.leru.InPlatform;

/**
 * The context menu of a watch expression's row in the Expressions view disables, enables, edits
 * and removes that expression, and the view shows each change.
 */
public class WatchExpressionActionsTest {

	@BeforeClass
	public static void startWorkbench() throws Throwable {
		InPlatform.startWorkbench();
	}

	@Test
	public void actsOnTheSelectedExpression() throws Throwable {
		// There is one result for each of Disable, Enable, Edit (to "PC") and Remove. The last is
		// empty because no row is left.
		assertEquals("counter|<disabled> / counter|int / PC|int / ",
				InPlatform.call("com.ti.ccstudio.leru.tests.ExpressionScenarios",
				"watchExpressionActions", InPlatform.targetConfig()));
	}
}
