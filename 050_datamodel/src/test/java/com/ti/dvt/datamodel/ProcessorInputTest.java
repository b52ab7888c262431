/*
 * Seven independent tests drive one component each with input built by hand, never from a running
 * source. The decoder, adapter and sort tests still wire an UnlimitedBuffer behind the component
 * so they can count what it emits. The words helper turns int arrays into little-endian byte
 * packets for the log decoder. The file tests write under the temporary folder and read back what
 * they stored.
 */
package com.ti.dvt.datamodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.ti.dvt.datamodel.analysis.StatisticalFunctionProfilingDP;
import com.ti.dvt.datamodel.core.ChannelDescriptor;
import com.ti.dvt.datamodel.core.DGT2BIOSLogDecoder;
import com.ti.dvt.datamodel.core.DataModel;
import com.ti.dvt.datamodel.core.DataTypeAdapter;
import com.ti.dvt.datamodel.core.FilterAndSortDecorator;
import com.ti.dvt.datamodel.core.IDataField;
import com.ti.dvt.datamodel.core.Label;
import com.ti.dvt.datamodel.core.Numeric;
import com.ti.dvt.datamodel.core.StringParserOperator;
import com.ti.dvt.datamodel.core.UByteArray;
import com.ti.dvt.datamodel.core.UnlimitedBuffer;
import com.ti.dvt.datamodel.solution.SolutionUserAction;
import com.ti.dvt.ui.views.IDataDecorator;

/**
 * Processors, decorators and files given ordinary input: a profiler whose input lacks a field, a
 * log decoder fed a timestamp source, a dBm value, a sort over a buffer that fails while read,
 * an absolute temp file name, saved user actions and empty text converted to a number.
 */
public class ProcessorInputTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void profilerSkipsRecordsOfAnInputWithoutTraceStatus() throws Exception {
		// There is no assertion. The test passes if the last processInput throws nothing after the
		// profiler is configured a second time with a narrower format.
		StatisticalFunctionProfilingDP dp = new StatisticalFunctionProfilingDP();
		ChannelDescriptor full = new ChannelDescriptor("trace");
		full.addField("Function", Label.class);
		full.addField("Filename", Label.class);
		full.addField("Trace Status", Label.class);
		dp.configure(full);
		ChannelDescriptor partial = new ChannelDescriptor("trace");
		partial.addField("Function", Label.class);
		partial.addField("Filename", Label.class);
		// The second format drops the "Trace Status" column that the first one had.
		dp.configure(partial);

