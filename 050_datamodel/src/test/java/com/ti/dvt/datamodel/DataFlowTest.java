/*
 * Builds small DataModel graphs around a CSVFileReader and checks what the analysers and buffers
 * behind it hold once the sources have run. The same sequence holds throughout: add the source and
 * processors, connect outputs to inputs, configure, start all sources, poll with waitForCount,
 * then stop. The remaining tests drive a component by hand with no model at all: a VirtualBuffer,
 * a FileBuffer, and the copy methods of Average and StatAverage. csvSource writes the CSV text to
 * the temporary folder, points the model's file path at that folder, and registers the reader.
 */
package com.ti.dvt.datamodel;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.ti.dvt.datamodel.analysis.correlation.StatAverage;
import com.ti.dvt.datamodel.core.Average;
import com.ti.dvt.datamodel.core.CSVFileReader;
import com.ti.dvt.datamodel.core.ChannelDescriptor;
import com.ti.dvt.datamodel.core.CountAnalyser;
import com.ti.dvt.datamodel.core.DataModel;
import com.ti.dvt.datamodel.core.DataTypeAdapter;
import com.ti.dvt.datamodel.core.FileBuffer;
import com.ti.dvt.datamodel.core.IDataField;
import com.ti.dvt.datamodel.core.MultipleKeyAnalyser;
import com.ti.dvt.datamodel.core.Numeric;
import com.ti.dvt.datamodel.core.UByteArray;
import com.ti.dvt.datamodel.core.ULong;
import com.ti.dvt.datamodel.core.UnlimitedBuffer;
import com.ti.dvt.datamodel.core.virtualbuffer.VirtualBuffer;

/**
 * The dataflow engine: a CSV source feeding a count analysis, built and run as a data model.
 */
