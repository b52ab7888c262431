/*
 * Builds a per-function summary from line-level records. Each incoming record is merged into the
 * sorted `stats` table, which is keyed by one or two input columns. New rows get five UInteger
 * counters that `configureOutputFormat` appends to the input layout. `count` updates those
 * counters on every merge. `configure` must run first, so the counter indices point into `fmt`.
 * Nothing goes downstream until `processDiscontinuity`, which sends every row in table order and
 * then arms `clearFlag`, so the next input starts a fresh table.
 */
package com.ti.dvt.datamodel.core;

public class FunctionCountAnalyser extends LineCountAnalyser
{
	/**
	 * These names are used in two places: `configureOutputFormat` adds columns under them, and
	 * `configure` looks them up again by the same strings, so renaming one changes both.
	 */
	public static String FUNCTION_CALLED_COUNT = "Times called";
	public static String SIZE = "size";
	public static String LINES_OF_CODE = "Lines of code";
	public static String LINES_EXECUTED = "Lines executed";
	public static String FUNCTION_COVERAGE = "Percentage";

	// pointers to special fields

	protected int function_called_count_key = -1;
	/**
	 * Each counter index holds its column in `fmt`, or -1 until `configure` finds it; `count`
	 * skips any counter whose index is still -1.
	 */
	protected int size_key = -1;
	protected int lines_of_code_key = -1;
	protected int lines_executed_key = -1;
	protected int function_coverage_key = -1;
	/**
	 * Starts true so the first `processInput` calls `reset()` before any merging;
	 * `processDiscontinuity` sets it again.
	 */
	private boolean clearFlag=true;

	public FunctionCountAnalyser()
	{
	}

	@Override
	public void configure(IChannelDescriptor inputFmt) throws DataModel.ConfigurationException
	{
		// `reset()` runs even for a null format, which clears state but keeps the previous keys
		// and formats.
		reset();
		if (inputFmt != null)
		{
			inputFormat = inputFmt;
			// Keys go back to -1 before the lookups below, so a lookup that throws leaves the
			// later keys at -1 rather than at stale indices from an earlier format.
			function_called_count_key = -1;
			size_key = -1;
			lines_of_code_key = -1;
			lines_executed_key = -1;
			function_coverage_key = -1;
			super.configure(inputFmt);
			//make sure line number field not added
			try {
				// `findField` throws when "Line Number" is absent; that case only prints a stack
				// trace and configuration continues.
				int linekey=fmt.findField("Line Number");
				if(linekey >=0){
					doNotCountFieldsMap.put("Line Number", true);
				}
			} catch (NoSuchFieldException e) {
				e.printStackTrace();
			}
			try
			{
				// After `super.configure`, `fmt` must contain each counter column or configuration
				// fails. The exception is tagged with this processor, and any keys not yet reached
				// stay -1. Each found name is marked in `doNotCountFieldsMap`.
				this.function_called_count_key = fmt.findField(FUNCTION_CALLED_COUNT);
				doNotCountFieldsMap.put(fmt.fieldName(function_called_count_key), true);
			} catch (NoSuchFieldException e)
			{
				DataModel.ConfigurationException c = new DataModel.ConfigurationException("Can't find the input field " + FUNCTION_CALLED_COUNT);
				c.setDataProcessor(this);
				throw c;
			}
			try
			{
				this.size_key = fmt.findField(SIZE);
				doNotCountFieldsMap.put(fmt.fieldName(size_key), true);
			} catch (NoSuchFieldException e)
			{
				DataModel.ConfigurationException c = new DataModel.ConfigurationException("Can't find the input field " + SIZE);
				c.setDataProcessor(this);
				throw c;
			}
			try
			{
				this.lines_of_code_key = fmt.findField(LINES_OF_CODE);
				doNotCountFieldsMap.put(fmt.fieldName(lines_of_code_key), true);
			} catch (NoSuchFieldException e)
			{
				DataModel.ConfigurationException c = new DataModel.ConfigurationException("Can't find the input field " + LINES_OF_CODE);
				c.setDataProcessor(this);
				throw c;
			}
			try
			{
				this.lines_executed_key = fmt.findField(LINES_EXECUTED);
				doNotCountFieldsMap.put(fmt.fieldName(lines_executed_key), true);
			} catch (NoSuchFieldException e)
			{
				DataModel.ConfigurationException c = new DataModel.ConfigurationException("Can't find the input field " + LINES_EXECUTED);
				c.setDataProcessor(this);
				throw c;
			}
			try
			{
				this.function_coverage_key = fmt.findField(FUNCTION_COVERAGE);
				doNotCountFieldsMap.put(fmt.fieldName(function_coverage_key), true);
			} catch (NoSuchFieldException e)
			{
				DataModel.ConfigurationException c = new DataModel.ConfigurationException("Can't find the input field " + FUNCTION_COVERAGE);
				c.setDataProcessor(this);
				throw c;
			}

		}
	}
	
