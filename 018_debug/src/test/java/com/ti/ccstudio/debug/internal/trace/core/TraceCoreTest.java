package com.ti.ccstudio.debug.internal.trace.core;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The trace manager of a CPU with state storage shows the fields as columns and the filled
 * buffer as rows.
 */
public class TraceCoreTest {

	@BeforeClass
	public static void startPlatform() throws Exception {
		InPlatform.startDebugger();
	}

	@Test
	public void filledBufferBecomesRows() throws Throwable {
		// Columns MAB and MDB, trace enabled, then the two entries in hex. 0x0400 prints as 400.
		assertEquals("MAB MDB ; enabled=true; 3100=4031 3102=400", InPlatform.call(
				"com.ti.ccstudio.debug.internal.trace.core.tests.TraceScenarios", "traceRows", InPlatform.targetConfig()));
	}
}
