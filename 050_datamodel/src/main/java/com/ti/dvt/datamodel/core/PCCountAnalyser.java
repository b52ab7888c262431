/*
 * Groups incoming records by a key field into a list kept sorted by that key, and adds up the
 * numeric fields of records that share a key. In incremental mode it counts how many times each
 * key recurs instead. It also adds one derived instruction execution count column to each stored
 * row. configure(IChannelDescriptor) resolves field indexes from the input descriptor, creates the
 * stats list and builds the output format, which is the input fields plus that one extra UInteger
 * column. It must run before processInput, which needs the list and the indexes. processInput
 * merges or inserts each record, and processDiscontinuity pushes the whole table to the single
 * Output when new data has arrived since the last push. The class also serves as a readable buffer
 * and keeps listener lists for update, format, discontinuity and reset events.
 */
package com.ti.dvt.datamodel.core;

import com.ti.dvt.datamodel.metadata.IMetadata;
import com.ti.dvt.datamodel.metadata.IMetadataProvider;
import com.ti.dvt.datamodel.metadata.MetadataProvider;
import com.ti.dvt.datamodel.metadata.MetadataStore;
import com.ti.dvt.datamodel.ui.PropertyInfo;

import java.beans.DefaultPersistenceDelegate;
import java.beans.Statement;
import java.beans.XMLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

public class PCCountAnalyser extends DataProcessor implements IDataProcessor, IBuffer, IDataProcessor.IInput, DataModel.IDetachEvent {
	
	/**
	 * Of these count modes, only COUNT_INCREMENTAL is checked in count; any other value, COUNT_ALL
	 * included, takes the summing path.
	 */
	public static final String COUNT_LARGEST = "Count Largest";
	public static final String COUNT_SMALLEST = "Count Smallest";
	public static final String COUNT_ALL = "Count All";
	public static final String COUNT_INCREMENTAL = "Count Incremental";
	/**
	 * Name of the column appended by configureOutputFormat; configure looks it up in the output
	 * format to get instructionExeCountKey.
	 */
	public static final String INSTR_EXEC_COUNT = "Inst exec count";
	
	protected String keyFieldName = null;  
	
	protected String instructionDecodeCountFieldName = null;

	protected String predicateFalseCountFieldName = null;
	
	protected String parallelInstructionCountFieldName = null;
	

	// fields that are never summed up (e.g. the key field)
	protected HashMap<String, Boolean> doNotCountFieldsMap = new HashMap<String, Boolean>();
	
	/**
	 * Column indexes resolved by configure; -1 means the field is not set, and the exec count is
	 * computed only when both the decode and predicate-false indexes are set.
	 */
	protected int colKey;
	
	protected int instructionDecodeCountFieldKey;
	
	protected int predicateFalseCountFieldKey;
	
	protected int parallelInstructionCountFieldKey;

	protected int instructionExeCountKey;

	/**
	 * Starts true, is set by every processInput, and is cleared after processDiscontinuity has
	 * sent the table downstream.
	 */
	protected boolean newDataAvaliable = true;

	/**
	 * Each element is an IDataField array one longer than an input record, and the list stays in
	 * ascending order of the key column so processInput can binary-search it.
	 */
	protected ArrayList<Object> stats; // the statistics of each value

	protected String countType = COUNT_ALL;

	protected IChannelDescriptor inputFormat;

	protected Output output; // the combined output

	protected volatile boolean cleanOnReset = true;

	/**
	 * Constructor.
	 */
	public PCCountAnalyser()
	{
		// The static flag makes the persistence delegate registration happen only once, for the
		// first instance constructed.
		if (firstTime)
		{
			firstTime = false;
			XMLEncoder encoder = new XMLEncoder( System.out );
			DataModel.registerPersistenceDelegate (
					Encoder.class,new EncoderPersistenceDelegate());
		}

		// setOutput is overridable, but the cast requires it to return a DataProcessor.Output.
		output = (Output)setOutput(); // an Output instance allows us to connect to many consumers
		
		metadataStore = new MetadataStore();
		metadataProvider = new MetadataProvider(metadataStore, this);	
	}

