package com.ti.dvt.datamodel.analysis;

import com.ti.dvt.datamodel.analysis.correlation.StatAverage;
import com.ti.dvt.datamodel.core.ChannelDescriptor;
import com.ti.dvt.datamodel.core.DataModel;
import com.ti.dvt.datamodel.core.FloatingPoint;
import com.ti.dvt.datamodel.core.IChannelDescriptor;
import com.ti.dvt.datamodel.core.IDataField;
import com.ti.dvt.datamodel.core.Label;
import com.ti.dvt.datamodel.core.Numeric;
import com.ti.dvt.datamodel.core.Translator;
import com.ti.dvt.datamodel.ui.PropertyInfo;

import java.util.HashMap;

/**
 * IntervalBasedStatistics is a Data Processor that takes as input
 * 3 data fields: a time stamp, a key value and a data value. It
 * produces as output a record containing the sample time, the key
 * value and a single statistical result. The statistical result
 * is based on the data values that arrived between the current
 * sample and the previous sample.
 * 
 * The interval between successive samples can be based on
 * either the passage of time (defined by the Time field of the
 * input records) or the number of input samples.
 * 
 * The sample values are output when the interval completes.
 * No provision is made for out-of-order input data.
 * 
 * The user can configure the sampling period, the number of samples
 * and the type of interval through properties.
 * 
 * A statistical table keyed on the key value is maintained. Each
 * sample is processed according to this table. When the interval
 * completes, the relevant table entry is used to generate the
 * output record and is then reinitialized.
 */
public class IntervalBasedStatistics extends Translator {
	
	/**
	 * Per-key accumulator: the key, a count, min, max and a running average, from which one result
	 * field is picked by index.
	 */
	private static class Stat {
		
		public Stat(IDataField searchKey)
		{
			key = (IDataField)searchKey.clone();
			min = null;
			max = null;
			ave = new StatAverage();
		}
		
		/**
		 * Clear the state variables
		 */
		public void reset()
		{
			// Min and max objects are kept and only flagged stale; the next Update overwrites them
			// in place instead of allocating new ones.
			empty = true;
			ave.copy(new StatAverage());
		}
		
		public IDataField GetKey()
		{
			return key;
		}
		
		public IDataField GetCount()
		{
			return ave.GetCount();
		}
		
		public IDataField GetMin()
		{
			return min;
		}
		
		public IDataField GetMax()
		{
			return max;
		}
		
		public StatAverage GetAverage()
		{
			return ave;
		}
		
		/**
		 * Index order must match statFieldNames ("Key", "Count", "Min", "Max", "Ave", "Total"),
		 * since lookupResultField returns a position in that array. Any other index gives null.
		 */
		public IDataField GetField(int field)
		{
			switch (field)
			{
			case 0:
				return GetKey();
			case 1:
				return GetCount();
			case 2:
				return GetMin();
			case 3:
				return GetMax();
			case 4:
				return GetAverage();
			case 5:
				return GetAverage().GetTotal();
			}
			return null;
		}
		
		public void Update(IDataField value)
		{
			// A null value comes from a processor with no data column configured; only the count
			// is meant to advance here.
			if (value == null)
			{
				// count only, no min, max or average
				ave.Add(ave);				
			}
			else
			{
				ave.Add((Number)value);
				// First value ever seen for this key: the min and max objects are created as
				// clones so later in-place copies don't alter the input record.
				if (min == null || max == null)
				{
					min = (IDataField)value.clone();
					max = (IDataField)value.clone();			
				}
				else
				{
					// After reset the old min and max are still held, so the first value of a new
					// interval replaces both rather than being compared against stale bounds.
					if (empty)
					{
						min.copy(value);
						max.copy(value);
					}
					else
					{
						if (value.compareTo(min) < 0)
							min.copy(value);
						else if (value.compareTo(max) > 0)
							max.copy(value);
					}
				}
			}
			empty = false;
		}

		
		private IDataField key;
		private IDataField min;
		private IDataField max;
		private StatAverage ave;
		private boolean empty = true;
	}

