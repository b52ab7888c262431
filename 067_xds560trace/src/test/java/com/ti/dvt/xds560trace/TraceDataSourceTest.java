/*
 * TraceDataSource must join a model with an empty "Trace Log" output and fail in configure with
 * UnsatisfiedLinkError, and its data file name must clear to null. TraceStmExport, fed rows
 * directly from a TraceDataStorage, must hold back an STM packet opened without data and emit it
 * only on flush. The last test sets the source's package fields by hand instead of calling
 * configure, which needs the native library.
 */
package com.ti.dvt.xds560trace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import com.ti.dvt.datamodel.core.ChannelDescriptor;
import com.ti.dvt.datamodel.core.DataModel;
import com.ti.dvt.datamodel.core.IDataField;
import com.ti.dvt.datamodel.core.Label;
import com.ti.dvt.datamodel.core.LongInt;
import com.ti.dvt.datamodel.core.UByte;
import com.ti.dvt.datamodel.core.ULong;
import com.ti.dvt.datamodel.streamingchannel.StmChannelDataPacket;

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

		assertEquals("Trace Log", trace.getOutput(0).getFormat().name());
		assertEquals(0, trace.getOutput(0).getFormat().fieldCount());
		try {
			// UnsatisfiedLinkError is an Error, not an Exception, so only this catch clause stops
			// it; any other exception propagates and fails the test.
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
		trace.resetTraceDataFileName();
		assertNull(trace.getTraceDataFileName());
	}

	@Test
	public void stmPacketOpenedWithoutDataKeepsItsSameCycleData() {
		// The order of the addField calls fixes the row indexes used below: 0 cycle, 1 channel
		// number, 2 data, 3 master name, 4 master ID.
		ChannelDescriptor stm = new ChannelDescriptor("stm");
		stm.addField(TraceDataSource.CYCLE, LongInt.class);
		stm.addField(TraceStmExport.STM_CHANNEL_NUMBER, UByte.class);
		stm.addField(TraceStmExport.STM_DATA, ULong.class);
		stm.addField(TraceStmExport.STM_MASTER_NAME, Label.class);
		stm.addField(TraceStmExport.STM_MASTER_ID, UByte.class);
		TraceDataSource trace = new TraceDataSource();
		trace.traceChannelDescriptor = stm;
		// This must match the position of CYCLE in the descriptor, which is added first.
		trace.cycleFieldIndex = 0;
		TraceDataStorage storage = new TraceDataStorage();
		storage.initialize(trace);
		// Only one record is created; every send below reuses row 0, with its fields changed
		// between sends.
		storage.createSingleRecord();
		TraceStmExport export = new TraceStmExport();
		export.initialize(trace, storage);
		export.findFields(stm);
		List<StmChannelDataPacket> sent = new ArrayList<StmChannelDataPacket>();
		// Each packet the export emits lands in sent, so the list's size shows exactly when
		// emission happens.
		export.getDataStreamOutput().connectTo(p -> sent.add((StmChannelDataPacket) p));
		IDataField[] row = storage.getRecordStorage(0);
		((Label) row[3]).setText("M");
		((UByte) row[4]).setByte((byte) 1);

		// channel 10 opens a packet at cycle 100 without data; its data follows in two rows
		((LongInt) row[0]).setLong(100);
		((UByte) row[1]).setByte((byte) 10);
		((ULong) row[2]).setUninitialized();
		// Channel 10 with uninitialized data makes this row an open without payload at cycle 100.
		assertTrue(export.sendToUIA(0));
		((UByte) row[1]).setUninitialized();
		// With the channel number now uninitialized, these rows carry only the data values 1 and 2
		// at the same cycle 100, and are expected to join the open packet.
		for (int data = 1; data <= 2; data++) {
			((ULong) row[2]).setLong(data);
			assertTrue(export.sendToUIA(0));
		}
		// Nothing is emitted before flush; flush must then emit a single packet for channel 10
		// with a size of 8 for those two data rows.
		assertEquals(0, sent.size());
		export.flush();
		assertEquals(1, sent.size());
		assertEquals(10, sent.get(0).getChannelNumber());
		assertEquals(8, sent.get(0).getSize());
	}
}
