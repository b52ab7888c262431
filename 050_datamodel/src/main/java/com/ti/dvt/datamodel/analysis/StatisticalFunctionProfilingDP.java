/*
 * Counts how often each function name appears in trace records whose status shows PC collection
 * on. On each discontinuity it sends one record per counted function, holding its file, its count
 * and its whole-number share of all counted records, and then forwards the discontinuity.
 * configure must run first: it finds the Function, Filename and Trace Status input fields and
 * builds the four-field output format. If that setup throws, badInputData turns both processInput
 * and processDiscontinuity into no-ops. Counts carry over across discontinuities and are cleared
 * only by reset.
 */
package com.ti.dvt.datamodel.analysis;

import com.ti.dvt.datamodel.core.ChannelDescriptor;
import com.ti.dvt.datamodel.core.DataModel;
import com.ti.dvt.datamodel.core.DataProcessor;
import com.ti.dvt.datamodel.core.IChannelDescriptor;
import com.ti.dvt.datamodel.core.IDataField;
import com.ti.dvt.datamodel.core.IDataProcessor;
import com.ti.dvt.datamodel.core.Label;
import com.ti.dvt.datamodel.core.LongInt;
import com.ti.dvt.datamodel.core.RecordBlock;
import com.ti.dvt.datamodel.metadata.IMetadata;
import com.ti.dvt.datamodel.ui.Logger;

import java.util.HashMap;

public class StatisticalFunctionProfilingDP extends DataProcessor implements
		IDataProcessor.IInput {

	/**
	 * Per-function tally; filename holds the value from the most recent record for that function.
	 */
	static class FunctionInfo {
		String filename = null;
		long timesEncountered = 0;
	}

	// Input/output data
	private IChannelDescriptor inputFormat = null;
	private IChannelDescriptor outputFormat = null;
	protected IDataField[] outputRecord;

	// Input data fields
	private int functionFieldIndex;
	private int filenameFieldIndex;
	private int traceStatusFieldIndex;

	// Stored function counts
	private HashMap<String, FunctionInfo> functionCountMap = new HashMap<String, FunctionInfo>();
	/**
	 * Sum of all timesEncountered values, used as the denominator of the Percentage field.
	 */
	private long totalFunctionCount = 0;

	// Boolean indicating whether or not the input data is valid.
	private boolean badInputData = false;

	public StatisticalFunctionProfilingDP() {
		super.setNumOutputs(1);
	}

	@Override
	public int getNumInputs() {
		return 1;
	}

	@Override
	public IInput getInput(int nInput) {
		return (nInput == 0) ? this : null;
	}

	@Override
	public void reset() {
		functionCountMap.clear();
		totalFunctionCount = 0;
	}

	@Override
	public void processInput(IDataField[] inputRecord) {
		// If bad data then return.
		if (badInputData) {
			return;
		}

		// The status is matched as a substring, so any status text that contains the phrase
		// passes.
		String traceStatus = inputRecord[traceStatusFieldIndex].toString();

		// Discard trace records until PC Collection is turned on.
		if (!traceStatus.contains("PC collection on")) {
			return;
		}

		try {
			// Extract the current state record fields.
			String currentFunction = inputRecord[functionFieldIndex].toString();
			String currentFilename = inputRecord[filenameFieldIndex].toString();

			// Records with an empty function name are neither counted nor added to the total.
			if ((currentFunction == null) || (currentFunction.length() == 0)) {
				return;
			}

			FunctionInfo currentFunctionInfo = functionCountMap.get(currentFunction);
			
			if(currentFunctionInfo == null) {
				currentFunctionInfo = new FunctionInfo();
				functionCountMap.put(currentFunction, currentFunctionInfo);
			}
			
			currentFunctionInfo.filename = currentFilename;
			currentFunctionInfo.timesEncountered++;
			totalFunctionCount++;

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void configureRecordStorageBlock(RecordBlock recordStorageBlock) {
	}

	@Override
	public void processDiscontinuity(String msg) {
		float percentageDouble;
		int percentage;

		// If there was erroneous input data then do nothing.
		if (badInputData) {
			return;
		}

		try {
			// HashMap order is unspecified, so records come out in no fixed function order. The
			// map has entries only when totalFunctionCount is above zero, so the division below
			// never has a zero divisor.
			for (String function : functionCountMap.keySet()) {
				FunctionInfo functionInfo = functionCountMap.get(function);
				
				// Write output records
				outputRecord = outputFormat.createRecord();
				((Label) outputRecord[0]).setText(function);
				((Label) outputRecord[1]).setText(functionInfo.filename);
				((LongInt) outputRecord[2]).setLong(functionInfo.timesEncountered);
				
				// Computed in float and truncated by the int cast. For example, 1 of 3 records
				// gives 33.33, reported as 33, so the percentages can add up to less than 100.
				percentageDouble = functionInfo.timesEncountered;
				percentageDouble /= (float) totalFunctionCount;
				percentageDouble *= 100;
	
				percentage = (int) percentageDouble;
				((LongInt) outputRecord[3]).setLong(percentage);

				((Output) getOutput(0)).getInput().processInput(outputRecord);
			}
		} catch (Exception e) {
			e.printStackTrace();

			Logger.error(e.getMessage());
		}

		((Output) getOutput(0)).sendDiscontinuity(msg);
	}

	@Override
	public void processMetadata(IMetadata metadata) {
		sendMetadata(metadata);
	}

	@Override
	public void configure(IChannelDescriptor fmt)
			throws DataModel.ConfigurationException {
		// Cleared first so that a successful configure re-enables processing after an earlier
		// failure.
		badInputData = false;

		// Look up the input field indices
		try {
			inputFormat = fmt;

			functionFieldIndex = inputFormat.findField("Function");
			filenameFieldIndex = inputFormat.findField("Filename");
			traceStatusFieldIndex = inputFormat.findField("Trace Status");

			// Create output descriptor
			outputFormat = new ChannelDescriptor(
					"StatisticalFunctionProfiling");

			// Setup output descriptors
			outputFormat.addField("Function", inputFormat.fieldType(functionFieldIndex));
			outputFormat.addField("Filename", inputFormat.fieldType(filenameFieldIndex));
			// The two computed columns are LongInt; the first two columns copy their input field
			// types.
			outputFormat.addField("Times Encountered", LongInt.class);
			outputFormat.addField("Percentage", LongInt.class);

			// Assign output formats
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
