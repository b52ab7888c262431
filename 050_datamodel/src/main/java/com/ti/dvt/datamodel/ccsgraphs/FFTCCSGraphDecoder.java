/*
 * Collects incoming sample records into a buffer and, when a discontinuity arrives, turns the
 * buffered frame into an FFT graph: magnitude, magnitude with phase, real and imaginary parts, or
 * a magnitude-only waterfall. Graph type, Q value, block sizes, index increment, interleaving and
 * DSP data type are held by a shared CommonGraphDecoder, which is also handed the buffer in
 * processInput. configure rebuilds a FloatingPoint channel descriptor for the chosen graph type
 * and pushes it downstream. processDiscontinuity then reads samples through extractValue, windows
 * them, runs the transform and sends one record per frequency bin, before forwarding the
 * discontinuity and emptying the buffer.
 */
package com.ti.dvt.datamodel.ccsgraphs;

import com.ti.dvt.datamodel.core.ChannelDescriptor;
import com.ti.dvt.datamodel.core.DataModel;
import com.ti.dvt.datamodel.core.FloatingPoint;
import com.ti.dvt.datamodel.core.IChannelDescriptor;
import com.ti.dvt.datamodel.core.IDataField;
import com.ti.dvt.datamodel.core.Translator;
import com.ti.dvt.datamodel.core.ULong;
import com.ti.dvt.datamodel.ui.PropertyInfo;
import com.ti.util.debug.ConsolePrinter;
import com.ti.util.math.FFT;
import com.ti.util.math.FFTWindowingHelper;

import java.util.ArrayList;

/**
 * Decoder Filter Fast Fourier Transform.
 * Implements FFT magnitude, phase, and complex calculations.
 */

public class FFTCCSGraphDecoder extends Translator implements IGraphEnums, IGraphDecoder
{
	/**
	 * Signal type names come from the shared signal_name table by enum ordinal. The process
	 * methods compare signal_type to the real name exactly and case-sensitively, so any other
	 * string takes the complex path when samples are gathered.
	 */
	final static public String FFT_SIGNAL_REAL = signal_name[SignalType.REAL.ordinal()];
	final static public String FFT_SIGNAL_COMPLEX = signal_name[SignalType.COMPLEX.ordinal()];

	/**
	 * Starts as the descriptor handed to configure, then is replaced by the FloatingPoint
	 * descriptor built for the graph type. Every output record except the waterfall ones is
	 * created from it.
	 */
	private IChannelDescriptor 	inFmt = null;
	/**
	 * Scratch reference to the buffered record being read; the sample value is always taken from
	 * its field 1.
	 */
	private IDataField []		inRecord;
	private String			    signal_type = FFT_SIGNAL_REAL; // Default FFT signal type

	/**
	 * Window applied to each sample array before the transform; rectangular by default.
	 */
	private FFTWindowingHelper.WindowFunction windowingFuction = FFTWindowingHelper.WindowFunction.RECTANGULAR;
	private int fftOrder = 5;
	/**
	 * Length of every sample and result array. Samples beyond this count are ignored, and missing
	 * ones stay zero. Real signals emit half this many bins, complex signals all of them.
	 */
	private int fftFrameSize = 32;

	final private boolean logScale = false;

	/**
	 * Holds the shared graph settings, with FFT magnitude as the starting graph type; most getters
	 * and setters below only delegate to it.
	 */
	CommonGraphDecoder common_decoder = new CommonGraphDecoder(graph_name[IGraphEnums.GraphType.FFT_MAGNITUDE.ordinal()]);

	/**
	 * Records gathered since the last discontinuity or reset, in arrival order; the process
	 * methods index into it by position.
	 */
	private ArrayList<IDataField[]> buffer = new ArrayList<IDataField[]>();

	public void setWindowingFuction(FFTWindowingHelper.WindowFunction windowingFuction)
	{
		this.windowingFuction = windowingFuction;
	}

	public FFTWindowingHelper.WindowFunction getWindowingFuction()
	{
		return this.windowingFuction;
	}