	public String getKeyFieldName() {
		return keyFieldName;
	}

	/**
	 * Only this setter calls configureProcessor, so a new key takes effect at once; the other
	 * field-name setters and setCountType only fire a property event and take effect on the next
	 * configure.
	 */
	public void setKeyFieldName(String name) {
		if (keyFieldName != name)
		{
			String old = keyFieldName;
			keyFieldName = name;
			if (model != null) {
				model.firePropertyChangeEvent(this, "keyField", 
					old, keyFieldName);
				model.configureProcessor(this);
			}
		}
	}
	
	public String getCountType()
	{
		return countType;
	}
	
	public void setCountType(String name) {
		if (countType != name)
		{
			String old = countType;
			countType = name;
			if (model != null) {
				model.firePropertyChangeEvent(this, "countType", 
					old, countType);
			}
		}
	}

	 public String getInstructionDecodeCountFieldName() {
			return instructionDecodeCountFieldName;
		}
	 public void setInstructionDecodeCountFieldName(String name) {
			if (instructionDecodeCountFieldName != name)
			{
				String old = instructionDecodeCountFieldName;
				instructionDecodeCountFieldName = name;
				if (model != null) {
					model.firePropertyChangeEvent(this, "instructionDecodeCountFieldName", 
						old, instructionDecodeCountFieldName);
				}
			}
		}
	 public String getPredicateFalseCountFieldName() {
			return predicateFalseCountFieldName;
		}
	 
	 public void setPredicateFalseCountFieldName(String name) {
			if (predicateFalseCountFieldName != name)
			{
				String old = predicateFalseCountFieldName;
				predicateFalseCountFieldName = name;
				if (model != null) {
					model.firePropertyChangeEvent(this, "instructionexecCountFieldName", 
						old, predicateFalseCountFieldName);
				}
			}
		}
	 public String getParallelInstructionCountName() {
			return parallelInstructionCountFieldName;
		}
	 
	 public void setParallelInstructionCountName(String name) {
			if (parallelInstructionCountFieldName != name)
			{
				String old = parallelInstructionCountFieldName;
				parallelInstructionCountFieldName = name;
				if (model != null) {
					model.firePropertyChangeEvent(this, "parallelInstructionCountName", 
						old, parallelInstructionCountFieldName);
				}
			}
		}
	
	/**
	 * Re-applies the last input format; configuration errors are printed rather than thrown, and
	 * if no format was ever set this falls through to clear.
	 */
	public void configure()  {
		try {
			configure(inputFormat);
		} catch (DataModel.ConfigurationException e) {
			e.printStackTrace();
		}
	}

	// reset the output and the set of records
	public void reset()
	{
		// Listeners hear the reset before clear fires its update event with hint 3.
		fireResetEvent();
		if (isCleanOnReset()) {
			clear();
		}
		isEndOfData = false;
	}

