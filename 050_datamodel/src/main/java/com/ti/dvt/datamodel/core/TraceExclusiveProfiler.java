package com.ti.dvt.datamodel.core;

import java.util.ArrayList;

/**
 * Database explorer-type Trace Exclusive profiler
 * The profiler collects statistics on a key column.
 * The statistics completed for each column of the summary include
 *		function name, number of calls, min duration, max duration,
 *		total duration, average duration, percent of total time
 *		This calculation is done for each of the specified fields to provide
 *		 the above mentioned stats, but the calls, function and pipeline stall
 *		 metrics are only calculated once (based on the first field)
 *		ie: Function | Calls | Field Min | Field Max | Field Total | Field Avg | Field Percent | Next Field Min...
 */
public class TraceExclusiveProfiler extends Buffer {

	// The stats class contains the key for updating the contents and the UpdateXxx functions
	// Its access is limited to the TraceExclusive profiler
	private class Stat
	{
		/**
		 * Copy of the record key, taken in the constructor so a later change to the caller's field
		 * object does not alter it.
		 */
		private IDataField key;
		private long no_of_calls;
		/**
		 * Every per-field array holds numData+1 slots: slots 0..numData-1 are the data fields and
		 * slot numData holds the pipeline stall figures.
		 */
		private ULong[] total;
		private FloatingPoint[] avg;
		private ULong[] min;
		private ULong[] max;
		/**
		 * Running sum for the current slice; UpdateMinMax folds it into min and max and then sets
		 * it back to zero.
		 */
		private long[] count_slice_value;
		//storage for copies of the record fields
		private IDataField[] m_data;
		private int numData;
		
		public Stat(IDataField searchKey, int num)
		{
			numData = num;
			this.key = (IDataField)searchKey.clone();
			// The record that creates the stat counts as its first call, so the averages divide by
			// at least one.
			no_of_calls = 1;
			total = new ULong[numData+1];
			avg = new FloatingPoint[numData+1];
			min = new ULong[numData+1];
			max = new ULong[numData+1];
			count_slice_value = new long[numData+1];
			for( int i = 0; i < (numData+1); i++) {
				total[i] = new ULong(0);
				avg[i] = new FloatingPoint(0.0);
				min[i] = new ULong();
				max[i] = new ULong(0);
				// Min and max start uninitialized so the first nonzero slice sets them rather than
				// being compared against zero.
				min[i].setUninitialized();
				max[i].setUninitialized();
				count_slice_value[i] = 0;
			}
			m_data = null;
		}
		public IDataField GetKey() { return key; }
		public ULong GetCalls() { return new ULong(no_of_calls); }
		public ULong GetTotal(int indData) { return total[indData]; }
		public FloatingPoint GetAvg(int indData) { return avg[indData]; }
		public ULong GetMin(int indData) { return min[indData]; }
		public ULong GetMax(int indData) { return max[indData]; }
		public IDataField[] getData() { return m_data; }
	
		public void setData(IDataField[] data)
		{
			//copy/clone the field objects so their values can be stored
			m_data = data.clone();
			
			//clone each thing in the data array and put it into m_data
			int i = 0;
			// The array clone only copies references, so each element is cloned as well to keep
			// values independent of the caller's fields.
			for(IDataField data_obj : data ) {
				m_data[i] = (IDataField)data_obj.clone();
				i++;
				}
		}
		public FloatingPoint GetPercent(int indData, double grandTotal)
		{
			FloatingPoint percent = new FloatingPoint(0.0);
			// Percent is left at zero when grandTotal is zero or negative, which avoids a division
			// by zero. Example: total 250 of grandTotal 1000 gives 25.0.
			if (grandTotal > 0) percent.assign(((GetTotal(indData).longValue()) / grandTotal) * 100.0);
			return percent;
		}
	    