	public void setSignalType(String type)
	{
		this.signal_type = type;
	}
	public String getSignalType()
	{
		return this.signal_type;
	}
	public static Object getSignalTypeInfo()
	{
		return new PropertyInfo(0);
	}

	public void setFftOrder(int fftOrder)
	{
		this.fftOrder = fftOrder;
	}

	public int getFftOrder()
	{
		return this.fftOrder;
	}

	public void setFftFrameSize(int fftFrameSize)
	{
		this.fftFrameSize = fftFrameSize;
	}

	public int getFftFrameSize()
	{
		return this.fftFrameSize;
	}

	/**
	 * The descriptor is rebuilt only in configure, so the graph type should be set before
	 * configure. processDiscontinuity, by contrast, dispatches on whatever type is current.
	 */
	public void setGraphType(String type)
	{
		common_decoder.setGraphType(type);
	}

	public String getGraphType()
	{
		return common_decoder.getGraphType();
	}

	public Object getGraphTypeInfo()
	{
		return common_decoder.getGraphTypeInfo();
	}

	public void setInterleavedData(boolean interleaved_data)
	{
		common_decoder.setInterleavedData(interleaved_data);
	}

	public boolean getInterleavedData()
	{
		return common_decoder.getInterleavedData();
	}

	public Object getInterleavedDataInfo()
	{
		return getIndexIncrementInfo();
	}

	@Override
	public void setQValue(int qvalue)
	{
		common_decoder.setQValue(qvalue);
	}

	@Override
	public int getQValue()
	{
		return common_decoder.getQValue();
	}

	public Object getQValueInfo()
	{
		return common_decoder.getQValueInfo();
	}

	@Override
	public void setBlockSize1(int size)
	{
		common_decoder.setBlockSize1(size);
	}

	public int getBlockSize1()
	{
		return common_decoder.getBlockSize1();
	}

	public Object getBlockSize1Info()
	{
		return common_decoder.getBlockSize1Info();
	}

	@Override
	public void setBlockSize2(int size)
	{
		common_decoder.setBlockSize2(size);
	}

	public int getBlockSize2()
	{
		return common_decoder.getBlockSize2();
	}

	public Object getBlockSize2Info()
	{
		return common_decoder.getBlockSize2Info();
	}

	@Override
	public void setIndexIncrement(int index_increment)
	{
		common_decoder.setIndexIncrement(index_increment);
	}

	public int getIndexIncrement()
	{
		return common_decoder.getIndexIncrement();
	}

	public Object getIndexIncrementInfo()
	{
		return common_decoder.getIndexIncrementInfo();
	}

	@Override
	public void setDspDataType(String type)
	{
		common_decoder.setDspDataType(type);
	}

	public String getDspDataType()
	{
		return common_decoder.getDspDataType();
	}

	public Object getDspDataTypeInfo()
	{
		return common_decoder.getDspDataTypeInfo();
	}

	public FFTCCSGraphDecoder(){}

	@Override
	public void processInput(IDataField[] data)
	{
		// Each record is passed with the buffer to the common decoder; no transform runs until a
		// discontinuity.
		common_decoder.processInput(buffer, data);
	}
	@Override
	public void processDiscontinuity(String msg)
	{
		// A graph type matching none of the four names sends no spectrum, but the message is still
		// forwarded and the buffer still cleared.
		if(this.getGraphType().equalsIgnoreCase(graph_name[IGraphEnums.GraphType.FFT_MAGNITUDE.ordinal()]))
			processFftMagnitude();
		else if(this.getGraphType().equalsIgnoreCase(graph_name[IGraphEnums.GraphType.FFT_MAGNITUDE_PHASE.ordinal()]))
			processFftMagnitudePhase();
		else if(this.getGraphType().equalsIgnoreCase(graph_name[IGraphEnums.GraphType.FFT_COMPLEX.ordinal()]))
			processFftComplex();
		else if(this.getGraphType().equalsIgnoreCase(graph_name[IGraphEnums.GraphType.FFT_WATERFALL.ordinal()]))
			processFftWaterfall();

		// Spectrum records go out before the discontinuity, and the buffer is emptied afterwards
		// so the next frame starts with no records.
		output.sendDiscontinuity(msg);
		buffer.clear();
	}

