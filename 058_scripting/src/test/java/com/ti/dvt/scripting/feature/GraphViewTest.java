package com.ti.dvt.scripting.feature;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

import com.ti.ccstudio.testsupport.Equinox;
import com.ti.dvt.scripting.InPlatform;

/**
 * A script opens a memory graph through the dvt object's view factory: the graph service opens
 * the graph of its property file, which reads the debugged CPU's memory, and the script reads back
 * what the graph shows.
 */
public class GraphViewTest {

	@BeforeClass
	public static void startWorkbench() throws Throwable {
		InPlatform.startWorkbench();
	}

	@Test
	public void opensASingleTimeGraphOfTargetMemory() throws Throwable {
		// The Y values are the four memory words 5, 12, 7, 0 as doubles. The visible range
		// 0.0..12.0 spans their minimum and maximum.
		assertEquals("GraphView [5.0, 12.0, 7.0, 0.0] 0.0..12.0",
				Equinox.call("com.ti.dvt.scripting.tests.GraphScenarios", "openSingleTimeGraph"));
	}
}