	    //Called by discontinuity processor to update Min Max stats
		private void UpdateMinMax()
		{
			// A slice total of zero is skipped while min or max is unset but is used once they
			// hold a value, so a zero can still become the minimum later.
			for( int i = 0; i < (numData+1); i++) {
				//first updating max value
				if (max[i].isValidNumber() == false)
				{
					//Only update value if not 0, so min & max don't get stuck setting to 0
					if (count_slice_value[i] != 0) 
						{
						max[i].setLong(count_slice_value[i]);
						}
				}
				else
				{
					if (	count_slice_value[i] > max[i].value ) 
					{
						max[i].setLong(count_slice_value[i]);
					}
				}
			
				//next updating min values
				if (min[i].isValidNumber() == false)
				{
					//Only update value if not 0, so min & max don't get stuck setting to 0
					if (count_slice_value[i] != 0)
					{
						min[i].setLong(count_slice_value[i]);
					}
				}
				else
				{
					if (count_slice_value[i] < min[i].value)
					{
						min[i].setLong(count_slice_value[i]);
					}
				}
				//reset count_slice_value for future use
				count_slice_value[i] = 0;
			}
		}
		//Create Update function for the accumulated max and other totals
		public void Update(IDataField value, int indData, boolean pipelinestalls)
		{
			//Maintain global totals across entire stat
			total[indData].setLong(total[indData].value + ((ULong)value).value);
			//Maintain local values that are used for max min zero filter
			long count_perdata_slice_value = ((ULong)value).value;
			// The slice sum is updated alongside the running total so the next discontinuity or
			// counted call can fold it into min and max.
			count_slice_value[indData] += count_perdata_slice_value;
			//This section should only be called if working with the first set of data (avg, Pipeline)
			if (indData == 0) {
				//Update global pipeline stall data
				if (pipelinestalls)
				{
					long pipe_stall_cycles = ((ULong)value).value;
					//update total pipeline stall
					total[numData].setLong(total[numData].value+ pipe_stall_cycles);					
					//update local count pipeline stall
					count_slice_value[numData] += pipe_stall_cycles; 
				}
				//updating all averages here.
				for (int i = 0; i < numData; i++)
				{
					// Averages are recomputed only when indData is 0. Later fields in the same
					// record update their totals afterwards, so their averages trail by one
					// record. Example: total 300 over 3 calls gives 100.0.
					avg[i].assign((((double)total[i].value) / no_of_calls));
				}
				//updating the pipeline average
				avg[numData].assign((((double)total[numData].value) / no_of_calls));
			}
		}
	    
		//Create Update function for the global call count
		public void UpdateCount(IDataField data) 
		{
			// A call is counted only when the count field equals 1. This also closes the current
			// slice into min and max.
			if ( ((Numeric) data).longValue() == 1) 
			{
				no_of_calls = no_of_calls + 1;
				//call minmax update both min & max metrics				
				UpdateMinMax();
			}
		}
	}
	
    /**
     * This separator splits both dataFieldName and dataFieldLabelList into per-column entries.
     */
    private static final String FIELD_DELIMETER = ",";  // field separator
    
    private String countField ="Function Start";  // The field to count
	private String msgField = "Trace Status";   // field to look for Pipeline Stall and Execution continued 
    private String dataFieldLabelList; // for labeling output from main trace
	private String keyField;        // The field to search on
	private String dataFieldName;  // Field(s) for building calls, min, max, avg and total stats

	private ArrayList<Stat> stats; // Stats collected so far
//Main Data fields for profiler
	private String[] dataFields;
	/**
	 * This array is resized to numData+1 in configure; the last slot is the pipeline stall grand
	 * total.
	 */
	private long[] grandTotal = new long[1]; // Total time spent
	private int key_field_index, msg_field_index, count_field_index;
	private int[] colData;
	private int numData;
	private static final String PIPELINESTALL_STRING = "Pipeline stall";
	private static final String EXECUTIONCONTINUED_STRING = "Execution continued";
	
    public TraceExclusiveProfiler() {
        super();
        keyField = null;
        dataFieldName = null;
    }

	public String getKeyField() { return keyField; }
	public void setKeyField(String name) {
		// This is a reference comparison, so a new but equal string still fires the change event
		// and reconfigures.
		if (keyField != name) {
			String oldKeyField = keyField;
			keyField = name;
			if (model != null) {
				model.firePropertyChangeEvent(this, "keyField", oldKeyField, keyField);
				model.configureProcessor(this);
			}
		}
	}
	public String getMsgField() { return msgField; }
	public void setMsgField(String name) {
		if (msgField != name) {
			String oldMsgField = msgField;
			msgField = name;
			if (model != null) {
				model.firePropertyChangeEvent(this, "msgField", oldMsgField, msgField);
				model.configureProcessor(this);
			}
		}
	}
	
	   public String getDataField() { return dataFieldName; }
    public void setDataField(String name) {
        if (dataFieldName != name) {
            String oldDataField = dataFieldName;
            dataFieldName = name;
            if (model != null) {
                model.firePropertyChangeEvent(this, "dataField", oldDataField, dataFieldName);
                model.configureProcessor(this);
            }
        }    
    }
   public String getDataFieldLabelList()
   {
       return dataFieldLabelList;
   }
   
