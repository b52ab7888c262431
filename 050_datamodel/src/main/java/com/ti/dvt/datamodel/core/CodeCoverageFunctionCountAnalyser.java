/*
 * Builds a per-function coverage summary from line-level coverage records, keeping one stored row
 * per key, which is the key column's text with the secondary key column's text appended when there
 * is one. configure looks up the five summary fields in the output format and marks them, along
 * with "Line Number", as fields the parent class must not count. processInput binary-searches the
 * sorted stats list, then either merges the record into the matching row through count or inserts
 * a new row at its sorted position. processDiscontinuity sends every row downstream and sets a
 * flag, so the next processInput starts from an empty reset state.
 */
package com.ti.dvt.datamodel.core;

public class CodeCoverageFunctionCountAnalyser extends
		CodeCoverageLineCountAnalyser {

	/**
	 * 
	 * This is the number of times the function has been called. using the count with the maximum line number
	 */
	public static String FUNCTION_CALLED_COUNT= "Times called";	//$NON-NLS-1$
	/**
	 * 
	 * The total number of instructions in the function
	 */
	public static String SIZE= "size";	//$NON-NLS-1$
	/**
	 * 
	 * the number of source code lines with instructions
	 */
	public static String LINES_OF_CODE= "Lines of code";	//$NON-NLS-1$
	/**
	 * 
	 * the number of lines with instructions that have been executed at least once
	 */
	public static String LINES_EXECUTED= "Lines executed";	//$NON-NLS-1$
	/**
	 * 
	 * the percentage of lines with instructions  that have been executed at least once (lines executed / lines in function)
	 */
	public static String FUNCTION_COVERAGE= "Percentage";	//$NON-NLS-1$

	/**
	 * Field indexes into fmt, set by configure; -1 means the field was not found, and count then
	 * skips the update for that field.
	 */
	protected int function_called_count_key = -1;
	protected int size_key = -1;
	protected int lines_of_code_key = -1;
	protected int lines_executed_key = -1;
	protected int function_coverage_key = -1;
	
	/**
	 * Starts as true, so the first processInput call resets the stats before anything is stored.
	 */
	private boolean clearFlag = true;
	
    public void configure(IChannelDescriptor inputFmt)
	throws DataModel.ConfigurationException
	{
		// Resets even when inputFmt is null, so a null format only clears the state and keeps the
		// previous inputFormat.
		reset();

		if(inputFmt != null)
		{
			inputFormat = inputFmt;
			function_called_count_key = -1;
			size_key = -1;
			lines_of_code_key = -1;
			lines_executed_key = -1;
			function_coverage_key = -1;

			// The five key lookups below read fmt, so they must run after the superclass has
			// configured it.
			super.configure(inputFmt);
			
			try {
				// A missing "Line Number" field is only printed as a stack trace, while each of
				// the five summary fields below is required and its absence aborts configuration.
				int linekey = fmt.findField("Line Number");
				if(linekey >= 0){
					doNotCountFieldsMap.put("Line Number", true);
				}
			} catch (NoSuchFieldException e) {				
				e.printStackTrace();
			}
			
			try {
				function_called_count_key = fmt.findField(FUNCTION_CALLED_COUNT);
				doNotCountFieldsMap.put(fmt.fieldName(function_called_count_key), true);
	 		} 
			catch (NoSuchFieldException e){
			    DataModel.ConfigurationException c = new DataModel.ConfigurationException(
						"Can't find the input field " + FUNCTION_CALLED_COUNT );
			    c.setDataProcessor(this);
				throw c;
			}		
			try {
				size_key = fmt.findField(SIZE);
				doNotCountFieldsMap.put(fmt.fieldName(size_key), true);
	 		} 
			catch (NoSuchFieldException e){
			    DataModel.ConfigurationException c = new DataModel.ConfigurationException(
						"Can't find the input field " + SIZE );
			    c.setDataProcessor(this);
				throw c;
			}
			
			try {
				lines_of_code_key = fmt.findField(LINES_OF_CODE);
				doNotCountFieldsMap.put(fmt.fieldName(lines_of_code_key), true);
	 		} 
			catch (NoSuchFieldException e){
			    DataModel.ConfigurationException c = new DataModel.ConfigurationException(
						"Can't find the input field " + LINES_OF_CODE );
			    c.setDataProcessor(this);
				throw c;
			}
			
			try {
				lines_executed_key = fmt.findField(LINES_EXECUTED);
				doNotCountFieldsMap.put(fmt.fieldName(lines_executed_key), true);
	 		} 
			catch (NoSuchFieldException e){
			    DataModel.ConfigurationException c = new DataModel.ConfigurationException(
						"Can't find the input field " + LINES_EXECUTED );
			    c.setDataProcessor(this);
				throw c;
			}
			
			try {
				function_coverage_key = fmt.findField(FUNCTION_COVERAGE);
				doNotCountFieldsMap.put(fmt.fieldName(function_coverage_key), true);
	 		} 
			catch (NoSuchFieldException e){
			    DataModel.ConfigurationException c = new DataModel.ConfigurationException(
						"Can't find the input field " + FUNCTION_COVERAGE );
			    c.setDataProcessor(this);
				throw c;
			}
		}
	}
	/**
	 * The output format copies every input field in order and appends the five summary fields as
	 * UInteger. The appended fields therefore sit after the input fields, at indexes that a record
	 * copied from the input does not fill.
	 */
	protected void configureOutputFormat() {
		
    	if (inputFormat != null) {
    		fmt = new ChannelDescriptor(inputFormat.name());
    		int numinputfields = inputFormat.fieldCount();
    		for (int i = 0; i < numinputfields; ++i){
    			fmt.addField( inputFormat.fieldName(i), inputFormat.fieldType(i));
    		}
    		fmt.addField(FUNCTION_CALLED_COUNT, UInteger.class);
    		fmt.addField(SIZE, UInteger.class);
    		fmt.addField(LINES_OF_CODE, UInteger.class);
    		fmt.addField(LINES_EXECUTED, UInteger.class);
    		fmt.addField(FUNCTION_COVERAGE, UInteger.class);
    		
    		allFieldsfmt = fmt;
    	}
	}

	public void processInput(IDataField[] data)
	{
		// The flag is set by processDiscontinuity, so the stats from the previous batch are
		// dropped only when new data arrives.
		if (isClearFlag())	{
			reset();
			setClearFlag(false);
		}
		boolean found = false;
		if (colKey == -1)
		{
			return;
		}

		IDataField key = data[colKey];
		IDataField secondaryKey = null;
		// Keys are compared as concatenated strings, for example "main" plus "a.c" gives
		// "maina.c". Two different pairs that join to the same text share one row.
		String combinedKey = key.toString();
		if(secondary_col_Key != -1)
		{
			secondaryKey = data[secondary_col_Key];
			combinedKey += secondaryKey.toString();
		}

		{
			// binary search over the sorted stats for the combined key
			int start = 0, end = stats.size() - 1;
			int result;
			int i;
			// Keeps stats ordered by the same string comparison. When no match is found, start is
			// the insertion point. For example, with rows "a" and "c", a search for "b" moves
			// start to 1 and then end to 0, so "b" is inserted at index 1.
			while (start <= end) {
				i = ((end + start) / 2);
				String otherKey = ((Object[]) stats.get(i))[colKey].toString();
				if (secondary_col_Key != -1) {
					otherKey += ((Object[]) stats.get(i))[secondary_col_Key].toString();
				}
				result = combinedKey.compareTo(otherKey);                    
				if (result < 0)
				{
					end = (i - 1);
				}
				else if (result > 0) 
				{
					start = (i + 1);
				}
				else {
					found = true;
					IDataField[] datacopy = (IDataField[]) stats.get(i);
					count(data, datacopy);
					break;
				}
			}
			if (!found)
			{
				try 
				{
					// Each input field is cloned so the stored row does not share field objects
					// with the caller's record.
					IDataField[] datacopy = fmt.createRecord();
					for (int j=0; j< data.length; j++)
					{
						datacopy[j] = (IDataField) data[j].clone();
					}
					// The summary fields are zeroed before count(null, ...) fills them, because
					// the initial count only sets some of them conditionally.
					datacopy[function_called_count_key] = new UInteger(0);
					datacopy[size_key] = new UInteger(0);
					datacopy[lines_of_code_key] = new UInteger(0);
					datacopy[lines_executed_key] = new UInteger(0);
					datacopy[function_coverage_key] = new UInteger(0);
					
					
					count(null, datacopy);
					// Inserting at start keeps the list sorted for later binary searches.
					stats.add(start, datacopy);
					//send start as the index so the update methods can find the new row
					fireUpdateEvent(datacopy, start, 2);
				} catch (IllegalAccessException e) 
				{
					e.printStackTrace();
				} catch (InstantiationException e) {
					e.printStackTrace();
				}
			}
	
		}

	}

	
	/**
	 * Merges an input line record into a stored function row, or initializes the row when
	 * inputValue is null. The superclass counts its own fields first.
	 */
	public void count(IDataField[] inputValue, IDataField[] storedValue) 
	{  
		super.count(inputValue, storedValue);
		if (inputValue != null) {
			
			 try {
				int linekey = fmt.findField("Line Number");
				// A record with the same line number as the stored row leaves every summary field
				// below unchanged.
				if(( (Number)inputValue[linekey]).intValue() == ((Number)storedValue[linekey]).intValue()){
					return;
				}
				else if(( (Number)inputValue[linekey]).intValue() < ((Number)storedValue[linekey]).intValue()){
					// The stored row keeps the smallest line number seen, and the call count
					// becomes that record's line_count_max_key value.
					storedValue[linekey] =  (IDataField) inputValue[linekey].clone();
					storedValue[function_called_count_key] = new UInteger(( ((Number)inputValue[line_count_max_key]).intValue()));
				}
			} catch (NoSuchFieldException e) {				
				e.printStackTrace();
			}

			if (function_called_count_key != -1 && (Number.class.isAssignableFrom(fmt.fieldType(function_called_count_key))) 
					&& line_count_max_key != -1 && (Number.class.isAssignableFrom(fmt.fieldType(line_count_max_key)))){
				 try {
					int linenumber = fmt.findField("Line Number");
					if (( (Number)inputValue[linenumber]).intValue() < ((Number)storedValue[linenumber]).intValue()){
						storedValue[function_called_count_key] = new UInteger(( ((Number)inputValue[line_count_max_key]).intValue()));
					}
				} catch (NoSuchFieldException e) {				
					e.printStackTrace();
				}
				
			}
			// Each merged record adds one to both size and lines of code.
			if (size_key != -1 && (Number.class.isAssignableFrom(fmt.fieldType(size_key))) 
					){
				int data = ((Number)storedValue[size_key]).intValue()+1;
				storedValue[size_key] = new UInteger(data);
			}
			if (lines_of_code_key != -1 && (Number.class.isAssignableFrom(fmt.fieldType(lines_of_code_key))) 
					){
				storedValue[lines_of_code_key] = new UInteger((((Number)storedValue[lines_of_code_key]).intValue()+1));
			}
			// A line counts as executed only when its instruction execution count is positive.
			if (lines_executed_key != -1 && (Number.class.isAssignableFrom(fmt.fieldType(lines_executed_key))) 
					&& instructionExeCountKey != -1 && (Number.class.isAssignableFrom(fmt.fieldType(instructionExeCountKey)))
					&& ((Number)inputValue[instructionExeCountKey]).intValue() > 0){
				storedValue[lines_executed_key] = new UInteger((((Number)storedValue[lines_executed_key]).intValue()+1));
			}
			if (function_coverage_key != -1 && (Number.class.isAssignableFrom(fmt.fieldType(function_coverage_key))) 
					&& lines_executed_key != -1 && (Number.class.isAssignableFrom(fmt.fieldType(lines_executed_key)))
					&& lines_of_code_key != -1 && (Number.class.isAssignableFrom(fmt.fieldType(lines_of_code_key)))){
				float value1 =  ((Number)storedValue[lines_executed_key]).floatValue();
				float value2 =  ((Number)storedValue[lines_of_code_key]).floatValue();
				// The percentage is truncated toward zero. For example, 2 executed lines out of 3
				// gives 66.67, which is stored as 66.
				float value3 =  (value1/value2) * 100;
				storedValue[function_coverage_key] =  new UInteger(new Float(value3).intValue());
			}
			
			
			return;
		}

		//inputValue == null: first entry, initialize
		if (function_called_count_key != -1 && Number.class.isAssignableFrom(fmt.fieldType(function_called_count_key))
			&& first_pc_count_Key != -1 && Number.class.isAssignableFrom(fmt.fieldType(first_pc_count_Key))) {

			// A new row takes its call count from its own first_pc_count_Key value.
			storedValue[function_called_count_key] = new UInteger(((Number)storedValue[first_pc_count_Key]).intValue());
		}
		
		if (size_key != -1 && (Number.class.isAssignableFrom(fmt.fieldType(size_key))) 
			){
			storedValue[size_key] = new UInteger(1);
		}
		if (lines_of_code_key != -1 && (Number.class.isAssignableFrom(fmt.fieldType(lines_of_code_key))) 
			){
			storedValue[lines_of_code_key] = new UInteger(1);
		}

		// When the first line was not executed, lines executed stays at 0 from processInput, so
		// the row starts at 0%. Otherwise it starts at 1 of 1, which is 100%.
		if (lines_executed_key != -1 && (Number.class.isAssignableFrom(fmt.fieldType(lines_executed_key))) 
				&& instructionExeCountKey != -1 && (Number.class.isAssignableFrom(fmt.fieldType(instructionExeCountKey)))
				&& ((Number)storedValue[instructionExeCountKey]).intValue() > 0){
			storedValue[lines_executed_key] = new UInteger((1));
		}
		if (function_coverage_key != -1 && (Number.class.isAssignableFrom(fmt.fieldType(function_coverage_key))) 
				&& lines_executed_key != -1 && (Number.class.isAssignableFrom(fmt.fieldType(lines_executed_key)))
				&& lines_of_code_key != -1 && (Number.class.isAssignableFrom(fmt.fieldType(lines_of_code_key)))){
			float value1 =  ((Number)storedValue[lines_executed_key]).floatValue();
			float value2 =  ((Number)storedValue[lines_of_code_key]).floatValue();
			float value3 =  (value1/value2) * 100;
			storedValue[function_coverage_key] =  new UInteger(new Float(value3).intValue());
		}
		
	}

	/*Sends all collected stats downstream, then forwards the discontinuity
	 */
	public void processDiscontinuity(String msg) {
		if (output.getConnection() instanceof IDataProcessor) {
		}
		// Rows go out in sorted key order, and each update event carries the row's index in stats.
		if (stats != null) {
			int count =  stats.size() ;
			for (int i = 0; i < count; i++) {
				output.sendInput((IDataField[]) stats.get(i));
				fireUpdateEvent((IDataField[]) stats.get(i), i, 2);
			}
		}

		output.sendDiscontinuity(msg);
		fireDiscontinuityEvent(msg);
		
		// The stats are not cleared here, so the rows stay available until the next input triggers
		// a reset.
		setClearFlag(true);
	
	}
	public boolean isClearFlag() {
		return clearFlag ;
	}
	public void setClearFlag(boolean clearFlag) {
		this.clearFlag = clearFlag;
	}


}
