/*
 * Filters incoming counter records by their Class text and forwards only throughput counters, each
 * as one output record of counter label, time and value. configure looks up the Class, Data,
 * Domain and Time input fields and builds a three-field output format. If any of those lookups
 * fails, badInputData makes processInput drop every record until the next successful configure.
 * processInput builds the output label from the Domain text plus a suffix chosen by the counter
 * name. fillRecordAndSendIt fills the output record, sends it to output 0 and then allocates a
 * fresh record.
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
import com.ti.dvt.datamodel.ui.PropertyInfo;

public class MemoryThrougtputDP extends DataProcessor implements IDataProcessor.IInput  {

	/**
	 * Suffixes appended to the Domain text to form the output Counter label; processInput chooses
	 * between them.
	 */
	private static final String ALL_BUS_MASTERS = ":All Bus Masters";
	private static final String SELECTED_MASTERS_CPU = ":Selected Masters [CPU]";
	/**
	 * Class texts that select a record: 0A, 0B and 1 must match exactly, while 0C and 0D only need
	 * to start the Class text, so any Class beginning with "Throughput" passes.
	 */
	private static final String ThroughputCounter0A = "Selected bus throughput(MBytes/s) = ThroughPutCounter0 / Sliding Time Window";
	private static final String ThroughputCounter0B = "Bus Throughput(MBytes/s) = ThroughPutCounter0 / Sliding Time Window";
	private static final String ThroughputCounter0C = "ThroughPut per Sampling Period(bytes/Sample Window(";
	private static final String ThroughputCounter0D = "Throughput";    
	private static final String ThroughputCounter1 = "Bus Throughput(MBytes/s) = ThroughPutCounter1 / Sliding Time Window";
   
	private IChannelDescriptor inputFormat = null;
	private IChannelDescriptor outputFormat = null;
	protected IDataField[] outputRecord;
	/**
	 * Positions of the input fields, set by configure; they are meaningful only while badInputData
	 * is false.
	 */
	private int dataFieldIndex, classFieldIndex, domainFieldIndex, timeFieldIndex;
	private boolean counter0Enabled = true;

	public boolean isCounter0Enabled() {
		return counter0Enabled;
	}

	public void setCounter0Enabled(boolean counter0Enabled) {
		this.counter0Enabled = counter0Enabled;
	}

	public boolean isCounter1Enabled() {
		return counter1Enabled;
	}

	public void setCounter1Enabled(boolean counter1Enabled) {
		this.counter1Enabled = counter1Enabled;
	}

	private boolean counter1Enabled = true;
	/**
	 * Set by configure when a required input field is missing; while it is true, processInput
	 * ignores every record.
	 */
	private boolean badInputData = false;
 
	public MemoryThrougtputDP() {
		super.setNumOutputs(1);
	}
	
	@Override
	public int getNumInputs() {
		return 1;
	}

	@Override
	public IDataProcessor.IInput getInput(int nInput) {
		// Only input 0 exists, and it is this object.
		return nInput == 0 ? this : null;
	}

	@Override
	public void reset() {
		try {
			// Discards any partly filled output record by creating a new one; exceptions from
			// record creation are only printed.
			resetDPData();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		}
		
	}

	@Override
	public void processInput(IDataField[] record) {
		
		if(badInputData){
			return;
		}
		
		try {			
			String counterName = record[classFieldIndex].toString();
			// Records with any other Class value produce no output. The null checks guard
			// startsWith, since equals on the constants already returns false for null.
			if( ThroughputCounter0A.equals(counterName) || ThroughputCounter0B.equals(counterName) || 
					(counterName != null &&  counterName.startsWith(ThroughputCounter0C)) || 
					(counterName != null &&  counterName.startsWith(ThroughputCounter0D)) || ThroughputCounter1.equals(counterName)){
				String memoryName = record[domainFieldIndex].toString();   

				// Example: Domain "MEM" with Class equal to 0B becomes "MEM:Selected Masters
				// [CPU]", while Class equal to ThroughputCounter1 or starting with 0C or 0D
				// becomes "MEM:All Bus Masters".
				if(ThroughputCounter0B.equals(counterName) || ThroughputCounter0A.equals(counterName))
				{
					counterName = memoryName + SELECTED_MASTERS_CPU;
				}
				else
				{
					counterName = memoryName + ALL_BUS_MASTERS;
				}
				
				// Data must be a ULong and Time a LongInt; any other type throws
				// ClassCastException, which the catch below logs, and the record is skipped.
				long data = ((ULong) record[dataFieldIndex]).longValue();
				long time = ((LongInt) record[timeFieldIndex]).longValue();
				fillRecordAndSendIt(counterName, time, data);
			}

		} catch (Exception e) {
			e.printStackTrace();
			Logger.error(e.getMessage());
		}
	}

	/**
	 * Writes the fields in the order configure declared them: Counter label, Time, then the raw
	 * counter value converted to floating point, with no scaling applied here.
	 */
	private void fillRecordAndSendIt(String counterName, long time, long data)
			throws IllegalAccessException, InstantiationException {
		if (outputRecord == null){
			outputRecord = outputFormat.createRecord();}
		((Label) outputRecord[0]).setText(counterName);
		((ULong) outputRecord[1]).setLong(time);
		((FloatingPoint) outputRecord[2]).assign(data);
		((Output) getOutput(0)).getInput().processInput(outputRecord);
		// Replaces the record just sent with a new array, so the next call does not overwrite the
		// array handed downstream.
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
		badInputData= false;
		try {
			// A missing field throws NoSuchFieldException, which skips building the output format
			// and sets badInputData.
			this.classFieldIndex = inputFormat.findField("Class");
			this.dataFieldIndex = inputFormat.findField("Data");
			this.domainFieldIndex = inputFormat.findField("Domain");
			this.timeFieldIndex = inputFormat.findField("Time");
			
			outputFormat = new ChannelDescriptor("MemoryThrougtput"); //$NON-NLS-1$
			outputFormat.addField("Counter", Label.class); //$NON-NLS-1$
			// The output Time field copies the metadata of the input Time field.
			outputFormat.addField("Time", ULong.class, null,inputFormat.getMetadata(timeFieldIndex)); //$NON-NLS-1$
			outputFormat.addField("memoryThroughput (MB/s)", FloatingPoint.class); //$NON-NLS-1$
			((Output) getOutput(0)).setFormat(outputFormat);
			
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
			badInputData = true;
		}
		
	}

	@Override
	public IDataProcessor getDataProcessor() {
		return this;
	}

	/**
	 * Property exposed in the Info category through getTimeAxisLabelInfo.
	 */
	private String timeAxisLabel = "CP_Tracer Ticks";
	
	public String getTimeAxisLabel() {
		return timeAxisLabel;
	}

	public void setTimeAxisLabel(String timeAxisLabel) {
		this.timeAxisLabel = timeAxisLabel;
	}

	public Object getTimeAxisLabelInfo() {
		return getPropertyInfo();
	}
		
	private Object getPropertyInfo() {
		PropertyInfo descriptor = new PropertyInfo();
		descriptor.setCategory( "Info" ); //$NON-NLS-1$
		return descriptor;
	}


}