	/**
	 * Constructor
	 */
	public IntervalBasedStatistics()
	{
		// initialize field names to be used to look up
		// fields in the input format
		keyFieldName = null;
		dataFieldName = null;
	}
	
	@Override
	public void processInput(IDataField[] data) {

		// The key is compared as its string form, so two key fields with equal text share one
		// accumulator.
		String key = data[colKey].toString();

		IDataField value = null;
		// The data field is cloned because the input record's fields may be reused by the upstream
		// processor after this call returns.
		if (colData >= 0)
			value = (IDataField)data[colData].clone();
		
		// With no time column, currentTime stays 0.0, so in Time mode the difference is always 0
		// and an interval completes only if samplePeriod is 0 or less.
		Double currentTime = 0.0;
		if (colTime >= 0) {
			currentTime = ((Numeric)data[colTime]).doubleValue();
			key_to_currentTime_map.put(key, currentTime);
		}
		
		if (key_to_stat_map.containsKey(key)) {
			Stat stat = key_to_stat_map.get(key);
			stat.Update(value);
			if (colTime >= 0) {
				// check to see if this is the first new sample
				// if so, then save the current time as previous
				// time
				if (!key_to_counts_map.containsKey(key)) {
					key_to_previousTime_map.put(key, currentTime);
					key_to_counts_map.put(key, 0);
				}
			}
			else if (!(key_to_counts_map.containsKey(key))) {
				key_to_counts_map.put(key, 0);
			}
		} else {
			Stat stat = new Stat(data[colKey]);
			// In Time mode the first record for a key only sets the interval start time; its value
			// is not counted. In Sample Count mode it counts as sample 1.
			if (!(getTypeOfInterval().equals("Time"))) {
				stat.Update(value);
			}
			key_to_stat_map.put(key, stat);
			key_to_counts_map.put(key, 0);
			if (colTime >= 0) {
				key_to_previousTime_map.put(key, currentTime);
			}
		}
		
		// Example: with no_of_samples = 10, counts runs 0..8 and the tenth sample (samples_seen ==
		// 10) emits and restarts the count at 0.
		int samples_seen = key_to_counts_map.get(key)+1;
		if (getTypeOfInterval().equals("Sample Count")) {
			if (samples_seen == no_of_samples) {
				key_to_counts_map.put(key, 0);
				
				if (outputBuffer != null) {
						// Output record layout set by formatOutput: [0] time, [1] key as "Source",
						// [2] selected statistic.
						outputBuffer[0].copy(data[colTime]);
						outputBuffer[1].copy(data[colKey]);
						outputBuffer[2].copy(key_to_stat_map.get(key).GetField(resultField));
				    output.getInput().processInput(outputBuffer);
				}

				// Clear the statistics for this next key/count interval
				if (no_of_samples > 0) {
					Stat stat = key_to_stat_map.get(key);
					stat.reset();
				}
			} else {
				key_to_counts_map.put(key, samples_seen);
			}
		}
		else if (getTypeOfInterval().equals("Time")) {
			// Intervals are measured from the time the previous interval closed for this key, not
			// from fixed grid boundaries; late samples stretch the interval.
			double timeDiff = currentTime - (key_to_previousTime_map.containsKey(key) ? key_to_previousTime_map.get(key) : 0.0);
			if (timeDiff >= samplePeriod) {
				key_to_counts_map.put(key, 0);
				if (outputBuffer != null) {
					outputBuffer[0].copy(data[colTime]);
					outputBuffer[1].copy(data[colKey]);	
					
					// Scales the total to a full sample period. Example: total 300 over timeDiff
					// 1.5 with samplePeriod 1.0 gives 300 / 1.5 * 1.0 = 200.
					if (normalize && resultFieldName.equals("Total")) {
						double val = ((FloatingPoint)key_to_stat_map.get(key).GetField(resultField)).doubleValue();
						double total = val/timeDiff*samplePeriod;
						((FloatingPoint)outputBuffer[2]).assign(total);
					}
					else {
						outputBuffer[2].copy(key_to_stat_map.get(key).GetField(resultField));
					}
					
			    output.getInput().processInput(outputBuffer);
				}

				// Clear the statistics for this next key/sample period interval
				if (samplePeriod > 0.) {
					Stat stat = key_to_stat_map.get(key);
					stat.reset();
					// reset previous time for this next key/sample period interval
					key_to_previousTime_map.put(key, currentTime);
				}
			} else {
				key_to_counts_map.put(key, samples_seen);
			}
		}
		
	}