	// used to propagate information downstream
	public void configure(IChannelDescriptor inputFmt) throws DataModel.ConfigurationException
	{
		// A null descriptor does not reconfigure anything; it just clears the stored rows.
		if (inputFmt != null)
		{
			inputFormat = inputFmt;

			// no key field specified
			colKey = -1;
			instructionDecodeCountFieldKey = -1;
			predicateFalseCountFieldKey = -1;
			parallelInstructionCountFieldKey = -1;
			instructionExeCountKey=-1;
			try {
				// The key only needs to be non-null, while the other names must also be non-empty
				// to be looked up.
				if (keyFieldName != null){
					colKey = inputFmt.findField(keyFieldName);
					doNotCountFieldsMap.put(keyFieldName, true);
				}
			} catch (NoSuchFieldException e) {
				DataModel.ConfigurationException c = new DataModel.ConfigurationException("Can't find the input field "+ keyFieldName);
				c.setDataProcessor(this);
				throw c;
			}
			
			try {
				if ((instructionDecodeCountFieldName !=null)&&(instructionDecodeCountFieldName.length()!=0)){
					instructionDecodeCountFieldKey = inputFmt.findField(instructionDecodeCountFieldName);
				}
			} catch (NoSuchFieldException e) {
				DataModel.ConfigurationException c = new DataModel.ConfigurationException("Can't find the input field "+ instructionDecodeCountFieldName);
				c.setDataProcessor(this);
				throw c;
			}
			
			try {
				if ((predicateFalseCountFieldName!=null)&&(predicateFalseCountFieldName.length() !=0)){
					predicateFalseCountFieldKey = inputFmt.findField(predicateFalseCountFieldName);
				}
			} catch (NoSuchFieldException e) {
				DataModel.ConfigurationException c = new DataModel.ConfigurationException("Can't find the input field "+ predicateFalseCountFieldName);
				c.setDataProcessor(this);
				throw c;
			}
			
			try {
				if ((parallelInstructionCountFieldName!=null)&&(parallelInstructionCountFieldName.length() !=0)){
					parallelInstructionCountFieldKey = inputFmt.findField(parallelInstructionCountFieldName);
				}
			} catch (NoSuchFieldException e) {
				DataModel.ConfigurationException c = new DataModel.ConfigurationException("Can't find the input field "+ parallelInstructionCountFieldName);
				c.setDataProcessor(this);
				throw c;
			}

			// The list is created only once, so rows stored before a reconfiguration remain unless
			// clear runs.
			if (stats == null)
				stats = new ArrayList<Object>();
			// The output format must be built first, because the exec count column exists only in
			// fmt. Its index equals the input field count, e.g. 3 for three input fields.
			configureOutputFormat();
			try {
				instructionExeCountKey = fmt.findField(INSTR_EXEC_COUNT);
			} catch (NoSuchFieldException e) {
				DataModel.ConfigurationException c = new DataModel.ConfigurationException("Can't find the input field "+ INSTR_EXEC_COUNT);
				c.setDataProcessor(this);
				throw c;
			}
			output.setFormat(fmt);

			fireNewFormatEvent();
		}
		else
			clear();

	}

	/**
	 * Copies every input field name and type in order, then appends the exec count column, so
	 * input column i is also output column i.
	 */
	protected void configureOutputFormat() {
		// the output format is the input format plus the instruction exec count field
		fmt = new ChannelDescriptor(inputFormat.name());
		
		int numinputfields = inputFormat.fieldCount();

		for (int i = 0; i < numinputfields; ++i) {
			fmt.addField(inputFormat.fieldName(i), inputFormat.fieldType(i));
		}
		
		fmt.addField(INSTR_EXEC_COUNT, UInteger.class);

	}

	/* (non-Javadoc)
	 * @see com.ti.dvt.datamodel.core.IBuffer#clear()
	 */
	public void clear()
	{
		// Before the first configure there is nothing to clear, and the metadata store is left
		// untouched as well.
		if (stats == null)
			return;
		stats.clear();
		metadataStore.clear();

		fireUpdateEvent(null,-1,3);
	}

	/* (non-Javadoc)
	 * @see com.ti.dvt.datamodel.core.IBuffer#count()
	 */
	public int count()
	{
		if (stats == null)
			return 0;
		else
			return stats.size();
	}

	/**
	 * Indexes at or past the end give null instead of throwing.
	 */
	public Object getReferenceToRecord(int iRecord)
	{
		if (stats.size() > iRecord)
			return stats.get(iRecord);
		else
			return null;
	}

	/**
	 * Returns the field object held in the stored row itself, not a copy.
	 */
	public IDataField getField(Object ref, int iField)
	{
		return ((IDataField[])ref)[iField];
	}

	/**
	 * Copies field references, not clones, into the caller's buffer, and only when its length
	 * matches the stored row (input field count plus one); otherwise the buffer is left as it was.
	 */
	public void getRecord(Object ref, IDataField[] buffer)
	{
		if (ref instanceof IDataField[]) {
			if ( buffer.length!=((IDataField[])ref).length) return;
			for (int i=0; i<buffer.length; ++i) {
				buffer[i] = ((IDataField[])ref)[i];
			}
		}
		buffer = (IDataField[])ref;
	}

