package com.ti.ccstudio.leru.model;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

import com.ti.ccstudio.leru.InPlatform;

/**
 * The Q-Values menu of the Expressions view shows the selected expression's value as a Q value:
 * 0x4000 in Q15 is 0.5.
 */
public class QValueActionTest {

	@BeforeClass
	public static void startWorkbench() throws Throwable {
		InPlatform.startWorkbench();
	}

	@Test
	public void showsTheValueInQ15() throws Throwable {
		// 0x4000 is 16384, and Q15 divides by 32768, so 16384 / 32768 = 0.5. 0x200 is the address
		// of "counter".
		assertEquals("counter|int|0.5|0x200", InPlatform.call("com.ti.ccstudio.leru.tests.ExpressionScenarios",
				"qValue", InPlatform.targetConfig()));
	}
}
