/*
 * Selects input records whose Class text equals the minimum-average-latency counter name and
 * forwards each one as an output record of Domain text, time and value. configure finds the Class,
 * Data, Domain and Time input fields and builds the output format. Any exception during that step
 * sets badInputData, so processInput then drops every record until the next successful configure.
 * processInput copies the matching record's values into instance fields, and fillRecordAndSendIt
 * writes them out, sends the record and allocates a fresh one.
 */
package com.ti.dvt.datamodel.analysis;

import com.ti.dvt.datamodel.core.ChannelDescriptor;
import com.ti.dvt.datamodel.core.DataModel;
import com.ti.dvt.datamodel.core.DataProcessor;
import com.ti.dvt.datamodel.core.FloatingPoint;
import com.ti.dvt.datamodel.core.IChannelDescriptor;
import com.ti.dvt.datamodel.core.IDataField;
import com.ti.dvt.datamodel.core.IDataProcessor;
import com.ti.dvt.datamodel.core.Label;
import com.ti.dvt.datamodel.core.LongInt;
import com.ti.dvt.datamodel.core.RecordBlock;
import com.ti.dvt.datamodel.core.ULong;
import com.ti.dvt.datamodel.metadata.IMetadata;
import com.ti.dvt.datamodel.ui.Logger;

public class MinimumAverageLatencyDP extends DataProcessor implements IDataProcessor.IInput{
	
	/**
	 * Exact Class text that selects a record; any other Class, including one that differs only in
	 * case, is ignored.
	 */
	private static final String MinimumAveragelatencyName = "Min. Average Latency (cycles / transaction) = Accumulated wait time / Num Access Granted";
	private static final double DoubleValueNotSet = Double.MIN_VALUE;
	
	private IChannelDescriptor inputFormat = null;
	private IChannelDescriptor outputFormat = null;
	protected IDataField[] outputRecord;
	private int dataFieldIndex, classFieldIndex, domainFieldIndex, timeFieldIndex;
	/**
	 * These fields carry the last matching record's values from processInput to
	 * fillRecordAndSendIt.
	 */
	private String domainFieldName = null;
	private long time;
	private float minAveragelatency;
	
	private boolean badInputData = false;
	
	public MinimumAverageLatencyDP() {
		super.setNumOutputs(1);
	}
	
	@Override
	public int getNumInputs() {
		return 1;
	}

	@Override
	public IDataProcessor.IInput getInput(int nInput) {
		return nInput == 0 ? this : null;
	}

	@Override
	public void reset() {
		try {
			resetDPData();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
		}
	}

	@Override
	public void processInput(IDataField[] record) {
		
		if(badInputData){
			return;
		}
		
		try {			
			String classFieldContent = record[classFieldIndex].toString();
			
			if(classFieldContent.equals(MinimumAveragelatencyName)){
				domainFieldName = record[domainFieldIndex].toString();
				// The ULong count is narrowed to float, so values above 2^24 lose low-order
				// digits; for example, 16777217 becomes 16777216.
				minAveragelatency = (float)((ULong) record[dataFieldIndex]).longValue();
				time = ((LongInt) record[timeFieldIndex]).longValue();
				fillRecordAndSendIt();
			}

		} catch (Exception e) {
			e.printStackTrace();
			Logger.error(e.getMessage());
		}
		
	}

	private void fillRecordAndSendIt() throws IllegalAccessException, InstantiationException {
		// The record normally already exists from reset or a previous send; it is created here
		// only when neither has happened yet.
		if (outputRecord == null && outputFormat!= null){
			outputRecord = outputFormat.createRecord();}
		((Label) outputRecord[0]).setText(domainFieldName);
		((ULong) outputRecord[1]).setLong(time);
		((FloatingPoint) outputRecord[2]).assign( minAveragelatency );
		((Output) getOutput(0)).getInput().processInput(outputRecord);
		// Gives the next record a new array, so the one just sent downstream is not reused.
		resetDPData();
	}
	
	private void resetDPData() throws IllegalAccessException, InstantiationException {
		if(outputFormat != null){
		outputRecord = outputFormat.createRecord();
		}
	}

	@Override
	public void configureRecordStorageBlock(RecordBlock recordStorageBlock) {
	}

	@Override
	public void processDiscontinuity(String msg) {
		((Output) getOutput(0)).sendDiscontinuity(msg);
	}
	
	@Override
	public void processMetadata(IMetadata metadata) {
		sendMetadata(metadata);
	}
	
	@Override
	public void configure(IChannelDescriptor fmt) throws DataModel.ConfigurationException {
		this.inputFormat = fmt;
		
		// Cleared first so that a successful reconfigure re-enables processing after an earlier
		// failure.
		badInputData = false;
		
		try {
			
			// Because the catch takes every Exception, both a missing field and a null format
			// leave badInputData set.
			this.classFieldIndex = inputFormat.findField("Class");
			this.dataFieldIndex = inputFormat.findField("Data");
			this.domainFieldIndex = inputFormat.findField("Domain");
			this.timeFieldIndex = inputFormat.findField("Time");
			
			outputFormat = new ChannelDescriptor("MinimumAverageLatency");
			outputFormat.addField("Memory Name", Label.class);
			// The output Time field copies the metadata of the input Time field.
			outputFormat.addField("Time", ULong.class, null,inputFormat.getMetadata(timeFieldIndex));
			outputFormat.addField("Minimum Average Latency", FloatingPoint.class);
			((Output) getOutput(0)).setFormat(outputFormat);
			
		} catch (Exception e) {
			e.printStackTrace();
			badInputData = true;
		}
		
		
	}

	@Override
	public IDataProcessor getDataProcessor() {
		return this;
	}
}