	@Override
	public void processDiscontinuity(String msg) {
		// pass discontinuity on
		output.sendDiscontinuity(msg);
	}

	@Override
	public void configure(IChannelDescriptor inputFmt) throws DataModel.ConfigurationException {
		this.inputFmt = inputFmt;
		
		// get the input field indices
		colKey = lookUpField(inputFmt, keyFieldName);
		colData = lookUpField(inputFmt, dataFieldName);
		colTime = lookUpField(inputFmt, timeFieldName);
		resultField = lookupResultField(resultFieldName);
		
		// Any unresolved field leaves outputBuffer as it was, so processInput will not emit unless
		// an earlier configure succeeded.
		if ((colKey == -1) || (colData == -1) || 
			(colTime == -1) || (resultField == -1)) {
			// missing field; don't generate outputs
			return;
		}
		
		formatOutput();	
	}
	
	@Override
	public void reset() {
		// Clear the statistics for all keys
		if (key_to_stat_map != null) {
			key_to_stat_map.clear();
		}
		// Rebuilds an output format holding only the time field; this replaces the one from
		// formatOutput until configure runs again.
		if ((inputFmt != null) && (colTime != -1)) {
			outputFmt = new ChannelDescriptor(inputFmt.name());
			outputFmt.addField(inputFmt.fieldName(colTime), inputFmt.fieldType(colTime));
		}
		key_to_currentTime_map.clear();
		key_to_previousTime_map.clear();
		key_to_counts_map.clear();
	}
	
	@Override
	public void configure(DataModel dm) throws DataModel.ConfigurationException {
		super.configure(dm);
		// Re-resolves field indices against the stored input format after the model is attached.
		this.configure(inputFmt);
	}

	private void formatOutput() {
		if ((inputFmt == null) || (colTime == -1) || (resultField == -1)) {
			return;
		}
		// Create output format
		outputFmt = new ChannelDescriptor(inputFmt.name());
		outputFmt.addField(inputFmt.fieldName(colTime), inputFmt.fieldType(colTime), 
				inputFmt.getDisplayFormat(colTime), inputFmt.getMetadata(colTime));
	    outputFmt.addField("Source", Label.class);
		// The result column is always FloatingPoint, whatever type the selected statistic has;
		// copy into it depends on IDataField conversion.
		outputFmt.addField(this.getResultFieldName(), FloatingPoint.class);
	    
		outputBuffer = null;
		
		// Create an output buffer if we can
		try {
			outputBuffer = outputFmt.createRecord();
			output.setFormat(outputFmt);
			// now that we have configured, let the model know...	
			if( null != this.model )
			{
				this.model.configureProcessor(this);
			}
		} catch (IllegalAccessException e) {
			// failure; don't generate outputs
		} catch (InstantiationException e) {
			// failure; don't generate outputs
		}		
	
	} // formatOutput
	
	/**
	 * Given a name, return the index into the list of output fields
	 * of the statistical result table.
	 * 
	 * @param name the name of the result table result
	 * @return the index of the result field (-1 if no such field)
	 */
	private int lookupResultField(String name)
	{
		if (name == null)
			return -1;
		int i;
		for (i = 0; i < statFieldNames.length; i++)
		{
			// Matching ignores case, so "total" selects index 5.
			if (name.compareToIgnoreCase(statFieldNames[i]) == 0)
				break;
		}
		if (i < statFieldNames.length)
			return i;
		return -1;
	}
	
