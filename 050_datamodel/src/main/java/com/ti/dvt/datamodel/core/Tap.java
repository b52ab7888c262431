package com.ti.dvt.datamodel.core;

import com.ti.dvt.datamodel.expressionParser.ExpressionParser;
import com.ti.dvt.datamodel.expressionParser.ParseException;
import com.ti.dvt.datamodel.metadata.IMetadata;
import com.ti.dvt.datamodel.ui.PropertyInfo;

import java.util.ArrayList;

/**
 * Tap correlates the data of its inputs into a common record, evaluates its
 * triggers, filters the records and passes them on to its outputs and,
 * optionally, to a stream file.
 */
public class Tap extends DataProcessor
						implements IFlowControl, ITrigger.ITriggerProvider, IStreaming {
	/**
	 *  @hide
	 *  @exclude
	 */
	public class StreamFromFileInput implements IInput {

		public void processInput(IDataField[] data) {
			// File records already match the Tap format, so they skip correlation and go straight
			// to the triggers and the filter.
			if (tapFlow) {
				processTriggers(data);
				processCorrelatedInput(data);
			}
		}

		public void processDiscontinuity(String msg) {
			int i = outputs.size();
			while (i-- > 0) {
				if (outputs.get(i) != null) outputs.get(i).sendDiscontinuity(msg);
			}
		}

		public void processMetadata(IMetadata metadata) {
			sendMetadata(metadata);
		}

		public void configure(IChannelDescriptor newFmt) throws DataModel.ConfigurationException {
			// A stream file is accepted only if it has the same field count and names in the same
			// order, and types equal or assignable in either direction; anything else is rejected
			// with the same message.
			if (newFmt.fieldCount() == fmt.fieldCount()) { // make sure the file is ok or reject it
				for (int i=0; i<fmt.fieldCount(); i++) {
					if ((fmt.fieldName(i).compareTo(newFmt.fieldName(i)) != 0) ||
						((fmt.fieldType(i) != newFmt.fieldType(i)) &&
						 (!fmt.fieldType(i).isAssignableFrom(newFmt.fieldType(i))) &&
						 (!newFmt.fieldType(i).isAssignableFrom(fmt.fieldType(i))))) {
						DataModel.ConfigurationException c = new DataModel.ConfigurationException("The streaming input file has a different data type and cannot be used.");
						c.setDataProcessor(Tap.this);
						throw c;
					}
				}
			}
			else {
				DataModel.ConfigurationException c = new DataModel.ConfigurationException("The streaming input file has a different data type and cannot be used.");
				c.setDataProcessor(Tap.this);
				throw c;
			}
		}

		public IDataProcessor getDataProcessor() {
			return Tap.this;
		}

		public void processInputBlock(RecordBlock recordBlock) {
			throw new UnsupportedOperationException();
		}

		public void configureRecordStorageBlock(RecordBlock recordStorageBlock) {
			// NO OP
		}
	}	
	
	/**
	 * Class which controls input to this dataProcessor. 
	 * Multiple inputs may be added in a dataProcessor with this interface.
	 */
	private class Input implements IInput {
		public void processInput(IDataField[] data) {
			if (tapFlow) {
				correlateInput(data);
				// Triggers run on every correlated record before the filter, so records that fail
				// the filter can still fire a trigger.
				processTriggers(outputData);
				processCorrelatedInput(outputData);
			}
		}

		/**
		 * Takes care of correlating input from multiple inputs 
		 * into the combined outputData array.
		 * @param data New input data to update the internal state.
		 */
		private void correlateInput(IDataField[] data) {
			// With one input whose fields land at the same indices, the incoming array is used as
			// the record itself, so no copy is made and later stages see the caller's array.
			if (m_bExactCopy && inputs.size() == 1) {
				outputData = data;
			}
			else {
				// The record width is the combined format's field count, which covers the fields
				// of every input, not only this one.
				int iField = fmt.fieldCount();
				// Create default data item if none exists
				if (defaultData == null) {
					// defaultData is reset to null whenever the output format changes, so a new
					// default record and output array are built at the next record after a format
					// change.
					try {
						defaultData = fmt.createRecord();
					} catch (Exception e) {
						// If the format cannot create a record, defaultData stays null and the
						// copy of defaults below will throw on the first record.
						defaultData = null;
					}
					outputData = new IDataField[iField];
				}
				// Set up defaults.
				while (iField-- > 0) {
					// Fields not supplied by this input keep the default values, so each record
					// shows only this input's latest values against defaults for the others.
					outputData[iField] = defaultData[iField];
				}
				int i = fieldCount;
				while (i-- > 0) {
					// map[i] is the index in the combined format for this input's field i; the map
					// is built in configure and updated by reMapInputs.
					outputData[map[i]] = data[i];
				}
			}
		}

		public void processDiscontinuity(String msg) {
			int i = outputs.size();
			while (i-- > 0) {
				if (outputs.get(i) != null) outputs.get(i).sendDiscontinuity(msg);
			}
		}

		public void processMetadata(IMetadata metadata) {
			sendMetadata(metadata);
		}
		
		public void configure(IChannelDescriptor inputType)  {
			fieldCount = inputType.fieldCount();
			map = new int[fieldCount];
			// Start by assuming an exact copy; it is cleared as soon as any field lands at a
			// different index in the combined format.
			m_bExactCopy = true;
			for (int i = 0; i < fieldCount; i++) {
				map[i] = addField(	inputType.fieldName(i),
									inputType.fieldType(i),
									inputType.getDisplayFormat(i),
									inputType.getMetadata(i));
				if (m_bExactCopy && map[i] != i)
					m_bExactCopy = false;
			}
			// Passing true forces the outputs to get the rebuilt format even if no index moved,
			// since fields may have been appended.
			pruneOutputFields(true);
		}

		private int addField(String	fieldName, Class<IDataField> fieldType, IChannelDescriptor.DisplayFormat displayFormat, ArrayList<IMetadata> metadata) {
			int j = 0;
			// The first input to be configured creates the combined format and pushes it to the
			// outputs.
			if (fmt == null) {
				fmt = new ChannelDescriptor(Tap.this.getName(), fmt);
				changeOutputFormat();
			}

			for (; j < fmt.fieldCount(); j++) {
				// Fields are shared between inputs only if the name matches, the types are related
				// by assignment, and the display format and metadata list are the very same
				// objects; otherwise a new field is appended.
				if (	(	(fmt.fieldType(j) == fieldType) ||
							(fmt.fieldType(j).isAssignableFrom(fieldType)) ||
							(fieldType.isAssignableFrom(fmt.fieldType(j)))
						) &&
						(fmt.fieldName(j).equals(fieldName)) &&
						(fmt.getDisplayFormat(j) == displayFormat) &&
						(fmt.getMetadata(j) == metadata)
					){
					return j;
				}
			}

			// No matching field, append a new one at index j
			fmt.addField(fieldName, fieldType, displayFormat, metadata);
			// j equals the field count before the append, so it is the index of the new field.
			return j;
		}

		public boolean reMapInputs(IChannelDescriptor oldFmt) {
			boolean changed = false;
			int i, oldIndex, newIndex;

			m_bExactCopy = true;

			// Each input re-adds its fields from the old format into the freshly created format,
			// in input order, so fields used by no remaining input drop out and the rest may get
			// new indices.
			for (i = 0; i < fieldCount; i++) {
				oldIndex = map[i];
				newIndex = addField(oldFmt.fieldName(oldIndex),
									oldFmt.fieldType(oldIndex),
									oldFmt.getDisplayFormat(oldIndex),
									oldFmt.getMetadata(oldIndex));
				// m_bExactCopy is only re-checked for fields whose index moved; a field that kept
				// its index leaves the flag as it stands.
				if (oldIndex != newIndex) {
					map[i] = newIndex;
					changed = true;
					if (m_bExactCopy && newIndex != i)
						m_bExactCopy = false;
				}
			}
			return changed;
		}

		public IDataProcessor getDataProcessor() {
			return Tap.this;
		}

		public void processInputBlock(RecordBlock recordBlock) {
			throw new UnsupportedOperationException();
		}

		public void configureRecordStorageBlock(RecordBlock recordStorageBlock) {
			// NO OP
		}

		private int fieldCount;
		private int[] map;
		private boolean m_bExactCopy = false;
	}
	

	/**
	 * Constructor.
	 */
	public Tap()
	{
		triggers = new ArrayList<ITrigger>();
		inputs = new ArrayList<IInput>();
		defaultData = null;
		outputData = null;
		runCount = -1;
	}
	
	/**
	 * {@inheritDoc}
	 */
	public void setName(String newName) {
		String name = getName();
		// getName() is read again here; a null current name always takes the new one.
		if (name == null || newName.compareTo(getName()) != 0) {
			super.setName(newName);
		}
	}

	/**
	 * If set, this expression is evaluated on each captured field value.
	 * The value is only captured if the boolean expression evaluates
	 * to true.
	 */
	public String getFilter() {
		if (filter == null) {
			return null;
		}
		else {
			return filter.getExpression();
		}
	}

	/**
	 * Set the filterCondition property.
	 * @param filterCondition the new value of the filterCondition property.
	 * @exception ParseException if the filterCondition expression is invalid.
	 * @see #getFilter
	 */
	public void setFilter(String filterCondition) throws ParseException {
		String oldFilterCondition = null;

		// A null or empty condition removes the filter, and the change event then reports null as
		// the old value.
		if ((filterCondition == null) || (filterCondition.length() == 0)) {
			filter = null;
		}
		else {
			if (filter == null)
			{
				filter = new ExpressionParser();
			}
			oldFilterCondition = filter.getExpression();
			filter.setExpression(filterCondition);
		}
		// The new expression is only parsed when a model and format exist; otherwise parse errors
		// show up at configure.
		if (model != null) {
			if (fmt != null) {
				configureFilter();
			}
			model.firePropertyChangeEvent(this, "filter", oldFilterCondition, filterCondition);
		}
	}

	/** 
	 * DO NOT USE - used only for backwards compatibility with old files.
	 * @hide
	 */
	public void setFilter2 (String filterCondition) {
		try {
			setFilter(filterCondition);
		} catch (ParseException e) {}
		return;
	}

	/**
	 * @hide
	 */ 
	public Object getFilter2Info () {
	        return new PropertyInfo(7);
	}

	private void configureFilter() throws ParseException
	{
		if (filter != null) {
			try {
				IDataField result = filter.parseExpression(fmt, model);
				// A filter must yield a BooleanFlag because processCorrelatedInput casts the
				// result.
				if (!(result instanceof BooleanFlag)) {
					badExpr = filter.getExpression();
					throw(new ParseException("This expression does not evaluate to a boolean", 0, filter.getExpression().length()));
				}
			} catch (ParseException e) {
				badExpr = filter.getExpression();
				throw(e);
			}
		}
	}

	/**
	 * Adds a new input to this Tap.
	 * <p>
	 * If more than one input is present, all inputs will
	 * be correlated in a common input stream. The
	 * calculations in the dataProcessor will be done on this common
	 * input stream.
	 * @return the resulting input.
	 */
	public IInput addInput() {
		IInput input = new Input();

		Integer oldCount = new Integer(inputs.size());
		inputs.add(input);
		Integer newCount = new Integer(inputs.size());
		if (model != null) {
			model.firePropertyChangeEvent(this, "numInputs", oldCount, newCount);
		}
		return input;
	}

	/**
	 * Removes an input from this Tap.
	 *
	 * @param inputToRemove - The IInput to remove from this Tap.
	 */
	public void removeInput(IInput inputToRemove) {
		Integer oldCount;
		Integer newCount;

		oldCount = new Integer(inputs.size());
		inputs.remove(inputToRemove);
		newCount = new Integer(inputs.size());

		// prune the output field list.
		pruneOutputFields(false);

		if (model != null) {
			model.firePropertyChangeEvent(this, "numInputs", oldCount, newCount);
		}
	}

	private void pruneOutputFields (boolean formatChanged) {
		int i;
		IChannelDescriptor oldFmt = fmt;
		if (oldFmt == null) {
			return;
		}

		// A new empty format is filled by reMapInputs; if no index moved, the old format object is
		// restored so outputs keep the same descriptor.
		fmt = new ChannelDescriptor(oldFmt.name());
		for (i = 0; i < inputs.size(); i++) {
			formatChanged |= ((Input)inputs.get(i)).reMapInputs(oldFmt);
		}

		if (formatChanged) {
			changeOutputFormat();
		}
		else {
			fmt = oldFmt;
		}
	}

	private void changeOutputFormat() {
		int i = outputs.size();
		while (i-- > 0) {
			if (outputs.get(i) != null) outputs.get(i).setFormat(fmt);
		}
		defaultData = null;
	}

	/**
	 * Get the number of input channels a Tap has.
	 * <p>
	 * @return The number of inputs configured for the provider.
	 */
	public int getNumInputs() {
		return inputs.size();
	}

	/**
	 * Get a specific input.
	 * <p>
	 * Used to provide data to a Tap.
	 * <p>
	 * @param iInput The input you are interested in.
	 *               This will be a value from zero (0) to the
	 *               total number of inputs as indicated by getNumInputs
	 * @return The ith input.
	 */
	public IInput getInput(int iInput) {
		return inputs.get(iInput);
	}

	/**
	 * Set the number of inputs for a Tap.
	 * @param nInputs
	 *            The desired number of inputs.
	 */
	public void setNumInputs(int nInputs) {
		Integer oldCount = new Integer(inputs.size());

		int curNumInputs = getNumInputs();
		// Post-increment and pre-decrement balance out: after adding up to n, the second loop
		// starts one above the count and removes from the end. Example: 3 inputs and n=1 removes
		// indices 2 and 1.
		while (curNumInputs++ < nInputs) {
			addInput();
		}
		while (--curNumInputs > nInputs) {
			inputs.remove(curNumInputs - 1);
		}
		Integer newCount = new Integer(inputs.size());
		// Only a reduction can leave unused fields, so the format is pruned only when inputs were
		// removed.
		if (newCount.intValue() < oldCount.intValue()) {
			pruneOutputFields(false);
		}
		if (model != null) {
			model.firePropertyChangeEvent(this, "numInputs", oldCount, newCount);
		}
	}


    /**
     * {@inheritDoc}
     */
    public void setNumOutputs(int nOutputs) {
    	super.setNumOutputs(nOutputs);
    	int i = getNumOutputs();
    	while (i-- > 0) {
        	// Outputs created by the superclass have no format yet and are given the current
        	// combined format; existing formats are left alone.
        	if (((Output)getOutput(i)).getFormat() == null) {
        		((Output)getOutput(i)).setFormat(fmt);
        	}
        }
    }


    /**
     * Adds a new Output to this runnable.
     */
    public void addOutput() {
    	Output output = (Output)createOutput();
    	return;
    }

    /**
     * Removes the Output connected to the given input's dataProcessor.
     *
     * @param connectedTo - The input the Output to remove is connected to.
     */
    public void removeOutput(IInput connectedTo) {
    	int output = findOutput(connectedTo.getDataProcessor());
    	destroyOutput(output);
    }

    public void removeOutput(IOutput output) {
    	destroyOutput(output);
    }

	/**
	 * Does nothing.
	 */
	public void reset() {
	}

	/**
	 * Get the array of triggers for a Tap.
	 * @return the array of triggers for a Tap.
	 */
	public ArrayList<ITrigger> getTriggers()
	{
		return triggers;
	}

	/**
	 * Set the array of triggers for a Tap.
	 * @param newTriggers new array of triggers for a Tap.
	 */
	public void setTriggers(ArrayList newTriggers) throws ParseException {
		triggers = newTriggers;
		if (model != null) {
		 	model.firePropertyChangeEvent(this, "triggers", null, null);
			int i = triggers.size();
			while (i-- > 0) {
				((Trigger)triggers.get(i)).configure(model, fmt);
			}
		}
	}

	/**
	 * @hide
	 * @exclude
	 */
	public Object getTriggersInfo() {
        return new PropertyInfo(7);
	}

	public ITrigger addTrigger(String name, String booleanExpression) throws ParseException {
		Trigger newTrigger = new Trigger();
		newTrigger.setName(name);
		newTrigger.setCondition(booleanExpression);
		triggers.add(newTrigger);
		if (model != null) {
	     	model.firePropertyChangeEvent(this, "triggers", null, null);
			newTrigger.configure(model, fmt);
		}
		return newTrigger;
	}

	/**
	 * Remove the specified trigger.
	 * @param trigger - The trigger to remove.
	 */
	public void removeTrigger(ITrigger trigger) {
		triggers.remove(trigger);
		if (model != null) {
			model.firePropertyChangeEvent(this, "triggers", null, null);
		}
	}

	/**
	 * Find the trigger by the name specified.
	 * @param name - The name of the trigger to find.
	 * @return The trigger or null if not found.
	 */
	public ITrigger findTrigger(String name) {
		for (int i=0; i<triggers.size(); i++) {
			ITrigger trigger = triggers.get(i);
			// The name match ignores case and returns the first trigger that matches.
			if (name.compareToIgnoreCase(trigger.getName()) == 0) return trigger;
		}
		return null;
	}

	/**
	 * @hide
	 */
	public void armAllTriggers() {
		for (int i=0; i<triggers.size(); i++) {
			ITrigger trigger = triggers.get(i);
			trigger.enable();
		}
	}

	/**
	 * Enables / disables the flow of data through the dataProcessor for streaming purposes.
	 * @param flow If set to true, will cause the Scope to
	 *             allow data flow for scope streaming purposes.
	 */
	public void setFlow(boolean flow)
	{
		Boolean oldValue = new Boolean (this.flow);
		Boolean newValue = new Boolean (flow);

		this.flow = flow;
		if (model != null) {
			model.firePropertyChangeEvent(this, "flow", oldValue, newValue);
		}
	}

	/**
	 * Returns true if data flows through the dataProcessor.
	 * @return true if data flows through the dataProcessor.
	 */
	public boolean getFlow()
	{
		return flow;
	}

	/**
	 * @hide
	 */
	public Object getFlowInfo() {
	        return new PropertyInfo(7);
	}

	public void setTapFlow(boolean flow) {
		Boolean oldValue = new Boolean (tapFlow);
		Boolean newValue = new Boolean (flow);

		tapFlow = flow;
		if (model != null) {
			model.firePropertyChangeEvent(this, "tapFlow", oldValue, newValue);
		}
	}

	public boolean getTapFlow()
	{
		return tapFlow;
	}
	/**
	 * Lets n more records pass the filter and then stops the flow.
	 * If n is 0 the flow stops immediately. When reading from a stream
	 * file, the request is passed on to the file reader.
	 * @param n The number of records to pass before stopping.
	 */
	public void runAndStopAfter(int n) {
		if (streamToFileReader != null) {
			streamToFileReader.runAndStopAfter(n);
		}
		else {
			// runCount counts down on records that pass the filter. Example: n=3 passes three
			// records and then clears flow; n=0 stops at once.
			setFlow(n == 0 ? false : true);
			runCount = n;
		}
	}
	
	/**
		* Called from DataModel when this provider
	 * is configured into the dataProcessor and a channelDescriptor
	 * has been provided to the inputs.
	 * <p>
	 * Any call that actually acts on the data should happen in this method.
	 * <p>
	 * @param dm The DataModel which contains this dataProcessor.
	 * @exception DataModel.ConfigurationException This is thrown if the dataProcessor
	 * cannot be configured using the channelDescriptor provided.
	 */
	public void configure(DataModel dm) throws DataModel.ConfigurationException {
		super.configure(dm);
		// With no inputs configured there is nothing to parse the filter or triggers against, so
		// configuration stops here.
		if (fmt == null || fmt.fieldCount() == 0) {
			return;
		}
		try {

			// Parse the filter expression against the current format.
			configureFilter();

			// Configure the triggers against the current format.
			for (int i = 0; i < triggers.size(); i++) {
				Trigger trigger = (Trigger)triggers.get(i);
				trigger.configure(model, fmt);
			}
		} catch (ParseException e) {
			int start = e.getErrorOffsetStart();
			int end = e.getErrorOffsetEnd();
			// If the filter was the culprit, its expression is shown; otherwise badExpr holds the
			// last bad filter text.
			String expr = (filter != null)?filter.getExpression():badExpr;
			String s = "";
			// The failing range is underlined with U tags. Example: "a+>b" with offsets 2..3 gives
			// "a+<U>></U>b".
			if ((expr != null) && (end < expr.length())) {
				s = expr.substring(0, start) + "<U>" + expr.substring(start, end) + "</U>" + expr.substring(end);
			}

			DataModel.ConfigurationException c = new DataModel.ConfigurationException("Invalid Filter Expression\n" + e.getMessage() + "\n" + s + "\n");
			c.setDataProcessor(this);
			throw(c);
		}

		// If we have a backup file, call configure to check for compatability.
		if (streamToFileWriter != null) {
			// Checks that the existing backup file can accept the current format.
			streamToFileWriter.getInput(0).configure(fmt);
		}

		if (streamToFileReader != null) {
	    	streamFromFileInput.configure(streamToFileReader.getOutput(0).getFormat());
		 }	
	}

	/**
	 * Returns the name of the backup file.
	 * Returns null if no backup file.
	 */
	public String getStreamToFile() {
		return (streamToFileWriter == null) ? null : streamToFileWriter.getFileName();
	}

	/**
	 * Create a backup file.
	 * If fileName is null or 0-length, delete the backup file, if there is one.
	 */
	public void setStreamToFile(String fileName) {
		String oldStreamToFile = getStreamToFile();

		// The stream-to-file output is created once with the format current at that time.
		if (streamToFileOutput == null) {
			streamToFileOutput = new DataProcessor.Output();
			streamToFileOutput.setFormat(fmt);
		}
		if (streamToFileWriter != null) {
			// Any previous writer is detached before it is replaced or removed.
			streamToFileWriter.onDetached();
		}
		if ((fileName == null) || (fileName.length() == 0)) {
			streamToFileWriter = null;
			streamToFileOutput.connect(null);
			streamToFileOutput = null;
			if (model != null) {
		     	model.firePropertyChangeEvent(this, "streamToFile", oldStreamToFile, fileName);
		     }
		}
		else {
			streamToFileWriter = new BinaryFileWriter();
			streamToFileWriter.setFileName(fileName);
			try {
				streamToFileWriter.configure(model);
			} catch (DataModel.ConfigurationException e) {
				// When the writer cannot be configured, the file setting is dropped without firing
				// a property change.
				streamToFileWriter = null;
				streamToFileOutput = null;
				return;
			}
			streamToFileOutput.connect(streamToFileWriter.getInput(0));
			if (model != null) {
				try {
					streamToFileOutput.configureConnection();
				} catch (DataModel.ConfigurationException e) {
					// If the connection cannot be configured, the writer is kept but gets no data.
					streamToFileOutput.connect(null);
				}
				model.firePropertyChangeEvent(this, "streamToFile", oldStreamToFile, fileName);
			}
		}
	}

	/**
	 * @hide
	 * @exclude
	 */
	public Object getStreamToFileInfo () {
	        return new PropertyInfo(7);
	}

	/**
	 * Returns the current stream to file only flag.
	 * A true value means that the data is not seen by the rest of the data model.
	 */
	public boolean getStreamToFileOnly() {
		return onlyStreamToFile;
	}

	/**
	 * Set the stream to file only flag indicating whether data will not be seen by
	 * the rest of the data model.  Use this value to indicate whether or not data should
	 * or should not be captured to the stream to file only.
	 */
	public void setStreamToFileOnly(boolean flag) {
		if (model != null) {
			// The change event fires before the field is updated, so listeners reading the getter
			// still see the old value.
			model.firePropertyChangeEvent(this, "streamToFileOnly", new Boolean(onlyStreamToFile), new Boolean(flag));
		}
		onlyStreamToFile = flag;
	}

	/**
	 * @hide
	 */
	public Object getStreamToFileOnlyInfo () {
		return new PropertyInfo(7);
	}

	/**
	 * Get the filename of the file to read from.
	 */
	public String getStreamFromFile() {
		return (streamToFileReader == null) ? null : streamToFileReader.getFileName();
	}

	/**
	 * If fileName is null or 0-length, delete the streaming file, if there is one.
	 */
	public void setStreamFromFile(String fileName) {
		String oldStreamFromFile = getStreamFromFile();

		if (streamFromFileInput == null) {
			streamFromFileInput = new StreamFromFileInput();
		}
		
		if (streamToFileReader != null) {
			streamToFileReader.onDetached();
		}
		if ((fileName == null) || (fileName.length() == 0)) {
			if (streamToFileReader != null) {
				streamToFileReader.getOutput(0).connect(null);
			}
			streamToFileReader = null;
			// The output used for writing to a file is cleared here as well, so turning off the
			// read file also stops writing through it.
			streamToFileOutput = null;
			if (model != null) {
				model.firePropertyChangeEvent(this, "streamFromFile", oldStreamFromFile, fileName);
			}
		}
		else {
			streamToFileReader = new BinaryFileReader();
			streamToFileReader.setFileName(fileName);
			try {
				streamToFileReader.configure(model);
			} catch (DataModel.ConfigurationException e) {
				streamToFileReader = null;
				streamToFileOutput = null;
				return;
			}
			streamToFileReader.getOutput(0).connect(streamFromFileInput);
			if (model != null) {
				try {
					// The file format is checked only if the reader produced one; a mismatch
					// disconnects the reader but keeps its file name.
					if (streamToFileReader.getOutput(0).getFormat() != null) {
						streamFromFileInput.configure(streamToFileReader.getOutput(0).getFormat());
					}
				} catch (DataModel.ConfigurationException e) {
					streamToFileReader.getOutput(0).connect(null);
				}
				model.firePropertyChangeEvent(this, "streamFromFile", oldStreamFromFile, fileName);
				// The reader starts streaming as soon as it is attached to a model.
				streamToFileReader.setFlow(true);
			}
		}
	}

	/**
	 * @hide
	 * @exclude
	 */
	public Object getStreamFromFileInfo () {
	        return new PropertyInfo(7);
	}
	
	/**
	 * Does nothing.
	 */
	public void restartFromBegining() {
	}

	/**
	 * Always reports half way.
	 * @return 50.
	 */
	public int queryProgress() {
		return 50;    // Just return half way
	}

	/**
	 * Processes the correlated input after filtering it with the receiver's filter expression.<br>
	 * Passes the data on to the stream file and to the outputs for further processing.
	 * @param data The correlated input data.
	 */
	private void processCorrelatedInput(IDataField[] data) {
		// The filter must already be parsed to a boolean by configureFilter; otherwise the cast
		// fails.
		if ((filter == null) || (((BooleanFlag)(filter.evaluate(data))).getFlag())) {
			if ((streamToFileWriter != null) && (streamToFileOutput != null)) {
				streamToFileOutput.sendInput(data);
			}

			// Records reach the outputs unless stream-to-file-only is set and a writer is in
			// place.
			if ((!onlyStreamToFile) || (streamToFileWriter == null)) {
				int i = outputs.size();
				while (i-- > 0) {
					if (outputs.get(i) != null) outputs.get(i).sendInput(data);
				}
			}

			// A negative runCount, set in the constructor, means no limit.
			if (runCount > 0) {
				runCount--;
				if (runCount == 0) {
					setFlow(false);
				}
			}
		}
	}

	private void processTriggers(IDataField[] data) {
		for (int i=0; i<triggers.size(); i++) {
			Trigger trigger = (Trigger)triggers.get(i);
			trigger.evaluateTrigger(data);
		}
	}

	private boolean flow = true;
	private boolean onlyStreamToFile;
	private BinaryFileWriter streamToFileWriter;
	private BinaryFileReader streamToFileReader;
	private Output streamToFileOutput;
	private StreamFromFileInput streamFromFileInput;
	private boolean tapFlow = true;
	private ArrayList<ITrigger> triggers;
	private IChannelDescriptor fmt;
	private IDataField[] defaultData;
	private IDataField[] outputData;
	private ExpressionParser filter;
	private ArrayList<IInput> inputs;

	private int runCount;
	String badExpr;
}
