package com.ti.ccstudio.debug.ui.targetStatus;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

import com.ti.ccstudio.debug.ui.InPlatform;

/**
 * A change of the status bar preference of a processor family and type reaches the target
 * contexts of that processor.
 */
public class TargetStatusIndicatorTest {

	@BeforeClass
	public static void startWorkbench() throws Throwable {
		InPlatform.startWorkbench();
	}

	@Test
	public void aShownIndicatorShowsForEachThreadOfTheProcessor() throws Throwable {
		assertEquals("true true", InPlatform.call("com.ti.ccstudio.debug.ui.tests.PartScenarios",
				"statusBarIndicatorOfTwoThreads"));
	}
}