	/**
	 * Given a field name, try and look up the field, returning
	 * its field number in the given channel descriptor, or -1
	 * if any problem is encountered.
	 * 
	 * @param fmt	the channel descriptor
	 * @param name	the name of the field whose number is to
	 * 				be returned
	 * @return		the field's number or -1 if any problem
	 * 				is encountered
	 */
	private int lookUpField(IChannelDescriptor fmt, String name)
	{
		int result = -1;
		
		// make sure we have a valid fmt and name
		if ( fmt == null || name == null || name.length() < 1 )
			return -1;
		
		try
		{
			result = fmt.findField(name);
		}
		catch (NoSuchFieldException e)
		{
		    // failure; leave result = -1
			result = -1;
		}
		
		return result;
	} // lookupField

	/**
	 * Called by methods when a dataProcessor property (data field name) is changed.
	 * 
	 * @param objName the property to change
	 * @param oldVal the current (about to be replaced) value
	 * @param newVal the new value
	 */
	private void modifyStringField( String objName, String oldVal, String newVal )
	{
		// let the model know...	
		if( null != model )
		{
			model.firePropertyChangeEvent( this, objName, oldVal, newVal );
			model.configureProcessor( this );
		}

	} // modifyStringField

	/**
	 * Get method for data field name property.
	 * 
	 * @return the name of the data field
	 */
	public String getDataFieldName() {
		return dataFieldName;
	}

	/**
	 * Set method for data field name property.
	 * 
	 * @param dataFieldName the name of the data field to set
	 */
	public void setDataFieldName( String dataFieldName ) {
		// Reference comparison: an equal string held in a different object still fires a property
		// change and reconfigures the processor.
		if( this.dataFieldName == dataFieldName )
			return;			

		String oldObj = this.dataFieldName;
		this.dataFieldName = dataFieldName;
		modifyStringField( "dataFieldName", oldObj, dataFieldName );
	}

	/**
	 * Get method for key field name property.
	 * 
	 * @return the name of the key field
	 */
	public String getKeyFieldName() {
		return keyFieldName;
	}

	/**
	 * Set method for key field name property.
	 * 
	 * @param keyFieldName the name of the key field to set
	 */
	public void setKeyFieldName( String keyFieldName ) {
		if( this.keyFieldName == keyFieldName )
			return;			

		String oldObj = this.keyFieldName;
		this.keyFieldName = keyFieldName;
		modifyStringField( "keyFieldName", oldObj, keyFieldName );
	}
	
	/**
	 * Get method for time field name property.
	 * 
	 * @return the name of the time field
	 */
	public String getTimeFieldName() {
		return timeFieldName;
	}

	/**
	 * Set method for time field name property.
	 * 
	 * @param timeFieldName the name of the time field to set
	 */
	public void setTimeFieldName( String timeFieldName ) {
		if( this.timeFieldName == timeFieldName )
			return;			

		String oldObj = this.timeFieldName;
		this.timeFieldName = timeFieldName;
		modifyStringField( "timeFieldName", oldObj, timeFieldName );
	}	
	
	/**
	 * Get method for selected result field name property.
	 * 
	 * @return the name of the result field
	 */
	public String getResultFieldName() {
		return resultFieldName;
	}

	/**
	 * Gets a PropertyInfo object
	 * @return PropertyInfo object
	 */
	public Object getResultFieldNameInfo() {
		return new PropertyInfo( statFieldNames );
	}	

	/**
	 * Set method for selected result field name property.
	 * 
	 * @param resultFieldName the name of the result field to report
	 */
	public void setResultFieldName( String resultFieldName ) {
		if( this.resultFieldName == resultFieldName )
			return;			

		String oldObj = this.resultFieldName;
		this.resultFieldName = resultFieldName;
		modifyStringField( "resultFieldName", oldObj, resultFieldName );
	}	

	/**
	 * Get method for sample period property.
	 * 
	 * @return the sample period
	 */
	public double getSamplePeriod() {
		return samplePeriod;
	}

	/**
	 * Set method for sample period property.
	 * 
	 * @param samplePeriod	the sample period
	 */
	public void setSamplePeriod(double samplePeriod) {
		this.samplePeriod = samplePeriod;
	}