	/**
	 * Needs configure to have run. When stats is still null the record is ignored, apart from the
	 * new-data flag being set.
	 */
	public void processInput(IDataField[] data) {
		boolean found = false;
		setNewDataAvaliable(true);	

		// key of the incoming record
		IDataField key = data[colKey];

		int end, start;

		// do a binary search on the list to find the place to insert the new
		// entry
		start = 0;
		if(stats!=null){
			end = stats.size() - 1;
		
			while (end >= start) {
				int i = (start+end)/2;
				int result = key.compareTo(((IDataField[])stats.get(i))[colKey]);
				if (result < 0)
				{
					end = i-1;
				} else if (result > 0)
				{
					start = i+1;
				} else {
					found = true;
					IDataField[] datacopy = (IDataField[])stats.get(i);
					// Accumulates into the stored row first, so the exec count below uses running
					// totals and not just this record's values.
					count (data, datacopy);
					/*
					 * handles input streams having no pc count present
					 */
					int instructionexecount=0;
					// Without a parallel count the result is decode minus predicate-false, e.g.
					// 100 - 30 = 70. With one, it is parallel minus predicate-false. If the decode
					// or predicate-false index is unset, the result stays 0.
					if(parallelInstructionCountFieldKey==-1
							&& instructionDecodeCountFieldKey!=-1 && predicateFalseCountFieldKey!=-1)
					{
					//Calculating instruction exec count for scalar architecture	
						instructionexecount = ((Number) datacopy[instructionDecodeCountFieldKey])
								.intValue()
								- ((Number) datacopy[predicateFalseCountFieldKey]).intValue();

					}
					else if(parallelInstructionCountFieldKey!=-1 
							&& instructionDecodeCountFieldKey!=-1 && predicateFalseCountFieldKey!=-1)
					{
					//Calculating instruction exec count for DSP Architecture.	
						instructionexecount = ((Number) datacopy[parallelInstructionCountFieldKey])
								.intValue()
								- ((Number) datacopy[predicateFalseCountFieldKey]).intValue();
					}
						
					// The exec count column lies past the input columns, so count never sums it;
					// it is recomputed from the totals on each update.
					datacopy[instructionExeCountKey]= new UInteger(instructionexecount);
					break;

				}
			}
			if (!found)
			{
				// The first record for a key is cloned into a row one slot longer, leaving room
				// for the exec count column.
				IDataField[] datacopy = new IDataField[data.length+1];
				for (int j=0; j<data.length; ++j)
					datacopy[j] = (IDataField)data[j].clone();
				/*
				 * handles input streams having no pc count present
				 */
				int instructionexecount=0;
				if(parallelInstructionCountFieldKey==-1
						&& instructionDecodeCountFieldKey!=-1 && predicateFalseCountFieldKey!=-1)
				{
				//Calculating instruction exec count for scalar architecture	
					instructionexecount = ((Number) datacopy[instructionDecodeCountFieldKey])
							.intValue()
							- ((Number) datacopy[predicateFalseCountFieldKey]).intValue();

				}
				else if(parallelInstructionCountFieldKey!=-1 
						&& instructionDecodeCountFieldKey!=-1 && predicateFalseCountFieldKey!=-1)
				{
				//Calculating instruction exec count for DSP Architecture.	
					instructionexecount = ((Number) datacopy[parallelInstructionCountFieldKey])
							.intValue()
							- ((Number) datacopy[predicateFalseCountFieldKey]).intValue();
				}
					
				datacopy[instructionExeCountKey]= new UInteger(instructionexecount);
				count (data, null);
				// Inserting at the binary-search position keeps the list sorted, so later searches
				// and the flush order stay by key.
				stats.add(start,datacopy);
			}
		}
	}

	// takes into account incremental count
	public void count(IDataField[] inputValue, IDataField[] storedValue) {

		// A null stored row means there is nothing to merge into, so the call does nothing.
		if ((storedValue == null) || (inputValue == null)) return;

		int numOfInputFields = inputValue.length;

		// Loops over the input record's length, so only input columns are examined; a column is
		// merged only if its declared type is a Number subtype and its name is not excluded.
		for (int i=0;i<numOfInputFields;i++) {
			if((!doNotCountFieldsMap.containsKey(inputFormat.fieldName(i)))&&(Number.class.isAssignableFrom(inputFormat.fieldType(i)))){ //only count number fields
				// In incremental mode the stored value is increased by one for each further
				// record with the same key, whatever the input value is.
				if (countType.equals(COUNT_INCREMENTAL)) {
					// when incremental we do add instead
					storedValue[i] = countValue(storedValue[i],new UInteger(1));
				} else {
					// In summing mode, e.g. a stored 7 and an input 5 become 12.
					storedValue[i] = countValue(inputValue[i], storedValue[i]);
				}
			}
		}
	}