public class DataFlowTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Returns after at most 100 polls of 50 ms, or as soon as the buffer holds the expected count.
	 * It never fails by itself; the assertions that follow catch a shortfall.
	 */
	static void waitForCount(com.ti.dvt.datamodel.core.IBuffer buffer, int expected) throws InterruptedException {
		for (int i = 0; i < 100 && buffer.count() < expected; i++) {
			Thread.sleep(50);
		}
	}

	@Test
	public void csvSourceFeedsCountAnalysis() throws Exception {
		DataModel dm = new DataModel();
		// The header row declares Duration as ulong. Five rows cover three distinct tasks.
		CSVFileReader reader = csvSource(dm, "tasks.csv", "Task,Duration:ulong\nidle,5\nrx,3\nidle,7\ntx,1\nrx,4\n");
		CountAnalyser counts = new CountAnalyser();
		counts.setName("counts");
		dm.addProcessor(counts);
		dm.connectOutput(reader.getOutput(0), counts.getInput(0));
		// Key and data fields are set after the connection is made and before configureProcessor.
		counts.setKeyField("Task");
		counts.setDataField("Duration");
		dm.configureProcessor(null);

		dm.startAllSources();
		waitForCount(counts, 3);
		dm.stopAllSources();

		assertEquals(3, counts.count());
		int key = counts.getFormat().findField("Task");
		// The count column's name comes from the analyser itself, and its index is looked up in
		// the output format.
		int count = counts.getFormat().findField(counts.getFieldNameForCounts());
		String rows = "";
		for (int i = 0; i < counts.count(); i++) {
			rows += counts.getField(i, key) + "=" + counts.getField(i, count).toString() + ";";
		}
		// Traced: idle appears in rows 1 and 3, rx in rows 2 and 5, and tx in row 4, giving 2, 2
		// and 1. Rows are expected in order of first appearance.
		assertEquals("idle=2;rx=2;tx=1;", rows);
	}

	@Test
	public void typeAdapterKeepsFieldOfSameType() throws Exception {
		DataModel dm = new DataModel();
		CSVFileReader reader = csvSource(dm, "levels.csv", "Task,Level:float\nidle,2.5\n");
		DataTypeAdapter adapter = new DataTypeAdapter();
		adapter.setName("adapter");
		// The conversion asks for float, the type the CSV already gives Level, so the value should
		// pass through as 2.5 unchanged.
		adapter.setTypeConvert("Level:float");
		dm.addProcessor(adapter);
		dm.connectOutput(reader.getOutput(0), adapter.getInput(0));
		UnlimitedBuffer levels = new UnlimitedBuffer();
		levels.setName("levels");
		dm.addProcessor(levels);
		dm.connectOutput(adapter.getOutput(0), levels.getInput(0));
		dm.configureProcessor(null);

		dm.startAllSources();
		waitForCount(levels, 1);
		dm.stopAllSources();

		assertEquals(1, levels.count());
		assertEquals(2.5, ((Numeric) levels.getField(0, 1)).doubleValue(), 0.0);
	}

	@Test
	public void multipleKeyAnalysisKeepsLastValuePerTask() throws Exception {
		DataModel dm = new DataModel();
		CSVFileReader reader = csvSource(dm, "runs.csv", "Task,Duration:ulong\nrx,3\nrx,4\ntx,1\n");
		MultipleKeyAnalyser last = new MultipleKeyAnalyser();
		last.setName("last");
		// The number of outputs is set before the analyser joins the model.
		last.setNumOutputs(1);
		dm.addProcessor(last);
		dm.connectOutput(reader.getOutput(0), last.getInput(0));
		last.setKeyFieldNames("Task");
		last.setSelectLastFieldNames("Duration");
		UnlimitedBuffer buffer = new UnlimitedBuffer();
		buffer.setName("buffer");
		dm.addProcessor(buffer);
		dm.connectOutput(last.getOutput(0), buffer.getInput(0));
		dm.configureProcessor(null);

		dm.startAllSources();
		waitForCount(buffer, 2);
		dm.stopAllSources();

		assertEquals(2, buffer.count());
		// The rx rows carry 3 and then 4, and the first buffered row is expected to keep the last
		// one, 4.
		assertEquals("rx=4;", buffer.getField(0, 0) + "=" + buffer.getField(0, 1) + ";");
	}

	@Test
	public void virtualBufferReadsFieldAfterEmptyByteArray() throws Exception {
		ChannelDescriptor dump = new ChannelDescriptor("dump");
		dump.addField("Data", UByteArray.class);
		dump.addField("Seq", ULong.class);
		VirtualBuffer buffer = new VirtualBuffer();
		buffer.configure(dump);
		// The Data field stays an empty byte array. Only Seq is set, to 7, so the test checks that
		// the field after the empty array is still read correctly.
		IDataField[] record = dump.createRecord();
		((ULong) record[1]).setLong(7);
		buffer.processInput(record);
		assertEquals(7, ((Numeric) buffer.getField(0, 1)).longValue());
	}

	@Test
	public void fileBufferResetsWithoutFilterAndSort() throws Exception {
		ChannelDescriptor runs = new ChannelDescriptor("runs");
		runs.addField("Duration", ULong.class);
		FileBuffer buffer = new FileBuffer();
		buffer.configure(runs);
		// The random access file is created after configure and before any input arrives.
		buffer.createRandomAccessFile();
		buffer.processInput(runs.createRecord(), 0);
		// A null record with index -1 must reset the buffer, bringing the processed count from 1
		// back to 0.
		buffer.processInput(null, -1);
		assertEquals(0, buffer.getNumOfRecordsProcessed());
		buffer.close();
	}

	@Test
	public void copiedAverageKeepsItsOwnCount() throws Exception {
		Average first = new Average();
		first.Add(2);
		Average second = new Average();
		// copy is taken while first holds only 2. Then first gets 4, giving (2+4)/2 = 3, and
		// second gets 8, giving (2+8)/2 = 5. The two averages must not share a count after
		// copying.
		second.copy(first);
		first.Add(4);
		second.Add(8);
		assertEquals(3.0, first.doubleValue(), 0.0);
		assertEquals(5.0, second.doubleValue(), 0.0);

		StatAverage stat = new StatAverage();
		stat.Add(2);
		StatAverage statCopy = new StatAverage();
		statCopy.copy(stat);
		stat.Add(4);
		statCopy.Add(8);
		assertEquals(3.0, stat.doubleValue(), 0.0);
		assertEquals(5.0, statCopy.doubleValue(), 0.0);
	}

	/** Writes the text to a CSV file of the given name and adds its reader to the model. */
	private CSVFileReader csvSource(DataModel dm, String fileName, String text) throws Exception {
		// newFile fails if the name already exists, so each test needs its own CSV name.
		File csv = tmp.newFile(fileName);
		Files.write(csv.toPath(), text.getBytes());
		// The model's file path points at the folder that holds the CSV.
		dm.setFilePath(tmp.getRoot().getPath());
		CSVFileReader reader = new CSVFileReader();
		reader.setName("reader");
		dm.addSource(reader);
		reader.setFileName(csv.getPath());
		return reader;
	}
}