		dp.processInput(partial.createRecord());
	}

	/**
	 * Each int becomes four bytes, low byte first. For example, words(1, 2) gives the bytes 01 00
	 * 00 00 02 00 00 00.
	 */
	private static byte[] words(int... words) {
		ByteBuffer buf = ByteBuffer.allocate(words.length * 4).order(ByteOrder.LITTLE_ENDIAN);
		for (int w : words)
			buf.putInt(w);
		return buf.array();
	}

	@Test
	public void logDecoderPassesOverATimestampSourceAndSendsTheData() throws Exception {
		DataModel dm = new DataModel();
		DGT2BIOSLogDecoder decoder = new DGT2BIOSLogDecoder();
		decoder.setName("decoder");
		dm.addProcessor(decoder);
		UnlimitedBuffer data = new UnlimitedBuffer();
		data.setName("data");
		dm.addProcessor(data);
		// Only output 1 is connected, so the data buffer counts just what the decoder sends there.
		dm.connectOutput(decoder.getOutput(1), data.getInput(0));
		dm.configureProcessor(null);
		// A single packet array is reused. Its byte array is replaced before each call to
		// processInput.
		IDataField[] packet = { new UByteArray() };
		int[][] packets = { { 0xFFFFFFFF, 2 },
				// a timestamp source 1, then its data: one word
				{ 0x11000000, 0x656D6974, 0, 0, 0, 0x00FFFF01, 0x800, 4 << 16 }, { 0xABCD, 4, 100 },
				// a data source 2, then its data: one word
				{ 0x11000000, 0x61746164, 0, 0, 0, 0x00FFFF02, 0x020, 4 << 16 }, { 0xABCD, 4, 7 } };
		for (int[] p : packets) {
			((UByteArray) packet[0]).setUByteArray(words(p));
			decoder.processInput(packet);
		}

		// Data packets follow both declared sources, but exactly one record is expected on output
		// 1.
		assertEquals(1, data.count());
		assertEquals("data", data.getField(0, 1).toString());
	}

	@Test
	public void dBmSignComesFromTheTopBit() {
		StringParserOperator.StringParserDBm dBm = new StringParserOperator.StringParserDBm();
		// 0x00C8 is 200 with the top bit of its 16 bits clear. The test expects a positive 23.01,
		// within 0.01.
		dBm.fromString("00C8");
		assertEquals(23.01, dBm.doubleValue(), 0.01);
	}

	@Test
	public void failedSortKeepsThePreviousView() throws Exception {
		// Reading record 1 throws, so any sort that visits every record fails partway through.
		UnlimitedBuffer buffer = new UnlimitedBuffer() {
			@Override
			public synchronized Object getReferenceToRecord(int iRecord) {
				if (iRecord == 1)
					throw new IllegalStateException("record not readable");
				return super.getReferenceToRecord(iRecord);
			}
		};
		ChannelDescriptor fmt = new ChannelDescriptor("tasks");
		fmt.addField("Task", Label.class);
		// The input is configured with the format before the records are fed to it.
		buffer.getInput(0).configure(fmt);
		for (String task : new String[] { "tx", "rx", "idle" }) {
			IDataField[] record = fmt.createRecord();
			((Label) record[0]).setText(task);
			buffer.getInput(0).processInput(record);
		}
		FilterAndSortDecorator view = new FilterAndSortDecorator();
		view.setBuffer(buffer);

		// The sort request must report failure. The view must then still show all three records
		// and report -1 as its sort field.
		assertFalse(view.setFilterNSortInfo(new IDataDecorator.FilterSortInfo(null, 0, true), false, null));
		assertEquals(3, view.count());
		assertEquals(-1, view.getSortByField());
	}

	@Test
	public void absoluteTempFileNameIsKept() {
		String name = new File(tmp.getRoot(), "events.bin").getAbsolutePath();
		// The name is already absolute, so it must come back unchanged.
		assertEquals(name, DataModel.getAbsoluteTempFileName(name));
	}

	@Test
	public void savedSubroutinesLoad() throws Exception {
		SolutionUserAction actions = new SolutionUserAction();
		// The inner-class creation syntax binds the new subroutine to actions.
		SolutionUserAction.Subroutine sub = actions.new Subroutine();
		sub.setName("restart");
		sub.addExpression("@SOL.stop();");
		actions.addSubroutine(sub);
		File file = new File(tmp.getRoot(), "demo.sol.act");
		// This is a store and load round trip through the same path, checked by subroutine count
		// and by the first expression.
		actions.store(file.getPath());

		SolutionUserAction loaded = SolutionUserAction.load(file.getPath());
		assertEquals(1, loaded.getSubroutines().size());
		assertEquals("@SOL.stop();", loaded.getSubroutine("restart").getExpressions().get(0));
	}

	@Test
	public void typeAdapterTurnsEmptyTextIntoAnUninitializedNumber() throws Exception {
		DataModel dm = new DataModel();
		DataTypeAdapter adapter = new DataTypeAdapter();
		adapter.setName("adapter");
		adapter.setTypeConvert("Level:ulong");
		dm.addProcessor(adapter);
		UnlimitedBuffer levels = new UnlimitedBuffer();
		levels.setName("levels");
		dm.addProcessor(levels);
		dm.connectOutput(adapter.getOutput(0), levels.getInput(0));
		ChannelDescriptor fmt = new ChannelDescriptor("levels");
		fmt.addField("Level", Label.class);
		// There is no source, so the adapter is configured by hand first. The buffer's input is
		// then configured from the adapter's resulting output format.
		adapter.configure(fmt);
		levels.getInput(0).configure(adapter.getOutput(0).getFormat());
		IDataField[] record = fmt.createRecord();
		((Label) record[0]).setText("");

		adapter.processInput(record);
		assertEquals(1, levels.count());
		// Empty text still produces a record, but its ulong value must not count as a valid
		// number.
		assertFalse(((Numeric) levels.getField(0, 0)).isValidNumber());
	}
}