	public void processFftMagnitude()
	{
		double real[], imaginary[];
		int samplesshown=0;
		// If the signal is REAL
		if(signal_type.compareTo(FFT_SIGNAL_REAL)==0)
		{
			real = new double[fftFrameSize];
			// A real signal emits only the first half of the bins.
			samplesshown = fftFrameSize/2;
			// Every index-increment-th record is used. Example: 70 records with increment 2 give
			// 35 candidates, capped at 32 for a 32-point frame and read from positions 0, 2, ...,
			// 62. An increment of zero throws ArithmeticException here.
			int recordCount = buffer.size()/this.getIndexIncrement();
			ConsolePrinter.print("recordCount="+recordCount+" fftFrameSize="+fftFrameSize);
			for (int ii = 0; (ii < recordCount) && (ii < fftFrameSize); ii++) {
				int ridx = ii*this.getIndexIncrement();
				inRecord = buffer.get(ridx);
				real[ii] = this.extractValue(inRecord[1]);
			}

			// Unfilled entries remain zero, so a short frame is padded at its end before
			// windowing.
			FFTWindowingHelper.applyWindow(windowingFuction, real);
			try {
				// The output loop reads the result back from real. On an exception the stack trace
				// is printed, and whatever real holds is still sent.
				FFT.fftMagnitude(real, false);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		else
		{
			// A complex signal sends all fftFrameSize bins.
			samplesshown = fftFrameSize;

			real = new double[fftFrameSize];
			imaginary =  new double[fftFrameSize];

			if(this.getInterleavedData()==true)
			{
				// Interleaved data alternates real and imaginary records, so pair ii sits at
				// positions 2ii and 2ii+1.
				int recordCount = buffer.size() / 2;
				ConsolePrinter.print("recordCount="+recordCount+" fftFrameSize="+fftFrameSize);
				for (int ii = 0; (ii < recordCount) && (ii < fftFrameSize); ii++) {
					inRecord = buffer.get(ii*2);
					real[ii] = this.extractValue(inRecord[1]);
					inRecord = buffer.get(ii*2+1);
					imaginary[ii] = this.extractValue(inRecord[1]);
				}
			}
			else
			{
				// Non-interleaved data holds all real parts in the first half of the buffer and
				// the imaginary parts in the second. Example: 64 records with increment 1 give 32
				// pairs, with real from positions 0 to 31 and imaginary from 32 to 63.
				int recordCount = buffer.size() / (2* this.getIndexIncrement());
				ConsolePrinter.print("recordCount="+recordCount);
				for (int ii = 0; (ii < recordCount) && (ii < fftFrameSize); ii++) {
					int ridx = ii*this.getIndexIncrement();
					inRecord = buffer.get(ridx);
					real[ii] = this.extractValue(inRecord[1]);
					ridx = buffer.size()/2 + ii*this.getIndexIncrement();
					inRecord = buffer.get(ridx);
					imaginary[ii] = this.extractValue(inRecord[1]);
				}
			}


			FFTWindowingHelper.applyWindow(windowingFuction, real);
			// Real and imaginary arrays are windowed separately with the same function.
			FFTWindowingHelper.applyWindow(windowingFuction, imaginary);
			try {
				FFT.fftMagnitude(real, imaginary, false);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		IDataField [] newOutRecord = null;

		// Output the frequeny data
		double xAxisStep = 1.0 / fftFrameSize;
		// Sends one two-field record per bin. Field 0 is the bin index over the frame size, so bin
		// 8 of a 32-point frame gives 0.25; field 1 is the magnitude. An empty buffer still sends
		// samplesshown records, computed from an all-zero frame.
		for(int i = 0; i < samplesshown; ++i )
		{
			try
			{
				// inFmt must already hold the descriptor built by configure; each bin gets a fresh
				// record.
				newOutRecord = inFmt.createRecord();
				newOutRecord[0] = new FloatingPoint();
				newOutRecord[1] = new FloatingPoint();

				((FloatingPoint)newOutRecord[0]).assign(xAxisStep*i);
				((FloatingPoint) newOutRecord[1]).assign(real[i]);
				output.sendInput(newOutRecord);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void processFftMagnitudePhase()
	{
		double real[], imaginary[], mag[], ph[];
		int samplesshown=0;
		// mag and ph receive the polar result; real and imaginary serve as transform input and
		// output.
		real = new double[fftFrameSize];
		imaginary = new double[fftFrameSize];
		mag = new double[fftFrameSize];
		ph = new double[fftFrameSize];

		if(signal_type.compareTo(FFT_SIGNAL_REAL)==0)
		{
			samplesshown = fftFrameSize/2;
			int recordCount = buffer.size() / this.getIndexIncrement();
			ConsolePrinter.print("recordCount="+recordCount+" fftFrameSize="+fftFrameSize);
			//  zero buffer out into buffer
			int zeroBuf = (recordCount >= fftFrameSize ? 0 : fftFrameSize - recordCount);

			// Unlike the magnitude graph, samples are placed at the end of the frame with leading
			// zeros. Example: 20 records in a 32-point frame give zeroBuf 12 and fill indices 12
			// to 31; with 32 or more records zeroBuf is 0.
			for (int ii = 0; (ii < recordCount) && (ii < fftFrameSize); ii++) {
				int ridx = ii*this.getIndexIncrement();
				inRecord = buffer.get(ridx);
				real[zeroBuf+ii] = this.extractValue(inRecord[1]);
			}

			FFTWindowingHelper.applyWindow(windowingFuction, real);

			try
			{
				FFT.forwardTransform(real, imaginary);
				// Converts the transformed pair into magnitude and phase over the whole frame
				// length.
				FFT.complexToPolarTransform(real, imaginary, real.length, mag, ph, false);
			}
			catch (Exception e) {
				e.printStackTrace();
			}

		}
		else
		{
			samplesshown = fftFrameSize;
			if(this.getInterleavedData()==true)
			{
				int recordCount = buffer.size() / 2;
				ConsolePrinter.print("recordCount="+recordCount+" fftFrameSize="+fftFrameSize);

				//  zero buffer out into buffer
				int zeroBuf = (recordCount >= fftFrameSize ? 0 : fftFrameSize - recordCount);
				// Uses the same leading-zero placement as the real branch, applied to both arrays.
				for (int ii = 0; (ii < recordCount) && (ii < fftFrameSize); ii++) {
					inRecord = buffer.get(ii*2);
					real[zeroBuf + ii] = this.extractValue(inRecord[1]);
					inRecord = buffer.get(ii*2+1);
					imaginary[zeroBuf + ii] = this.extractValue(inRecord[1]);
				}
			}
			else
			{
				int recordCount = buffer.size() / (2* this.getIndexIncrement());
				ConsolePrinter.print("recordCount="+recordCount);

				//  zero buffer out into buffer
				int zeroBuf = (recordCount >= fftFrameSize ? 0 : fftFrameSize - recordCount);

				for (int ii = 0; (ii < recordCount) && (ii < fftFrameSize); ii++) {
					int ridx = ii*this.getIndexIncrement();
					inRecord = buffer.get(ridx);
					real[zeroBuf + ii] = this.extractValue(inRecord[1]);
					ridx = buffer.size()/2 + ii*this.getIndexIncrement();
					inRecord = buffer.get(ridx);
					imaginary[zeroBuf + ii] = this.extractValue(inRecord[1]);
				}
			}

			FFTWindowingHelper.applyWindow(windowingFuction, real);
			FFTWindowingHelper.applyWindow(windowingFuction, imaginary);

			try
			{
				FFT.forwardTransform(real, imaginary);
				FFT.complexToPolarTransform(real, imaginary, real.length, mag, ph, false);
			}
			catch (Exception e) {
				e.printStackTrace();
			}

		}

		IDataField [] newOutRecord = null;
		// Magnitude in data[1]
		double xAxisStep = 1.0 / fftFrameSize;
		// Field 1 carries magnitude and field 2 phase, matching the three-field descriptor built
		// for this graph type.
		for(int i = 0; i < samplesshown; ++i )
		{
			try
			{
				newOutRecord = inFmt.createRecord();
				newOutRecord[0] = new FloatingPoint();
				newOutRecord[1] = new FloatingPoint();
				newOutRecord[2] = new FloatingPoint();
				((FloatingPoint)newOutRecord[0]).assign(xAxisStep*i);
				((FloatingPoint)newOutRecord[1]).assign(mag[i]);
				((FloatingPoint)newOutRecord[2]).assign(ph[i]);
				output.sendInput(newOutRecord);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void processFftComplex()
	{
		double real[], imaginary[];
		int samplesshown=0;

		real = new double[fftFrameSize];
		imaginary = new double[fftFrameSize];

		if(signal_type.compareTo(FFT_SIGNAL_REAL)==0)
		{
			// Only the first half of the bins is sent for a real signal; the imaginary array
			// starts as all zeros.
			samplesshown = fftFrameSize / 2;
			int recordCount = buffer.size() / this.getIndexIncrement();
			ConsolePrinter.print("recordCount="+recordCount+" fftFrameSize="+fftFrameSize);
			for (int ii = 0; (ii < recordCount) && (ii < fftFrameSize); ii++) {
				int ridx = ii*this.getIndexIncrement();
				inRecord = buffer.get(ridx);
				real[ii] = this.extractValue(inRecord[1]);
			}

			FFTWindowingHelper.applyWindow(windowingFuction, real);
			try {
				// The output loop reads both real and imaginary, so the transform result is taken
				// from these arrays.
				FFT.forwardTransform(real, imaginary);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		else
		{
			samplesshown = fftFrameSize;
			if(this.getInterleavedData()==true)
			{
				int recordCount = buffer.size() / 2;
				ConsolePrinter.print("recordCount="+recordCount+" fftFrameSize="+fftFrameSize);

				for (int ii = 0; (ii < recordCount) && (ii < fftFrameSize); ii++) {
					inRecord = buffer.get(ii*2);
					real[ii] = this.extractValue(inRecord[1]);
					inRecord = buffer.get(ii*2+1);
					imaginary[ii] = this.extractValue(inRecord[1]);
				}
			}
			else
			{
				int recordCount = buffer.size() / (2* this.getIndexIncrement());
				ConsolePrinter.print("recordCount="+recordCount);
				for (int ii = 0; (ii < recordCount) && (ii < fftFrameSize); ii++) {
					int ridx = ii*this.getIndexIncrement();
					inRecord = buffer.get(ridx);
					real[ii] = this.extractValue(inRecord[1]);
					ridx = buffer.size()/2 + ii*this.getIndexIncrement();
					inRecord = buffer.get(ridx);
					imaginary[ii] = this.extractValue(inRecord[1]);
				}
			}

			FFTWindowingHelper.applyWindow(windowingFuction, real);
			FFTWindowingHelper.applyWindow(windowingFuction, imaginary);

			try {
				FFT.forwardTransform(real, imaginary);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		IDataField [] newOutRecord = null;
		// Real part in data[1], imaginary part in data[2]
		double xAxisStep = 1.0 / fftFrameSize;
		// Field 1 carries the real part and field 2 the imaginary part of each bin.
		for(int i = 0; i < samplesshown; ++i )
		{
			try
			{
				newOutRecord = inFmt.createRecord();
				newOutRecord[0] = new FloatingPoint();
				newOutRecord[1] = new FloatingPoint();
				newOutRecord[2] = new FloatingPoint();

				((FloatingPoint)newOutRecord[0]).assign(xAxisStep*i);
				((FloatingPoint)newOutRecord[1]).assign(real[i]);
				((FloatingPoint)newOutRecord[2]).assign(imaginary[i]);
				output.sendInput(newOutRecord);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Builds the magnitude spectrum through a forward transform and a polar transform. Magnitude
	 * is kept in real and phase in imaginary, and only magnitude is sent.
	 */
	public void processFftWaterfall()
	{
		double real[], imaginary[];
		real = new double[fftFrameSize];
		imaginary = new double[fftFrameSize];

		if(signal_type.compareTo(FFT_SIGNAL_REAL)==0)
		{
			int recordCount = buffer.size() / this.getIndexIncrement();
			ConsolePrinter.print("recordCount="+recordCount+" fftFrameSize="+fftFrameSize);
			for (int ii = 0; (ii < recordCount) && (ii < fftFrameSize); ii++) {
				int ridx = ii*this.getIndexIncrement();
				inRecord = buffer.get(ridx);
				real[ii] = this.extractValue(inRecord[1]);
			}

			FFTWindowingHelper.applyWindow(windowingFuction, real);

			try
			{
				FFT.forwardTransform(real, imaginary);
				double[] mag = new double[real.length];
				double[] ph = new double[imaginary.length];

				FFT.complexToPolarTransform(real, imaginary, real.length, mag, ph, false);
				// The copies replace the working arrays so the output loop below reads magnitude
				// from real.
				real = mag.clone();
				imaginary = ph.clone();
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
		else
		{
			if(this.getInterleavedData()==true)
			{
				int recordCount = buffer.size() / 2;
				ConsolePrinter.print("recordCount="+recordCount+" fftFrameSize="+fftFrameSize);

				for (int ii = 0; (ii < recordCount) && (ii < fftFrameSize); ii++) {
					inRecord = buffer.get(ii*2);
					real[ii] = this.extractValue(inRecord[1]);
					inRecord = buffer.get(ii*2+1);
					imaginary[ii] = this.extractValue(inRecord[1]);
				}
			}
			else
			{
				int recordCount = buffer.size() / (2* this.getIndexIncrement());
				ConsolePrinter.print("recordCount="+recordCount);

				for (int ii = 0; (ii < recordCount) && (ii < fftFrameSize); ii++) {
					int ridx = ii*this.getIndexIncrement();
					inRecord = buffer.get(ridx);
					real[ii] = this.extractValue(inRecord[1]);
					ridx = buffer.size()/2 + ii*this.getIndexIncrement();
					inRecord = buffer.get(ridx);
					imaginary[ii] = this.extractValue(inRecord[1]);
				}
			}

			FFTWindowingHelper.applyWindow(windowingFuction, real);
			FFTWindowingHelper.applyWindow(windowingFuction, imaginary);

			try
			{
				FFT.forwardTransform(real, imaginary);
				double[] mag = new double[real.length];
				double[] ph = new double[imaginary.length];

				FFT.complexToPolarTransform(real, imaginary, real.length, mag, ph, false);
				real = mag.clone();
				imaginary = ph.clone();
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}

		IDataField[] newOutRecord = null;
		try
		{
			// Uses the output's format rather than inFmt, and creates a single record that is
			// refilled and resent for every bin.
			newOutRecord = this.output.getFormat().createRecord();
		} catch (IllegalAccessException e1)
		{
			e1.printStackTrace();
		} catch (InstantiationException e1)
		{
			e1.printStackTrace();
		}
		newOutRecord[0] = new FloatingPoint();
		newOutRecord[1] = new FloatingPoint();

		// Magnitude in data[1]
		double xAxisStep = 1.0 / fftFrameSize;
		// Bin count keys on the exact complex name: a full frame for complex, half for any other
		// signal type.
		for(int i = 0; i < (signal_type.equals(FFT_SIGNAL_COMPLEX)?fftFrameSize:fftFrameSize/2) ; ++i )
		{
			try
			{
				((FloatingPoint)newOutRecord[0]).assign(xAxisStep*(i%fftFrameSize));
				((FloatingPoint) newOutRecord[1]).assign(real[i]);
				output.sendInput(newOutRecord);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void configure(IChannelDescriptor fmt) throws DataModel.ConfigurationException
	{
		ConsolePrinter.print("FFTCCSGraphDecoder.configure");
		// The incoming descriptor is kept only until reconfigure copies its first two field names.
		this.inFmt = fmt;

		reconfigure();
	}

	@Override
	public void reset()
	{
		// Drops buffered records and keeps every setting.
		buffer.clear();
	}

	private void reconfigure()
	{
		// Clearing first discards samples gathered under the previous format.
		reset();
		createOutRecord();
		if(inRecord == null)
			return;
	}

	private void createOutRecord()
	{
		// Cleared so that a missing descriptor or an unknown graph type leaves no record from the
		// earlier format.
		inRecord = null;
		if(inFmt == null)
			return;

		// Complex reuses the three-field layout and waterfall the two-field layout.
		if(this.getGraphType().equalsIgnoreCase(graph_name[IGraphEnums.GraphType.FFT_MAGNITUDE.ordinal()]))
			changeDataFormatForFftMagnitude();
		else if(this.getGraphType().equalsIgnoreCase(graph_name[IGraphEnums.GraphType.FFT_MAGNITUDE_PHASE.ordinal()]))
			changeDataFormatForFftMagnitudePhase();
		else if(this.getGraphType().equalsIgnoreCase(graph_name[IGraphEnums.GraphType.FFT_COMPLEX.ordinal()]))
			changeDataFormatForFftComplex();
		else if(this.getGraphType().equalsIgnoreCase(graph_name[IGraphEnums.GraphType.FFT_WATERFALL.ordinal()]))
			changeDataFormatForFftWaterfall();
	}

	public void changeDataFormatForFftMagnitude()
	{
		// Requires the incoming descriptor to have at least two fields. Their names are kept, but
		// both fields become FloatingPoint.
		IChannelDescriptor olfInFmt = this.inFmt;
		this.inFmt = new ChannelDescriptor("CCSGraph");

		try
		{
			this.inFmt.addField(olfInFmt.fieldName(0), FloatingPoint.class);
			this.inFmt.addField(olfInFmt.fieldName(1), FloatingPoint.class);
			this.inRecord = this.inFmt.createRecord();
			// The output format is set before the downstream input is configured, so both agree
			// with the records sent later. Any failure is printed, and the method still goes on to
			// configureConnection.
			this.output.setFormat(inFmt);
			try
			{
				getOutput(0).getInput().configure(inFmt);
			} catch (DataModel.ConfigurationException e)
			{
				e.printStackTrace();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		try{
			output.configureConnection();
		}catch(DataModel.ConfigurationException e){
			e.printStackTrace();
		}
	}

	public void changeDataFormatForFftMagnitudePhase()
	{
		IChannelDescriptor olfInFmt = this.inFmt;
		this.inFmt = new ChannelDescriptor("CCSGraph");

		try {
			this.inFmt.addField(olfInFmt.fieldName(0), FloatingPoint.class);
			this.inFmt.addField(olfInFmt.fieldName(1), FloatingPoint.class);
			// The third field, named data2, carries phase or the imaginary part.
			this.inFmt.addField("data2", FloatingPoint.class);
			this.inRecord = this.inFmt.createRecord();
			this.output.setFormat(inFmt);
			try {
				getOutput(0).getInput().configure(inFmt);
			} catch (DataModel.ConfigurationException e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			output.configureConnection();
		} catch (DataModel.ConfigurationException e)
		{
			e.printStackTrace();
		}
	}

	public void changeDataFormatForFftComplex()
	{
		changeDataFormatForFftMagnitudePhase();
	}

	public void changeDataFormatForFftWaterfall()
	{
		changeDataFormatForFftMagnitude();
	}

	/**
	 * Extracts the value from the data field based upon the DSP data
	 * type to be a double value.
	 * @param data the data field holding the value.
	 * @return the extracted value
	 */
	public double extractValue(IDataField data) {
		double iqValue;
		// Both branches divide by 2^Q, so floating-point data is scaled as well. Example: Q 15
		// divides by 32768, turning 16384 into 0.5.
		if( this.getDspDataType().equals(dspdata_name[IGraphEnums.DspDataType.IEEEFP32.ordinal()]) ||
			this.getDspDataType().equals(dspdata_name[IGraphEnums.DspDataType.IEEEFP64.ordinal()] ) )
		{
			// The field must be a FloatingPoint for the two IEEE types and a ULong for any other
			// type; a mismatch throws ClassCastException.
			FloatingPoint fpField = (FloatingPoint) data;
			iqValue = fpField.doubleValue()/Math.pow(2, this.getQValue());
		} else {
			ULong fpField = (ULong) data;
			iqValue = fpField.doubleValue()/ Math.pow(2, this.getQValue());
		}
		return iqValue;
	}

}
