package com.ti.ccstudio.debug.internal.trace.ui;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The Trace view shows the trace of the CPU that is the debug context: its toolbar starts the
 * trace, the filled buffer shows as rows under the trace hardware's fields, and the configure
 * button opens the configuration dialog on the hardware's settings.
 */
public class TraceViewTest {

	@BeforeClass
	public static void startWorkbench() throws Throwable {
		InPlatform.startWorkbench();
	}

	@Test
	public void showsAndConfiguresTheTraceOfTheDebugContext() throws Throwable {
		// Columns are the field names. Rows are the filled entries in decimal: 0x3100=12544,
		// 0x4031=16433, 0x3102=12546, 0x0400=1024. Mode stays 0, the first allowed value, History.
		assertEquals("actions=Start,Append Data,Configure; started=true; table=MAB MDB |12544 16433 |12546 1024; dialog=Trace Configuration: Mode=History",
				InPlatform.call("com.ti.ccstudio.debug.internal.trace.ui.tests.TraceViewScenarios", "traceView",
				InPlatform.targetConfig()));
	}
}