   public void setDataFieldLabelList(String value)
   {
       if (dataFieldLabelList != value)
       {
           String oldDataFieldLabelList = dataFieldLabelList;
           dataFieldLabelList = value;
           if (model != null) {
               // Reconfiguring resets collected stats and rebuilds the output column names from
               // the new labels.
               try {
                   configure(inputFmt);
               } catch (DataModel.ConfigurationException e) {
                   e.printStackTrace();
               }
               model.firePropertyChangeEvent(this, "dataFieldLabelList", oldDataFieldLabelList, dataFieldLabelList);
               model.configureProcessor(this);
           }
       }
   }
	public String getCountField() { return countField; }
	public void setCountField(String name) {
		if (countField != name) {
			String oldCountField = countField;
			countField = name;
			if (model != null) {
				model.firePropertyChangeEvent(this, "countField", oldCountField, countField);
				model.configureProcessor(this);
			}
		}
	}
	
	// Resolves the input columns and builds the output format.
	// Also run when the data field labels change, so the output column names follow them.
	public void configure(IChannelDescriptor inputFmt) throws DataModel.ConfigurationException
	{
	    // reset runs before the null check, so a null format still drops the previous state.
	    reset();
        if (inputFmt==null) 
            return;
        
        this.inputFmt = inputFmt;  // save input format for later
        try {
            msg_field_index = inputFmt.findField(msgField);
            count_field_index = inputFmt.findField(countField);
            // dataFields is set only when both keyField and dataFieldName are non-empty. The
            // output loop below adds no per-field columns while dataFields is unset.
            if ((keyField != null) && (keyField.length() > 0)) {
                key_field_index = inputFmt.findField(keyField);
                if ((dataFieldName != null) && (dataFieldName.length() > 0)) {
                    int index = -1;
                    numData = 1;
                    // Data field name can be a single value or a comma delimited string of values
                    while ((index = dataFieldName.indexOf(FIELD_DELIMETER, index + 1)) != -1) {
                        ++numData;
                    }
                    dataFields = new String[numData];
                    colData = new int[numData];
                    grandTotal = new long[numData + 1];
                    if (numData == 1) {
                        dataFields[0] = dataFieldName.trim();
                        colData[0] = inputFmt.findField(dataFields[0]);
                    } else {
                        int endIndex = -1;
                        for (int i = 0; i < numData; i++) {
                            int beginIndex = endIndex + 1;
                            endIndex = dataFieldName.indexOf(FIELD_DELIMETER, beginIndex);
                            if (endIndex!= -1) {
                                dataFields[i] = dataFieldName.substring(beginIndex, endIndex).trim();
                            } else {
                                dataFields[i] = dataFieldName.substring(beginIndex).trim();
                            }
                            colData[i] = inputFmt.findField(dataFields[i]);
                        }
                    }
                }
            }
        } catch (NoSuchFieldException e) {
            // A missing column stops configuration and is reported to the caller.
            DataModel.ConfigurationException c = new DataModel.ConfigurationException("Can't find the input field " + e.getMessage());
            c.setDataProcessor(this);
            throw c;
        }
          
         String[] dataFieldLabel = (String[])null;
         if ( (dataFieldLabelList != null) && (dataFieldLabelList.length() > 0)) {
             int index = -1;
             int numLabels = 1;
             // Data field label list can be a single value or a comma delimited string of values
             while ((index = dataFieldLabelList.indexOf(',', index + 1)) != -1) {
                 ++numLabels;
             }
             dataFieldLabel = new String[numLabels];
             int endIndex = -1;
             for (int i = 0; i < numLabels; i++) {
                 int beginIndex = endIndex + 1;
                 endIndex = dataFieldLabelList.indexOf(',', beginIndex);
                 if (endIndex != -1) {
                     dataFieldLabel[i] = dataFieldLabelList.substring(beginIndex, endIndex).trim();
                 } else {
                     dataFieldLabel[i] = dataFieldLabelList.substring(beginIndex).trim();
                 }
             }
         }
              // Create main-type stats instance (for normal data)
              stats = new ArrayList<Stat>();
              fmt = new ChannelDescriptor(inputFmt.name());
              fmt.addField("Function", Label.class);
              fmt.addField("Calls", ULong.class);
             
             // Output layout: Function, Calls, then five columns per field, then five pipeline
             // columns, then one final percent column. Index math in getField and getRecord relies
             // on this order.
             for(int i = 0; (dataFields != null) && (i < dataFields.length); i++)
             {
                 String fieldName;
                 if ( (dataFieldLabel == null) || (dataFieldLabel.length <= i) ||
                         (dataFieldLabel[i] == null) || (dataFieldLabel[i].length() == 0)) {
                     // The raw field name is used when there is no non-empty label at this
                     // position.
                     fieldName = dataFields[i];
                 } else {
                     fieldName = dataFieldLabel[i];
                 }
                 
                 //Adding all 'first set' data fields to the new format
                 fmt.addField(fieldName + " Min", ULong.class);
                 fmt.addField(fieldName + " Max", ULong.class);
                 fmt.addField(fieldName + " Total", ULong.class);
                 fmt.addField(fieldName + " Avg", FloatingPoint.class);
                 fmt.addField(fieldName + " Percent", FloatingPoint.class);
             }
            
             //adding pipeline stats
             fmt.addField("Pipeline Stalls Min", ULong.class);
             fmt.addField("Pipeline Stalls Max", ULong.class);
             fmt.addField("Pipeline Stalls Total", ULong.class);
             fmt.addField("Pipeline Stalls Avg", FloatingPoint.class);
             fmt.addField("Percent of Total Pipeline Stalls", FloatingPoint.class);
             fmt.addField("Function Pipeline Stalls Percent", FloatingPoint.class);

             // Notify downstream about new format
             fireNewFormatEvent();
             }
	// Drop all collected stats and totals
	public void clear() {
		super.clear();
		// When configure has not run, there are no stats and grandTotal may be too short for the
		// loop below.
		if (stats == null) return;  // Profiler not configured
		stats.clear();
		//reset the global totals
		for( int i = 0; i < (numData+1); i++) {
			grandTotal[i] = 0;
		}
		fireUpdateEvent(null, -1, 3);
	}
	