	@Override
	protected  void configureOutputFormat(){
		if(inputFormat !=null){
			// Input fields keep their indices and the counters follow them. For example, with
			// three input fields the counters land at indices 3 to 7. `processInput` relies on
			// this when it clones `data[j]` into `datacopy[j]`.
			fmt = new ChannelDescriptor(inputFormat.name());
			int numinputfields= inputFormat.fieldCount();
			for(int i=0; i<numinputfields; i++){
				fmt.addField(inputFormat.fieldName(i), inputFormat.fieldType(i));

			}
			fmt.addField(FUNCTION_CALLED_COUNT, UInteger.class);
			fmt.addField(SIZE, UInteger.class);
			fmt.addField(LINES_OF_CODE, UInteger.class);
			fmt.addField(LINES_EXECUTED, UInteger.class);
			fmt.addField(FUNCTION_COVERAGE, UInteger.class);
			
		}
	}

	@Override
	public void processInput(IDataField[] data)
	{
		// On the first record after configuration or after a discontinuity, the accumulated table
		// is dropped.
		if(isClearFlag()){
			reset();
			setClearFlag(false);
		}
		boolean found = false;
		// With no key column set, every input record is ignored.
		if (colKey != -1)
		{
			IDataField key = data[colKey], secondaryKey = null;
			// Keys are compared as concatenated strings with `String.compareTo`, so the order is
			// lexicographic. For example, "10" sorts before "9", and keys "1"+"23" and "12"+"3"
			// collide.
			String combinedKey = key.toString();
			if (secondary_col_Key != -1)
			{
				secondaryKey = data[secondary_col_Key];
				combinedKey += secondaryKey.toString();
			}
			// search for data[colKey] in stats[colKey] array using binary search
			int start = 0, end = stats.size() - 1;
			while (end >= start)
			{
				// `stats` must stay sorted by this combined string for the search to work; only
				// the insert below adds rows, always at the search's insertion point.
				int i = (start + end) / 2;
				String storedKey = ((Object[]) stats.get(i))[colKey].toString();
				if (secondary_col_Key != -1)
					storedKey += ((Object[]) stats.get(i))[secondary_col_Key].toString();
				int result = combinedKey.compareTo(storedKey);
				if (result < 0)
				{
					end = i - 1;
				} else if (result > 0)
				{
					start = i + 1;
				} else
				{
					found = true;
					IDataField[] datacopy = (IDataField[]) stats.get(i);
					// The stored row is updated in place; no update event is fired for a merge.
					count(data, datacopy);

					break;
				}
			}
			if (!found)
			{
				// search didn't find anything so add it at the position of the
				// current end point of the binary search (start/end will have
				// converged to the right place in the array)
				try
				{
					IDataField[] datacopy = fmt.createRecord();
					for (int j = 0; j < data.length; j++)
						datacopy[j] = (IDataField) data[j].clone();

					// Counters start at zero, so a counter that `count(null, …)` leaves untouched,
					// such as lines executed for an unexecuted line, stays 0.
					datacopy[function_called_count_key] = new UInteger(0);
					datacopy[size_key] = new UInteger(0);
					datacopy[lines_of_code_key] = new UInteger(0);
					datacopy[lines_executed_key] = new UInteger(0);
					datacopy[function_coverage_key] = new UInteger(0);
					count(null, datacopy);
					// `start` is the insertion point. For example, with keys "a" and "c" and input
					// "b": i=0 sets start=1; i=1 sets end=0; the loop ends and "b" is inserted at
					// index 1.
					stats.add(start, datacopy);
					fireUpdateEvent(datacopy, start, IBuffer.IUpdateEvent.DATA_INSERTED);
				} catch (IllegalAccessException e)
				{
					e.printStackTrace();
				}catch (InstantiationException e)
				{
					e.printStackTrace();
				}

			}
		}
	}