	/*
	 * global method for doing addition, but could override based on type if necessary
	 */
	protected IDataField countValue(IDataField a, IDataField b) {
		IDataField result = null;
		// Two UIntegers are added in int arithmetic and yield a UInteger. Any other pair is added
		// as long and yields a ULong, e.g. UInteger 5 plus ULong 7 gives ULong 12. Both arguments
		// must be Numbers or the cast throws.
		if ((a instanceof UInteger) && (b instanceof UInteger)){

			result=  new UInteger (((Number)a).intValue() + ((Number)b).intValue());

		}else //assume at least one is ULong
			result= new ULong(((Number)a).longValue() + ((Number)b).longValue());

		return result;
	}
	private boolean isEndOfData;
	private static boolean firstTime = true;
	public static final String DISCON_MSG_FLUSH = "Flush Buffer";
	
	public void processDiscontinuity(String msg) {
		if(stats!=null){
			// Without new records since the last flush, only the discontinuity message goes
			// downstream and the table is not re-sent.
			if(isNewDataAvaliable())
			{
				int count = stats.size();
				for (int i=0; i<count; ++i)
				{
					// Sends the stored rows themselves, in key order, and fires an update event
					// with hint 2 for each one.
					output.sendInput((IDataField[])stats.get(i));
					fireUpdateEvent((IDataField[])stats.get(i),i,2);	
				}
				setNewDataAvaliable(false);//data has been sent out
			}
		}	
		// Only this exact message sets the end-of-data flag; reset clears the flag again.
		if (msg.equals("End of Data")) isEndOfData = true;
	    // Every discontinuity is passed downstream and to listeners, whether or not rows were
	    // flushed.
	    output.sendDiscontinuity(msg);
		fireDiscontinuityEvent(msg);
	}

	/*
	 * (non-Javadoc)
	 * @see com.ti.dvt.datamodel.core.IDataProcessor#isEndOfData()
	 */
	public boolean isEndOfData()
	{
		return isEndOfData;
	}

	/* (non-Javadoc)
	 * @see com.ti.dvt.datamodel.core.IDataProcessor#getFormat()
	 */
	public IChannelDescriptor getFormat()
	{
		return fmt;
	}

	private static class EncoderPersistenceDelegate extends DefaultPersistenceDelegate {

		/**
		 * Writes the output connection as a connectOutput statement before the default
		 * initialization. Index 0 uses the one-argument form, a positive index passes the index as
		 * well, and a negative index means not connected, so nothing is written.
		 */
		protected void initialize(Class type, Object oldInstance, Object newInstance, java.beans.Encoder out) {
			
			Encoder oldEncoder = (Encoder)oldInstance; 
			
			DataProcessor.Output output = (DataProcessor.Output) oldEncoder.getOutput(0);
			
			int iInput = output.getConnectedInputIndex();
			if (iInput >=0) {
				if (iInput > 0) {
					out.writeStatement(new Statement(oldInstance,"connectOutput",new Object[] { output.getConnection(), new Integer(iInput) }));
				}
				else
					out.writeStatement(new Statement(oldInstance, "connectOutput",new Object[] { output.getConnection()} ));
			}
			// make sure we initialise this component after connections etc are made
			super.initialize(type, oldInstance, newInstance, out);
		}
		
	};

	/**
	 * @return the output buffer
	 */
	protected IOutput setOutput() { return new Output(); }

	/**
	 * @return this instance as the processor
	 */
	public IDataProcessor getDataProcessor() { return this; }

	/**
	 * @return the number of outputs, 1 in this case
	 */
	public int getNumOutputs() { return 1; }