	   public int count() {
	        if (stats==null)
	            return 0;
	        return stats.size();
	    }
	   
	    public Object getReferenceToRecord(int iRecord) {
	        // Return reference to a persistent record based on its index
	        if (stats==null)
	            return null;
	        if (iRecord>=stats.size())
	            return null;
	        Stat tempstats = stats.get(iRecord);
	        return (Object)tempstats;
	    }
	    public IDataField getField(Object ref, int iField) {
	    	//this is for stats format
	    	if (ref == null)
	    		return null;
	    	
	        // Column index is stride*j+2. Example: with numData 2, j=1 Min is column 7, and the
	        // final stall percent is at 5*3+2 = 17.
	        int stride = 5;	//for all data min, max, total, avg, percent
	        Stat stat = (Stat)ref;
	    	if ( iField==0 ) {
	    		return stat.GetKey();
	    	}
	    	if ( iField==1 ) {
	    		return (IDataField)stat.GetCalls();
	    	}
	    	if ( iField == ((stride * (numData+1)) + 2)) {
	    		// This is the stall total as a percent of the first field's total for this stat.
	    		// It is divided as doubles, so a zero first total yields infinity or NaN rather
	    		// than an exception.
	    		return (IDataField)new FloatingPoint((stat.GetTotal(numData).doubleValue() * 100)/stat.GetTotal(0).doubleValue());
	    	}
	    	for (int j = 0; j < (numData+1); j++){
		    	if ( iField == ((stride * j) + 2) ) {
		    		return (IDataField)stat.GetMin(j);
		    	}
		    	if ( iField == ((stride * j) + 3) ) {
		    		return (IDataField)stat.GetMax(j);
		    	}
		    	if ( iField == ((stride * j) + 4) ) {
		    		return (IDataField)stat.GetTotal(j);
		    	}  
		    	if ( iField == ((stride * j) + 5) ) {
		    		return (IDataField)stat.GetAvg(j);
		    	}  
		    	if ( iField == ((stride * j) + 6) ) {
		    		return (IDataField)stat.GetPercent(j, grandTotal[j]);
		    	} 
	    	}
	    	return null;
	    }
    
