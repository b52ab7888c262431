package com.ti.dvt.xds560trace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import org.junit.Test;

import com.ti.dvt.datamodel.core.DataModel;

/**
 * The trace source on a host without the trace receiver's native library: it joins a model
 * with the empty "Trace Log" channel, and making its decoder fails with the library missing.
 */
public class TraceDataSourceTest {

	@Test
	public void decoderNeedsNativeLibrary() throws Exception {
		DataModel dm = new DataModel();
		TraceDataSource trace = new TraceDataSource();
		trace.setName("trace");
		dm.addSource(trace);

		// The output format exists as soon as the source joins the model, before configure.
		assertEquals("Trace Log", trace.getOutput(0).getFormat().name());
		assertEquals(0, trace.getOutput(0).getFormat().fieldCount());
		try {
			// This expects the native library to be absent; on a host that has it, the test fails.
			trace.configure(dm);
			fail("the decoder was made without the trace library");
		} catch (UnsatisfiedLinkError e) {
			// the library is absent
		}
	}

	@Test
	public void traceDataFileNameCanBeCleared() {
		TraceDataSource trace = new TraceDataSource();
		trace.setTraceDataFileName("trace.tdf");
		// Reset leaves the name null, not empty.
		trace.resetTraceDataFileName();
		assertNull(trace.getTraceDataFileName());
	}
}