	/**
	 * @param nOutput the index of the desired output, must be 0
	 * @return the output
	 */
	public IOutput getOutput(int nOutput) { return output; }
	
	public boolean isNewDataAvaliable() {
		return newDataAvaliable;
	}
	/**
	 * Cleared only by processDiscontinuity after a flush and set again by processInput.
	 */
	public void setNewDataAvaliable(boolean newDataAvaliable) {
		this.newDataAvaliable = newDataAvaliable;
	}
	public boolean isCleanOnReset() {
		return cleanOnReset;
	}
	/**
	 * Turning the option on also clears the stored rows right away; turning it off keeps them.
	 */
	public void setCleanOnReset(boolean cleanOnReset) {
		this.cleanOnReset = cleanOnReset;
		if (isCleanOnReset()) {
			clear();
		}
	}

	/**
	 * Buffer member variables
	 */
	protected ArrayList<IUpdateEvent> updateEventHandlers = new ArrayList<IUpdateEvent>();
	protected ArrayList<INewFormatEvent> newFormatEventHandlers = new ArrayList<INewFormatEvent>();
	protected ArrayList<IDiscontinuityEvent> newDiscontinuityEventHandlers = new ArrayList<IDiscontinuityEvent>();
	protected ArrayList<IResetEvent> newResetEventHandlers = new ArrayList<IResetEvent>();
	protected IChannelDescriptor fmt;
	private String name;
	/**
	 * The associated DataModel.
	 *
	 */
	protected DataModel model;
	private MetadataStore metadataStore;
	private IMetadataProvider metadataProvider;
	
	/* (non-Javadoc)
	 * @see com.ti.dvt.datamodel.core.IBuffer#addUpdateEventListener(com.ti.dvt.datamodel.core.IBuffer.IUpdateEvent)
	 */
	public boolean addUpdateEventListener(IUpdateEvent handler)
	{
		return updateEventHandlers.add(handler);
	}

	
	/* (non-Javadoc)
	 * @see com.ti.dvt.datamodel.core.IBuffer#removeUpdateEventListener(com.ti.dvt.datamodel.core.IBuffer.IUpdateEvent)
	 */
	public boolean removeUpdateEventListener(IUpdateEvent handler)
	{
		return updateEventHandlers.remove(handler);
	}

	/**
	 * Notifies handlers in the order they were added; clear uses hint 3 with a null record and
	 * index -1, and a flush uses hint 2.
	 */
	public void fireUpdateEvent(Object ref, int iRecord, int iHint)
	{
		for (int i=0; i<updateEventHandlers.size(); ++i)
		{
			updateEventHandlers.get(i).onUpdate(ref, iRecord, iHint);
		}
	}

	/* (non-Javadoc)
	 * @see com.ti.dvt.datamodel.core.IBuffer#addNewFormatEventListener(com.ti.dvt.datamodel.core.IBuffer.INewFormatEvent)
	 */
	public boolean addNewFormatEventListener(INewFormatEvent handler)
	{
		return newFormatEventHandlers.add(handler);
	}

	/* (non-Javadoc)
	 * @see com.ti.dvt.datamodel.core.IBuffer#removeNewFormatEventListener(com.ti.dvt.datamodel.core.IBuffer.INewFormatEvent)
	 */
	public boolean removeNewFormatEventListener(INewFormatEvent handler)
	{
		return newFormatEventHandlers.remove(handler);
	}

	/**
	 * Passes the current output format, so listeners receive the descriptor that includes the exec
	 * count column.
	 */
	public void fireNewFormatEvent()
	{
		for (int i=0; i<newFormatEventHandlers.size(); ++i)
		{
			newFormatEventHandlers.get(i).onNewFormat(fmt);
		}
	}

	/* (non-Javadoc)
	 * @see com.ti.dvt.datamodel.core.IBuffer#addDiscontinuityEventListener(com.ti.dvt.datamodel.core.IBuffer.IDiscontinuityEvent)
	 */
	public boolean addDiscontinuityEventListener(IDiscontinuityEvent handler)
	{
		return newDiscontinuityEventHandlers.add(handler);
	}

