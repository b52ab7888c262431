/*
 * Each test gives a processor an input format and passes only if DataModel.ConfigurationException
 * escapes from configure. The format helper builds every such format from column names alone:
 * "Time" becomes a ULong column and every other name becomes a Label. Four tests call configure
 * directly on a processor that stands alone. The graph scale test instead connects a
 * GraphScaleDecoder to a CountAnalyser inside a DataModel, so the failure starts downstream and
 * must travel back out of the decoder's configure call.
 */
package com.ti.dvt.datamodel;

import java.io.File;

import org.junit.Test;

import com.ti.dvt.datamodel.analysis.FSMSystem;
import com.ti.dvt.datamodel.analysis.prototyping.DataPreparatorBufferBase;
import com.ti.dvt.datamodel.analysis.prototyping.NewBios6TaskProfilerAnalysisBuffer;
import com.ti.dvt.datamodel.ccsgraphs.GraphScaleDecoder;
import com.ti.dvt.datamodel.core.ChannelDescriptor;
import com.ti.dvt.datamodel.core.CountAnalyser;
import com.ti.dvt.datamodel.core.DataModel;
import com.ti.dvt.datamodel.core.IChannelDescriptor;
import com.ti.dvt.datamodel.core.IDataField;
import com.ti.dvt.datamodel.core.Label;
import com.ti.dvt.datamodel.core.TraceExclusiveProfiler;
import com.ti.dvt.datamodel.core.ULong;

/**
 * Configuring a processor with an input format that lacks one of its named columns reports the
 * missing column to the caller, as does one whose config file can't be read.
 */
public class ConfigurationErrorTest {

	/**
	 * Tests vary only which names are present, for example format("Time", "Event") yields one
	 * ULong column and one Label column.
	 */
	private static ChannelDescriptor format(String... names) {
		ChannelDescriptor fmt = new ChannelDescriptor("trace");
		for (String name : names) {
			fmt.addField(name, name.equals("Time") ? ULong.class : Label.class);
		}
		return fmt;
	}

	@Test(expected = DataModel.ConfigurationException.class)
	public void preparatorBufferWithoutDataColumn() throws Exception {
		// The anonymous subclass stubs these members with empty or null results, so the test
		// exercises only the inherited configure.
		DataPreparatorBufferBase preparator = new DataPreparatorBufferBase() {
			public int count() { return 0; }
			public Object getReferenceToRecord(int iRecord) { return null; }
			public IDataField getField(Object ref, int iField) { return null; }
			public void getRecord(Object ref, IDataField[] buffer) { }
			public void processInput(IDataField[] data) { }
			public IChannelDescriptor getFormat() { return null; }
		};
		// Five columns are supplied, and the test still expects the exception because the data
		// column its name refers to is not among them.
		preparator.configure(format("Time", "Master", "Event", "Module", "Data1"));
	}

	@Test(expected = DataModel.ConfigurationException.class)
	public void taskProfilerBufferWithoutMasterColumn() throws Exception {
		new NewBios6TaskProfilerAnalysisBuffer().configure(format("Time", "Event"));
	}

	@Test(expected = DataModel.ConfigurationException.class)
	public void traceProfilerWithoutDataColumn() throws Exception {
		TraceExclusiveProfiler profiler = new TraceExclusiveProfiler();
		// Both field names are set before configure. "Function" is present in the format below,
		// while "Cycles" is not.
		profiler.setKeyField("Function");
		profiler.setDataField("Cycles");
		profiler.configure(format("Trace Status", "Function Start", "Function"));
	}

	@Test(expected = DataModel.ConfigurationException.class)
	public void graphScaleDecoderPassesOnDownstreamError() throws Exception {
		DataModel dm = new DataModel();
		GraphScaleDecoder decoder = new GraphScaleDecoder();
		decoder.setName("decoder");
		dm.addProcessor(decoder);
		CountAnalyser counts = new CountAnalyser();
		counts.setName("counts");
		// The counter is keyed on "Task", a name that format("Time", "Value") does not contain.
		// The error raised there is expected to reach whoever called decoder.configure.
		counts.setKeyField("Task");
		dm.addProcessor(counts);
		dm.connectOutput(decoder.getOutput(0), counts.getInput(0));
		decoder.configure(format("Time", "Value"));
	}

	@Test(expected = DataModel.ConfigurationException.class)
	public void fsmSystemWithMissingConfigFile() throws Exception {
		FSMSystem fsm = new FSMSystem();
		// The path is resolved against the working directory and the file is never created, so the
		// config file cannot be read.
		fsm.setConfigFile(new File("missing-fsm.xml").getAbsolutePath());
		fsm.configure(format("Time", "Event"));
	}
}
