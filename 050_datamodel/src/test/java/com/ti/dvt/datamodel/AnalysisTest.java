/*
 * Builds small DataModel graphs of analysis processors, each output wired into an UnlimitedBuffer
 * sink, and checks the rows the sinks collect. Only the first test reads a file: a CSVFileReader
 * source is started, and the test polls until rows arrive. The others describe each input with a
 * ChannelDescriptor, configure it, call configureProcessor, then push records with processInput
 * and processDiscontinuity on the test thread, so the sinks can be checked right after. Sink rows
 * are read by row and field index with getField, or by column name through getFormat().findField.
 */
package com.ti.dvt.datamodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.ti.dvt.datamodel.analysis.Diff;
import com.ti.dvt.datamodel.analysis.FunctionExecutionGraphDP;
import com.ti.dvt.datamodel.analysis.SETAnalyzer;
import com.ti.dvt.datamodel.analysis.StateCorrelator;
import com.ti.dvt.datamodel.analysis.prototyping.CompareDataPreparator;
import com.ti.dvt.datamodel.analysis.prototyping.InterruptLogDecoder;
import com.ti.dvt.datamodel.analysis.prototyping.LoadAccuracyDeterminer;
import com.ti.dvt.datamodel.core.CSVFileReader;
import com.ti.dvt.datamodel.core.ChannelDescriptor;
import com.ti.dvt.datamodel.core.DataModel;
import com.ti.dvt.datamodel.core.IDataField;
import com.ti.dvt.datamodel.core.Label;
import com.ti.dvt.datamodel.core.LongInt;
import com.ti.dvt.datamodel.core.Numeric;
import com.ti.dvt.datamodel.core.TraceExclusiveProfiler;
import com.ti.dvt.datamodel.core.UInteger;
import com.ti.dvt.datamodel.core.ULong;
import com.ti.dvt.datamodel.core.UnlimitedBuffer;
import com.ti.dvt.datamodel.core.custom.CIV.TaskOnMultipleCPUDetector;

/**
 * An analysis: start/stop events of each task run through one state machine a task (the FSM
 * template and event generators come from an XML config file), giving the state changes and
 * the data captured on start.
 */
public class AnalysisTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void stateMachinePerTask() throws Exception {
		// Typed columns carry a suffix such as :ulong, while Task and Event have none. Task rx
		// starts at time 10 and stops at 20; tx starts at 15 with Value 7 and stops at 30, so the
		// two runs overlap.
		Files.write(new File(tmp.getRoot(), "tasks.csv").toPath(),
				("Time:ulong,Task,Event,Value:ulong\n10,rx,start,5\n15,tx,start,7\n20,rx,stop,0\n30,tx,stop,0\n").getBytes());
		// Each machine has two states, Idle (0) and Running (1): event 1 moves Idle to Running and
		// event 0 moves it back. The eventgen lines turn the Event column's text into those event
		// numbers, and sourcefield Task picks the machine, one for each task.
		Files.write(new File(tmp.getRoot(), "tasks.xml").toPath(), ("<MultiHomoFSM name=\"tasks\">\n"
				+ " <fsm name=\"task\" states=\"2\" events=\"2\">\n"
				+ "  <statename state=\"0\" name=\"Idle\"/>\n"
				+ "  <statename state=\"1\" name=\"Running\"/>\n"
				+ "  <transition event=\"1\" state=\"0\" next=\"1\" name=\"start\"/>\n"
				+ "  <transition event=\"0\" state=\"1\" next=\"0\" name=\"stop\"/>\n"
				+ " </fsm>\n"
				+ " <eventgen datafield=\"Event\" value=\"start\" sourcefield=\"Task\" event=\"1\"/>\n"
				+ " <eventgen datafield=\"Event\" value=\"stop\" sourcefield=\"Task\" event=\"0\"/>\n"
				+ "</MultiHomoFSM>\n").getBytes());