	/**
	 * Get method for number of samples property.
	 * 
	 * @return the number of samples
	 */
	public int getNumberOfSamples() {
		return no_of_samples;
	}

	/**
	 * Set method for number of samples property.
	 * 
	 * @param no_of_samples	the number of samples
	 */
	public void setNumberOfSamples(int no_of_samples) {
		this.no_of_samples = no_of_samples;
	}
	
	/**
	 * Get method for type of interval property.
	 * 
	 * @return the type of interval
	 */
	public String getTypeOfInterval() {
		return type_of_interval;
	}
	
	/**
	 * Gets a PropertyInfo object
	 * @return PropertyInfo object
	 */
	public Object getTypeOfIntervalInfo() {
		return new PropertyInfo( intervalTypeNames );
	}	

	/**
	 * Set method for type of interval property.
	 * 
	 * @param type_of_interval	the type of interval
	 */
	public void setTypeOfInterval( String type_of_interval) {
		if( this.type_of_interval == type_of_interval )
			return;			

		String oldObj = this.type_of_interval;
		this.type_of_interval = type_of_interval;
		modifyStringField( "TypeOfInterval", oldObj, type_of_interval );
	}	
	
	public boolean isNormalizeTotalOverSamplePeriod() {
		return normalize;
	}

	public void setNormalizeTotalOverSamplePeriod(boolean normalize) {
		this.normalize = normalize;
	}
	
	/**
	 * The input channel descriptor
	 */
	private IChannelDescriptor inputFmt;
	
	/**
	 * The field number for the key field
	 */
	private int colKey;
	
	/**
	 * The key field name (configuration property)
	 */
	private String keyFieldName;
	
	/**
	 * The field number for the data field
	 */
	private int colData;
	
	/**
	 * The data field name (configuration property)
	 */
	private String dataFieldName;
	
	/**
	 * The field number for the time stamp
	 */
	private int colTime;
	
	/**
	 * The time field name (configuration property)
	 */
	private String timeFieldName = "Time";
	
	/**
	 * The field number for the result field
	 */
	private int resultField;
	
	/**
	 * The name of the result field (configuration property)
	 */
	private String resultFieldName = "Total";
	
	/**
	 * A record buffer for the output record
	 */
	private IDataField[] outputBuffer;
	
	/**
	 * A hash table for statistics accumulation on each
	 * key value. The key values used in this hash table
	 * are those gleaned from the input records.
	 */
	private HashMap<String, Stat> key_to_stat_map = new HashMap<String, Stat>();
		
	/**
	 * The channel descriptor for the output record
	 */
	private IChannelDescriptor outputFmt;

	/**
	 * The products (and derived products) that can be obtained
	 * from the statistical tables. These can be selected using
	 * the Result Field property.
	 */
	private String[] statFieldNames = {"Key", "Count", "Min", "Max", "Ave", "Total"};
	
	/**
	 * A hash table for current timeStamp and key
	 */	
	private HashMap<String, Double> key_to_currentTime_map = new HashMap<String, Double>();

	/**
	 * A hash table for previous timeStamp and key
	 */	
	private HashMap<String, Double> key_to_previousTime_map = new HashMap<String, Double>();

	/**
	 * A hash table for number of samples received and current key
	 */	
	private HashMap<String, Integer> key_to_counts_map = new HashMap<String, Integer>();
	
	/**
	 * Period of the sampling interval in terms of time 
	 * (configuration property)
	 */
	private double samplePeriod = 0.;
	
	/**
	 * Period of the sampling interval in terms of the number 
	 * of samples received
	 * (configuration property)
	 */
	private int no_of_samples = 10;
	
	/**
	 * Type of interval
	 * (configuration property)
	 */
	private String type_of_interval = "Time";
	
	/**
	 * The list of interval types
	 */
	
	private String[] intervalTypeNames = {"Time", "Sample Count"};
   
    /**
     * Defines if in case of Total field selection the computed total 
     * should be normalized over the sample period
     */
    private boolean normalize = false;

}