	@Override
	public void count(IDataField[] inputValue, IDataField[] storedValue)
	{
		// The superclass update always runs first, including for records that return early below.
		super.count(inputValue, storedValue);
		
		if (inputValue != null)
		{
			try {
				// When the input carries the same line number as the stored row, none of this
				// class's counters change.
				int linekey=fmt.findField("Line Number");
				if (((Number) inputValue[linekey]).intValue() == ((Number) storedValue[linekey]).intValue()) //we've seen this line already so don't increment some counters
				{
					return;
				}else{ //if the function gets called from a later line in code and the line number is smaller than previously
					if (((Number) inputValue[linekey]).intValue() < ((Number) storedValue[linekey]).intValue() )
					{
						storedValue[linekey] = (IDataField)inputValue[linekey].clone(); //save last line number
						// The called count is replaced with the input's `line_count_max_key`
						// value, not incremented, and the smaller line number becomes the stored
						// one.
						storedValue[function_called_count_key] = new UInteger(((Number) inputValue[line_count_max_key]).intValue()); 
					
					}
				}
				
				
			} catch (NoSuchFieldException e) {
				e.printStackTrace();
			}
			if ((function_called_count_key != -1 && Number.class.isAssignableFrom(fmt.fieldType(this.function_called_count_key))) 
					&& (line_count_max_key != -1 && Number.class.isAssignableFrom(fmt.fieldType(this.line_count_max_key))))
			{
				try {
					int linenumber=fmt.findField("Line Number");
					if (((Number) inputValue[linenumber]).intValue() < ((Number) storedValue[linenumber]).intValue()) //if the function gets called from a later line in code and the line number is smaller than previously
					{
				
					storedValue[function_called_count_key] = new UInteger(((Number) inputValue[line_count_max_key]).intValue());
					}
					
				} catch (NoSuchFieldException e) {
					e.printStackTrace();
				}
			}

			// `size` and lines of code get the same +1 for each merged record that was not
			// skipped, and both start at 1, so they stay equal.
			if ((this.size_key != -1) && Number.class.isAssignableFrom(fmt.fieldType(this.size_key)))
			{
				int data = ((Number) storedValue[this.size_key]).intValue() + 1;
				storedValue[this.size_key] = new UInteger(data);
			}

			if ((this.lines_of_code_key != -1) &&Number.class.isAssignableFrom(fmt.fieldType(this.lines_of_code_key)))
			{
				storedValue[lines_of_code_key] = new UInteger(((Number) storedValue[lines_of_code_key]).intValue() + 1);
			
			}

			//count the line as executed if its instruction execution count is positive
			if ((this.lines_executed_key != -1) && Number.class.isAssignableFrom(fmt.fieldType(this.lines_executed_key)) && 
					(this.instructionExeCountKey !=-1 && Number.class.isAssignableFrom(fmt.fieldType(this.instructionExeCountKey))))
			{
				// The test reads the incoming record's instruction count, not the stored row's.
				if ( ((Number) inputValue[instructionExeCountKey]).intValue() > 0) {
				storedValue[lines_executed_key] = new UInteger(((Number) storedValue[lines_executed_key]).intValue() + 1);
				}
			}
			
			
			//work out function coverage
			if ((this.function_coverage_key != -1) && Number.class.isAssignableFrom(fmt.fieldType(this.function_coverage_key))
					&& (this.lines_executed_key != -1) && Number.class.isAssignableFrom(fmt.fieldType(this.lines_executed_key))
					&& (this.lines_of_code_key != -1) && Number.class.isAssignableFrom(fmt.fieldType(this.lines_of_code_key)))
			{
				
				float value1 = ((Number) storedValue[lines_executed_key]).floatValue();
				float value2 = ((Number) storedValue[lines_of_code_key]).floatValue();
				// work out coverage percentages
				float value3 = value1 / value2 * 100;
				storedValue[function_coverage_key] = new UInteger(new Float(value3).intValue());
				
			}
		} else
		{
			// initialise counts

			if ((this.function_called_count_key != -1) && Number.class.isAssignableFrom(fmt.fieldType(this.function_called_count_key)) &&  (this.first_pc_count_Key != -1) && Number.class.isAssignableFrom(fmt.fieldType(this.first_pc_count_Key)))
			{
				// On a new row, the called count is copied from that row's own
				// `first_pc_count_Key` column.
				storedValue[function_called_count_key] = new UInteger(((Number) storedValue[first_pc_count_Key]).intValue());
			}
			if ((this.size_key != -1) && Number.class.isAssignableFrom(fmt.fieldType(this.size_key)))
			{
				storedValue[this.size_key] = new UInteger( 1 );
			}
			if ((this.lines_of_code_key != -1) && Number.class.isAssignableFrom(fmt.fieldType(this.lines_of_code_key)))
			{
				storedValue[lines_of_code_key] = new UInteger( 1 );
			}
			if ((this.lines_executed_key != -1) && Number.class.isAssignableFrom(fmt.fieldType(this.lines_executed_key)) && 
					(this.instructionExeCountKey !=-1 && Number.class.isAssignableFrom(fmt.fieldType(this.instructionExeCountKey))))
			{
				// The new row is a clone of the input, so this checks the first record's
				// instruction count.
				if ( ((Number) storedValue[instructionExeCountKey]).intValue() > 0) {
				storedValue[lines_executed_key] = new UInteger( 1 );
				
				}
			}
			if ((this.function_coverage_key != -1) && Number.class.isAssignableFrom(fmt.fieldType(this.function_coverage_key))
					&& (this.lines_executed_key != -1) && Number.class.isAssignableFrom(fmt.fieldType(this.lines_executed_key))
					&& (this.lines_of_code_key != -1) && Number.class.isAssignableFrom(fmt.fieldType(this.lines_of_code_key)))
			{
				float value1 = ((Number) storedValue[lines_executed_key]).floatValue();
				float value2 = ((Number) storedValue[lines_of_code_key]).floatValue();
				// work out coverage percentages
				float value3 = value1 / value2 * 100;
				// A new row's coverage is therefore 1/1 → 100 when its line executed, otherwise
				// 0/1 → 0.
				storedValue[function_coverage_key] = new UInteger(new Float(value3).intValue());
			}

		}

	}

	@Override
	public void processDiscontinuity(String msg)
	{
		if (output.getConnection() instanceof IDataProcessor)
		{

		}
		// Rows reach the output only here, in sorted key order, and each is also fired as
		// `DATA_INSERTED` at its row index.
		if (stats != null)
		{
			int count = stats.size();
			for (int i = 0; i < count; i++)
			{
				output.sendInput((IDataField[]) stats.get(i));
				fireUpdateEvent((IDataField[]) stats.get(i), i, IBuffer.IUpdateEvent.DATA_INSERTED);
			}
		}
		output.sendDiscontinuity(msg);
		fireDiscontinuityEvent(msg);
		// The table is kept until the next `processInput`, which then resets it.
		setClearFlag(true);
	}
	

	
	public boolean isClearFlag() {
		return clearFlag;
	}

	public void setClearFlag(boolean clearFlag) {
		this.clearFlag = clearFlag;
	}
}