		DataModel dm = new DataModel();
		// The CSV and XML files named below are given without a folder; both were written into
		// this temporary one.
		dm.setFilePath(tmp.getRoot().getPath());
		CSVFileReader reader = new CSVFileReader();
		reader.setName("reader");
		dm.addSource(reader);
		reader.setFileName("tasks.csv");
		SETAnalyzer set = new SETAnalyzer();
		set.setName("set");
		set.setConfigFile("tasks.xml");
		// Value is the auxiliary data kept with each start, so tx's start carries 7 into the
		// second output.
		set.setAuxdataField("Value");
		dm.addProcessor(set);
		dm.connectOutput(reader.getOutput(0), set.getInput(0));
		UnlimitedBuffer states = new UnlimitedBuffer();
		states.setName("states");
		dm.addProcessor(states);
		dm.connectOutput(set.getOutput(0), states.getInput(0));
		UnlimitedBuffer starts = new UnlimitedBuffer();
		starts.setName("starts");
		dm.addProcessor(starts);
		dm.connectOutput(set.getOutput(1), starts.getInput(0));
		dm.configureProcessor(null);

		dm.startAllSources();
		// Rows arrive after startAllSources has returned, so the test polls every 50 ms, at most
		// 100 times (about 5 s), until the starts sink holds 4 rows, and only then stops the
		// sources.
		for (int i = 0; i < 100 && starts.count() < 4; i++) {
			Thread.sleep(50);
		}
		dm.stopAllSources();