	    // Return all fields
	    public void getRecord(Object ref, IDataField[] buffer) {
	    	//set up buffer data from the calls function and the data set totals
	    	if (ref == null) return;
	        int stride = 5;	//for all data min, max, total, avg, percent
	        Stat stat = (Stat)ref;
	        buffer[0] = stat.GetKey();
	        buffer[1] = (IDataField)stat.GetCalls();
	        for ( int j = 0; j < (numData+1); j++) {
	        buffer[(stride * j) + 2] = (IDataField)stat.GetMin(j);
	        buffer[(stride * j) + 3] = (IDataField)stat.GetMax(j);
	        buffer[(stride * j) + 4] = (IDataField)stat.GetTotal(j);
	        buffer[(stride * j) + 5] = (IDataField)stat.GetAvg(j);
	        buffer[(stride * j) + 6] = (IDataField)stat.GetPercent(j, grandTotal[j]); 
	        }
	        // buffer must hold at least 5*(numData+1)+3 entries.
	        buffer[(stride * (numData+1)) + 2] = new FloatingPoint((stat.GetTotal(numData).doubleValue() * 100)/stat.GetTotal(0).doubleValue());
	    }


//incoming data is sent to be recorded 
    public void processInput(IDataField[] data) {
	    boolean found = false;
	    IDataField key = data[key_field_index];
	    IDataField value = null;
	
	    // Ignore records with an empty key
	    String keyStr = key.toString();
	    // Records whose key text is null or empty are dropped without creating or updating a stat.
	    if ( (keyStr != null) && ((keyStr == null) || (!keyStr.equals("")))) {
	        // Do binary search by key to see if the stat already exists
	        int start = 0;
	        // stats stays sorted by key. This binary search relies on that order, and a new stat
	        // is inserted at start to keep it.
	        int end = stats.size() - 1;
	        while ( end >= start ) {
		        int i = (start + end) / 2; 
		        int result = key.compareTo(stats.get(i).GetKey());
		        if ( result < 0 ) { // A < B
		        	end = i - 1;
		        } else if ( result > 0 ) { // A > B
		        	start = i + 1;
		        } else {
		        	found = true;
		        	// Matching stat found ...
		        	Object ref = stats.get(i);
		        	//grab msg data from TS
		        	String msg_value = data[msg_field_index].toString();
		        	boolean pipeline_stalls = msg_value.contains(PIPELINESTALL_STRING);
		        	boolean execution_continued = msg_value.contains(EXECUTIONCONTINUED_STRING);
		        	// Update stat
		        	//if msgField doesn't contain either pipeline or execution continued
		        	// ie. the avg contents
		        	if ( !pipeline_stalls && !execution_continued) {
			        	((Stat)ref).UpdateCount(data[count_field_index]);
		        	}
					// This is where the calls as well as after main update happen
			        for (int j = 0; j < numData; j++) {
			        	value = data[colData[j]];
			        	// Values that are not valid numbers are skipped for both the stat and the
			        	// grand totals.
			        	if (((Numeric)value).isValidNumber()) {
			        		((Stat)ref).Update(value, j, pipeline_stalls);
			        		grandTotal[j] += ((Numeric)value).longValue();
			        		// The pipeline grand total tracks only the first field, matching what
			        		// Stat.Update records for stalls.
			        		if((j == 0) && pipeline_stalls) grandTotal[numData] += ((Numeric)value).longValue();
			        	}
		        	}
		        	// Fire update event to notify listeners of stat change
		        	fireUpdateEvent(ref, i, 1);
		        	break;
		        }
		    }
	        if ( !found ) {
	        	// This is a new stat. Create stat and insert
	        	Stat stat = new Stat(key, numData);
	        	String msg_value = data[msg_field_index].toString();
	        	boolean pipeline_stalls = msg_value.contains(PIPELINESTALL_STRING);
		        boolean execution_continued = msg_value.contains(EXECUTIONCONTINUED_STRING);
		         for (int j = 0; j < numData; j++) {
			        	value = data[colData[j]];
			        if (((Numeric)value).isValidNumber()) {
			        		stat.Update(value, j, pipeline_stalls);
			        		grandTotal[j] += ((Numeric)value).longValue();
			        		if((j == 0) && pipeline_stalls) grandTotal[numData] += ((Numeric)value).longValue();
			        	}
		        	}
	        	// Insert the Stat object at position start
		        stats.add(start, stat);
		        // Notify picture to insert it
		        fireUpdateEvent(stat, start, 2);
				return;
        	}
	    }
    }

    // Close the current slice of every stat, then pass the discontinuity on
    public void processDiscontinuity(String msg) {
        if ( stats != null) {
            for ( int i = 0; i < stats.size(); i++ ) {
    		    // Call update min max for each stat
    		    stats.get(i).UpdateMinMax();
            }
        }
        super.processDiscontinuity(msg);
	}
	
    // Return my DataFormat to upstream
    public IChannelDescriptor getFormat() {
        return fmt;
    }
IChannelDescriptor inputFmt;
}
