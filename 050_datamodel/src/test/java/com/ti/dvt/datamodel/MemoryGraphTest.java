/*
 * Feeds memory-graph decoders records by hand, without running sources. Each test configures a
 * decoder with a two-field channel, passes one record per sample to processInput, and ends the
 * frame with a discontinuity. The graph is then read from the buffer on output 0.
 */
package com.ti.dvt.datamodel;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import com.ti.dvt.datamodel.ccsgraphs.FFTCCSGraphDecoder;
import com.ti.dvt.datamodel.ccsgraphs.SingleDualTimeCCSGraphDecoder;
import com.ti.dvt.datamodel.core.ChannelDescriptor;
import com.ti.dvt.datamodel.core.DataModel;
import com.ti.dvt.datamodel.core.IDataField;
import com.ti.dvt.datamodel.core.Numeric;
import com.ti.dvt.datamodel.core.ULong;
import com.ti.dvt.datamodel.core.UnlimitedBuffer;

/**
 * Memory graphs: a frame of samples read from target memory (here given as records) becomes
 * the magnitude spectrum of the FFT graph.
 */
public class MemoryGraphTest {

	@Test
	public void fftMagnitudeOfFrame() throws Exception {
		DataModel dm = new DataModel();
		FFTCCSGraphDecoder fft = new FFTCCSGraphDecoder();
		fft.setName("fft");
		fft.setGraphType("FFT magnitude");
		// A frame of 8 samples, for which the test expects 4 magnitude bins.
		fft.setFftFrameSize(8);
		dm.addSource(fft);
		UnlimitedBuffer spectrum = new UnlimitedBuffer();
		spectrum.setName("spectrum");
		dm.addProcessor(spectrum);
		dm.connectOutput(fft.getOutput(0), spectrum.getInput(0));

		ChannelDescriptor samples = new ChannelDescriptor("samples");
		samples.addField("Index", ULong.class);
		samples.addField("Value", ULong.class);
		fft.configure(samples);
		// The signal repeats 1,1,0,0 every 4 samples, so only even bins are nonzero. Bin 0 is the
		// sum, 4, and bin 2 sums 1 − i + 1 − i = 2 − 2i, magnitude √8.
		long[] frame = { 1, 1, 0, 0, 1, 1, 0, 0 };
		for (int i = 0; i < frame.length; i++) {
			IDataField[] record = samples.createRecord();
			((ULong) record[0]).setLong(i);
			((ULong) record[1]).setLong(frame[i]);
			fft.processInput(record);
		}
		// End of Data closes the frame; the bins are checked only after it.
		fft.processDiscontinuity("End of Data");

		assertEquals(4, spectrum.count());
		double[] expected = { 4, 0, Math.sqrt(8), 0 };
		for (int bin = 0; bin < 4; bin++) {
			assertEquals(expected[bin], ((Numeric) spectrum.getField(bin, 1)).doubleValue(), 1e-9);
		}
	}

	@Test
	public void singleTimeOfQ31Frame() throws Exception {
		DataModel dm = new DataModel();
		SingleDualTimeCCSGraphDecoder time = new SingleDualTimeCCSGraphDecoder();
		time.setName("time");
		time.setGraphType("Single Time");
		time.setQValue(31);
		dm.addSource(time);
		UnlimitedBuffer graph = new UnlimitedBuffer();
		graph.setName("graph");
		dm.addProcessor(graph);
		dm.connectOutput(time.getOutput(0), graph.getInput(0));

		ChannelDescriptor samples = new ChannelDescriptor("samples");
		samples.addField("Index", ULong.class);
		samples.addField("Value", ULong.class);
		time.configure(samples);
		// With Q value 31 a sample is expected to read as value / 2^31: 2^30 gives 0.5 and 2^29
		// gives 0.25.
		long[] frame = { 1L << 30, 1L << 29 };
		for (int i = 0; i < frame.length; i++) {
			IDataField[] record = samples.createRecord();
			((ULong) record[0]).setLong(i);
			((ULong) record[1]).setLong(frame[i]);
			time.processInput(record);
		}
		// The graph values are checked only after this discontinuity ends the frame.
		time.processDiscontinuity("End of Data");

		assertEquals(2, graph.count());
		assertEquals(0.5, ((Numeric) graph.getField(0, 1)).doubleValue(), 1e-9);
		assertEquals(0.25, ((Numeric) graph.getField(1, 1)).doubleValue(), 1e-9);
	}
}