		assertEquals(4, states.count());
		// Row 2 is the third event, rx's stop at time 20, which takes rx back to Idle; fields 0, 1
		// and 3 of a state row hold the time, the task and the state's name.
		assertEquals("20 rx Idle", states.getField(2, 0) + " " + states.getField(2, 1) + " " + states.getField(2, 3));
		assertEquals(4, starts.count());
		int label = starts.getFormat().findField("State_Label");
		// Row 1 is tx's start at 15: its State_Label holds the auxiliary Value 7 and its State
		// column holds Running.
		assertEquals("7", starts.getField(1, label).toString());
		assertEquals("Running", starts.getField(1, starts.getFormat().findField("State")).toString());
	}

	@Test
	public void diffSendsOnlySimilarRows() throws Exception {
		DataModel dm = new DataModel();
		Diff diff = new Diff();
		diff.setName("diff");
		diff.addInputs(2);
		// Similar mode passes on only the rows whose compared columns agree across the two inputs.
		diff.setRowOutputMode("Similar");
		dm.addProcessor(diff);
		UnlimitedBuffer rows = new UnlimitedBuffer();
		rows.setName("rows");
		dm.addProcessor(rows);
		dm.connectOutput(diff.getOutput(0), rows.getInput(0));

		// the default compared columns are Time, Event and Size; these records have no Size
		ChannelDescriptor events = new ChannelDescriptor("events");
		events.addField("Time", ULong.class);
		events.addField("Event", Label.class);
		diff.getInput(0).configure(events);
		diff.getInput(1).configure(events);
		dm.configureProcessor(diff);
		// The start events come at time 1 on both inputs and the stop events at 2 and 3, so only
		// start matches; the sink should then hold a single row, with Event start.
		long[][] times = { { 1, 1 }, { 2, 3 } };
		String[] names = { "start", "stop" };
		for (int i = 0; i < names.length; i++) {
			// Each event's record goes to input 0 and then to input 1 before the next event is
			// sent.
			for (int side = 0; side < 2; side++) {
				IDataField[] record = events.createRecord();
				((ULong) record[0]).setLong(times[i][side]);
				((Label) record[1]).setText(names[i]);
				diff.getInput(side).processInput(record);
			}
		}

		assertEquals(1, rows.count());
		assertEquals("start", rows.getField(0, rows.getFormat().findField("Event")).toString());
	}

	@Test
	public void functionGraphClosesWithFullCycle() throws Exception {
		DataModel dm = new DataModel();
		FunctionExecutionGraphDP graph = new FunctionExecutionGraphDP();
		graph.setName("graph");
		dm.addProcessor(graph);
		UnlimitedBuffer states = new UnlimitedBuffer();
		states.setName("states");
		dm.addProcessor(states);
		dm.connectOutput(graph.getOutput(0), states.getInput(0));

		ChannelDescriptor trace = new ChannelDescriptor("trace");
		trace.addField("Cycle", LongInt.class);
		trace.addField("Function", Label.class);
		graph.configure(trace);
		dm.configureProcessor(graph);
		IDataField[] record = trace.createRecord();
		((LongInt) record[0]).setLong(3000000000L);
		((Label) record[1]).setText("main");
		graph.processInput(record);
		// With a single record, the second state row is expected only once the End of Data
		// discontinuity arrives, and it carries the last cycle seen.
		graph.processDiscontinuity("End of Data");

		assertEquals(2, states.count());
		assertEquals(3000000000L, ((Numeric) states.getField(1, 0)).longValue());
	}

	@Test
	public void correlatorFlushesOnHaltOfConnectedInputs() throws Exception {
		DataModel dm = new DataModel();
		StateCorrelator correlator = new StateCorrelator();
		correlator.setName("correlator");
		correlator.setNumInputs(3);
		correlator.setRefField("Time");
		// The test expects a discontinuity on the two configured inputs to be enough for the
		// flush; the unconfigured third input is not waited for.
		correlator.setFlushWhenAllChannelsHaveDiscontinuity(true);
		dm.addProcessor(correlator);
		UnlimitedBuffer merged = new UnlimitedBuffer();
		merged.setName("merged");
		dm.addProcessor(merged);
		dm.connectOutput(correlator.getOutput(0), merged.getInput(0));

		// two of the three inputs are used
		ChannelDescriptor[] samples = { new ChannelDescriptor("rx"), new ChannelDescriptor("tx") };
		for (int side = 0; side < 2; side++) {
			samples[side].addField("Time", ULong.class);
			// The second field is named after its channel, rx or tx, so the two inputs' value
			// columns have different names.
			samples[side].addField(samples[side].name(), ULong.class);
			correlator.getInput(side).configure(samples[side]);
		}
		dm.configureProcessor(null);
		for (int round = 0; round < 2; round++) {
			for (int side = 0; side < 2; side++) {
				IDataField[] record = samples[side].createRecord();
				((ULong) record[0]).setLong(10 * round + side);
				((ULong) record[1]).setLong(side);
				correlator.getInput(side).processInput(record);
			}
			correlator.getInput(0).processDiscontinuity("halt");
			correlator.getInput(1).processDiscontinuity("halt");
			// Each round's two halts flush that round's two records, so the merged count is 2
			// after round 0 and 4 after round 1.
			assertEquals(2 * round + 2, merged.count());
		}
	}

	@Test
	public void compareWithColumnMissingFromSecondChannel() throws Exception {
		DataModel dm = new DataModel();
		CompareDataPreparator compare = new CompareDataPreparator();
		compare.setName("compare");
		compare.addInputs(2);
		dm.addProcessor(compare);
		UnlimitedBuffer result = new UnlimitedBuffer();
		result.setName("result");
		dm.addProcessor(result);
		dm.connectOutput(compare.getOutput(0), result.getInput(0));

		ChannelDescriptor first = new ChannelDescriptor("first");
		first.addField("Task", Label.class);
		first.addField("Note", Label.class);
		first.addField("Duration", ULong.class);
		// The second channel lacks the Note column that the first channel has between Task and
		// Duration.
		ChannelDescriptor second = new ChannelDescriptor("second");
		second.addField("Task", Label.class);
		second.addField("Duration", ULong.class);
		compare.getInput(0).configure(first);
		compare.getInput(1).configure(second);

		IDataField[] record = first.createRecord();
		((Label) record[0]).setText("rx");
		((Label) record[1]).setText("late");
		((ULong) record[2]).setLong(5);
		compare.getInput(0).processInput(record);
		record = second.createRecord();
		((Label) record[0]).setText("rx");
		((ULong) record[1]).setLong(3);
		compare.getInput(1).processInput(record);

		// One row results for task rx, with Duration 5 from the first input rather than 3 from the
		// second.
		assertEquals(1, result.count());
		assertEquals("5", result.getField(0, result.getFormat().findField("Duration")).toString());
	}

	@Test
	public void nestedInterruptStates() throws Exception {
		DataModel dm = new DataModel();
		InterruptLogDecoder decoder = new InterruptLogDecoder();
		decoder.setName("interrupts");
		dm.addSource(decoder);
		UnlimitedBuffer states = new UnlimitedBuffer();
		states.setName("states");
		dm.addProcessor(states);
		dm.connectOutput(decoder.getOutput(0), states.getInput(0));

		ChannelDescriptor log = new ChannelDescriptor("log");
		log.addField("Time", ULong.class);
		log.addField("Data Message", Label.class);
		log.addField("Class", Label.class);
		decoder.configure(log);
		// A is entered at 10, B nests inside it at 20, B exits at 30 and A exits at 40.
		String[][] records = { { "10", "A", "Entry to Exception" }, { "20", "B", "Entry to Exception" },
				{ "30", "B", "Exit from Exception" }, { "40", "A", "Exit from Exception" } };
		for (String[] values : records) {
			IDataField[] record = log.createRecord();
			((ULong) record[0]).setLong(Long.parseLong(values[0]));
			((Label) record[1]).setText(values[1]);
			((Label) record[2]).setText(values[2]);
			decoder.processInput(record);
		}

		String rows = "";
		for (int i = 0; i < states.count(); i++) {
			rows += states.getField(i, 0) + " " + states.getField(i, 1) + " " + states.getField(i, 2) + ";";
		}
		// Fields 0 to 2 of a state row are time, context and state. Entering A at 10 takes the
		// main thread out, B's entry at 20 preempts A, and A's exit at 40 re-enters the main
		// thread.
		assertEquals("10 Main thread Exit;10 A Enter;20 A Preempted;20 B Enter;30 B Exit;"
				+ "40 A Exit;40 Main thread Enter;", rows);
	}

	@Test
	public void traceProfilerWithoutDataField() throws Exception {
		ChannelDescriptor trace = new ChannelDescriptor("trace");
		trace.addField("Trace Status", Label.class);
		trace.addField("Function Start", Label.class);
		TraceExclusiveProfiler profiler = new TraceExclusiveProfiler();
		profiler.configure(trace);
		// Even though neither of the input's two columns is a data field, the profiler is expected
		// to build an output format of 8 fields.
		assertEquals(8, profiler.getFormat().fieldCount());
	}

	@Test
	public void multipleCpuDetectorTakesMoreTasksThanItsTable() throws Exception {
		DataModel dm = new DataModel();
		TaskOnMultipleCPUDetector detector = new TaskOnMultipleCPUDetector();
		detector.setName("detector");
		dm.addProcessor(detector);
		UnlimitedBuffer starts = new UnlimitedBuffer();
		starts.setName("starts");
		dm.addProcessor(starts);
		dm.connectOutput(detector.getOutput(0), starts.getInput(0));

		ChannelDescriptor trace = new ChannelDescriptor("trace");
		for (String name : new String[] { "CPU", "ID", "time", "LOC" }) {
			trace.addField(name, LongInt.class);
		}
		detector.configure(trace);
		dm.configureProcessor(detector);
		detector.reset();
		// 513 distinct tasks, each started once on CPU 0
		for (int id = 0; id < 513; id++) {
			IDataField[] record = trace.createRecord();
			((LongInt) record[1]).setLong(id);
			((LongInt) record[2]).setLong(id);
			detector.processInput(record);
		}
		// Each of the 513 first starts is expected to come out as a row.
		assertEquals(513, starts.count());
	}

	@Test
	public void loadAccuracyWarnsOfMasterWithoutHwiAndSwiLoads() throws Exception {
		DataModel dm = new DataModel();
		LoadAccuracyDeterminer accuracy = new LoadAccuracyDeterminer();
		accuracy.setName("accuracy");
		dm.addProcessor(accuracy);
		UnlimitedBuffer loads = new UnlimitedBuffer();
		loads.setName("loads");
		dm.addProcessor(loads);

		ChannelDescriptor log = new ChannelDescriptor("log");
		log.addField("Master", Label.class);
		log.addField("EventClass", Label.class);
		log.addField("Event", Label.class);
		log.addField("Error", UInteger.class);
		// the output exists once the input format is known
		accuracy.configure(log);
		dm.connectOutput(accuracy.getOutput(0), loads.getInput(0));
		dm.configureProcessor(accuracy);
		// two CPU loads of CPU0 with no Hwi or Swi load between them
		for (int i = 0; i < 2; i++) {
			IDataField[] record = log.createRecord();
			((Label) record[0]).setText("CPU0");
			((Label) record[1]).setText("CPU");
			((Label) record[2]).setText("Load");
			accuracy.processInput(record);
		}

		// Both CPU0 loads are passed on, and the status report of the sink's metadata provider is
		// expected to begin with a warning that names the master, CPU0, in brackets.
		assertEquals(2, loads.count());
		assertTrue(loads.getMetadataProvider().getStatusReport().getStatusText().startsWith("WARNING: [CPU0] "));
	}
}