	/* (non-Javadoc)
	 * @see com.ti.dvt.datamodel.core.IBuffer#removeDiscontinuityEventListener(com.ti.dvt.datamodel.core.IBuffer.IDiscontinuityEvent)
	 */
	public boolean removeDiscontinuityEventListener(IDiscontinuityEvent handler)
	{
		return newDiscontinuityEventHandlers.remove(handler);
	}

	public void fireDiscontinuityEvent(String msg)
	{
		for (int i=0; i<newDiscontinuityEventHandlers.size(); ++i)
		{
			newDiscontinuityEventHandlers.get(i).onDiscontinuity(msg);
		}
	}

	/* (non-Javadoc)
	 * @see com.ti.dvt.datamodel.core.IBuffer#addResetEventListener(com.ti.dvt.datamodel.core.IBuffer.IResetEvent)
	 */
	public boolean addResetEventListener(IResetEvent handler)
	{
		return newResetEventHandlers.add(handler);
	}

	/* (non-Javadoc)
	 * @see com.ti.dvt.datamodel.core.IBuffer#removeResetEventListener(com.ti.dvt.datamodel.core.IBuffer.IResetEvent)
	 */
	public boolean removeResetEventListener(IResetEvent handler)
	{
		return newResetEventHandlers.remove(handler);
	}

	public void fireResetEvent()
	{
		for (int i=0; i<newResetEventHandlers.size(); ++i)
		{
			newResetEventHandlers.get(i).onReset();
		}
	}


	/* (non-Javadoc)
	 * @see com.ti.dvt.datamodel.core.IBuffer#getField(int, int)
	 */
	public IDataField getField(int iRecord, int iField)
	{
		// An index past the end makes getReferenceToRecord return null, and the array access in
		// getField then throws.
		return getField(getReferenceToRecord(iRecord),iField);
	}


	/* (non-Javadoc)
	 * @see com.ti.dvt.datamodel.core.IBuffer#getRecord(int, com.ti.dvt.datamodel.core.IDataField[])
	 */
	public void getRecord(int iRecord, IDataField[] buffer)
	{
		getRecord(getReferenceToRecord(iRecord),buffer);
	}
	/**
	 * @return the DataModel
	 */
	public DataModel getDataModel() { return model; }
	
	@Override
	public int getNumInputs()
	{
		return 1;
	}
	
	/**
	 * Storing the model lets the setters fire property change events; onDetached sets it back to
	 * null so they stop.
	 */
	public void configure(DataModel dm) throws DataModel.ConfigurationException {
		model = dm;
	}

	public void onDetached() {
		model = null;
	}

	@Override
	public String getName() {
		return name;
	}
	
	@Override
    public void setName(String newName) {
	    String old = name;
	    name = newName;
	    if (model != null)
	      model.firePropertyChangeEvent(this, "name", old, newName);
	}
	  
	public static Object getNameInfo() {
	    return new PropertyInfo(6);
	}
	
	@Override
	public IInput getInput(int input) {
		return this;
	}

	@Override
	public void configureRecordStorageBlock(RecordBlock recordStorageBlock) {
		//No Code needed
	}

	/* (non-Javadoc)
	 * @see com.ti.dvt.datamodel.metadata.IMetadataConsumer#getMetadataProvider()
	 */
	public IMetadataProvider getMetadataProvider() {
		return metadataProvider;
	}
	
	/* (non-Javadoc)
	 * @see com.ti.dvt.datamodel.metadata.IMetadataConsumer#getMetadataStore()
	 */
	public MetadataStore getMetadataStore() {
		return metadataStore;
	}

	/* (non-Javadoc)
	 * @see com.ti.dvt.datamodel.metadata.IMetadataProcessor#processMetadata(com.ti.dvt.datamodel.metadata.IMetadata)
	 */
	public void processMetadata(IMetadata metadata) {
		// Consume metadata by adding to the store.
		metadataStore.processMetadata(metadata);
	}

	
	@Override
	public boolean isBufferType(Class<?> type) {
		// True when this instance is of the given type, e.g. IBuffer.class.
		return type.isInstance(this);
	}
}
