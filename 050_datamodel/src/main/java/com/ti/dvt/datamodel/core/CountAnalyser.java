/*
 * Groups incoming records by the value of a key field and keeps, for each distinct key, a running
 * count plus the minimum, maximum, average, total and optional percentage of one or more numeric
 * data fields. configure resolves the key, data and partial fields against the input descriptor,
 * and configureOutputFormat then builds the output layout: Index, key, count, a block of
 * statistics columns per data field, optional pass-through columns and an optional key-percentage
 * column. processInput binary-searches a list of Stat rows kept sorted by key, updating the
 * matching row or inserting a new one at its sorted position, and fires an update event in both
 * cases. getReferenceToRecord, getField and getRecord read those rows back using the column
 * indices and stride computed during layout, so configure must run before input arrives and again
 * whenever a property changes the layout.
 */
package com.ti.dvt.datamodel.core;

import com.ti.dvt.datamodel.core.Average;
import com.ti.dvt.datamodel.core.ChannelDescriptor;
import com.ti.dvt.datamodel.core.DataModel;
import com.ti.dvt.datamodel.core.FloatingPoint;
import com.ti.dvt.datamodel.core.IChannelDescriptor;
import com.ti.dvt.datamodel.core.IDataField;
import com.ti.dvt.datamodel.core.Numeric;
import com.ti.dvt.datamodel.core.ULong;
import com.ti.dvt.datamodel.metadata.VariableStore;
import com.ti.dvt.datamodel.ui.Logger;
import com.ti.dvt.datamodel.ui.PropertyInfo;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Rows live in stats, one Stat per distinct key, kept ascending by key so processInput can
 * binary-search them; output column positions come from the *FieldIndex fields and
 * numStatisticsFields.
 */
public class CountAnalyser extends Buffer 
	{

	//class for statistics buffer
	private class Stat 
		{
		/**
		 * Row position, rewritten by getReferenceToRecord each time the row is fetched, because
		 * insertions shift later rows.
		 */
		private ULong index;        /* record index */
		/**
		 * Cloned at construction; processInput compares incoming keys against it to keep rows in
		 * sorted order.
		 */
		private IDataField  key;    /* key for searching */
		/**
		 * One slot per data field, null until the first valid value arrives; later values are
		 * copied into these same objects.
		 */
		private IDataField [] min;
		private IDataField [] max;    
		/**
		 * One Average per data field; its count and total back the Count, Average, Total and
		 * Percent columns.
		 */
		private Average [] ave;
		private int numData;
		/**
		 * partial[i] is true while a multi-record value for data field i is being assembled;
		 * partialValue[i] holds its running integer sum and is null between such values.
		 */
		private Boolean [] partial; 
		private ULong [] partialValue;
		/**
		 * Pass-through field values captured from the record that created this row; null when none
		 * were captured.
		 */
		private IDataField [] m_data;
		
		/**
		 * With num 0 (no data fields), ave and partial still get one slot so Update(null, 0, ...)
		 * has somewhere to count, while min and max stay empty arrays.
		 */
		public Stat(IDataField searchKey, int num) 
			{
			index = new ULong();              
			numData = num;
	        key = (IDataField)searchKey.clone();
	        max = new IDataField[numData];		
	        min = new IDataField[numData];
	        if(num != 0)
	        	{
	        	ave = new Average[numData];
		        partial =  new Boolean[numData];
		        partialValue = new ULong[numData];
		        for(int i = 0; i < numData; i++)
		        	{
		        	ave[i] = new Average();
		        	partial[i] = false;
		        	}
	        	}
	        else
	        	{
	        	ave = new Average[1];
	        	ave[0] = new Average();
		        partial =  new Boolean[1];
		        partialValue = new ULong[1];
		        partial[0] = false;        		
	        	}
	        m_data = null;
			}
		
		public ULong getIndex()
			{
			return index;
			}
		
		
	        protected void setIndex(long i ){
	            index.setLong(i);
	        }
		
		public IDataField GetKey() 
			{ 
			return key; 
			}   
		
		/**
		 * The row count is taken from the first data field's Average.
		 */
		public IDataField GetCount()
			{
			return ave[0].GetCount();
			}
		
		public IDataField GetMin(int indData) 
			{ 
			return min[indData]; 
			}
		
		public IDataField GetMax(int indData) 
			{ 
			return max[indData]; 
			} 
		
		public Average GetAverage(int indData)
			{
			return ave[indData];
			}
		
		public IDataField [] getData()
			{
			return m_data;
			}
		
		
		/**
		 * Share of grandTotal held by this row's total for data field indData, as a percentage: a
		 * total of 25 with a grand total of 200 gives 12.5. Returns 0 when grandTotal is not
		 * positive.
		 */
		public FloatingPoint GetPercent(int indData, double grandTotal)
			{
			FloatingPoint percent = new FloatingPoint(0.0);

			if (grandTotal > 0.0)
				{
				percent.assign(GetAverage(indData).GetTotal().doubleValue() /
						grandTotal * 100.0);
				}

			return percent;
			}
		
		/**
		 * The array is cloned and then each element is replaced by its own clone, so the row holds
		 * its own field objects rather than the input record's.
		 */
		public void setData(IDataField [] data)
			{
			m_data = data.clone();
			int i = 0;
			for (IDataField field: data)
				{
				m_data[i] = (IDataField)field.clone();
				i++;
				}
			}
		
		
		/**
		 * Folds one value of data field indData into the row. partialData, when given, marks
		 * multi-record values: a nonzero value starts accumulating, and while accumulating any
		 * value other than 1 ends it, 0 included. E.g. values 3, 4, 5 with partialData 1, 1, 2:
		 * the first call Adds 3, the next two use AddPartial, and the third ends the sequence so
		 * min and max see the sum 12. Ending with -1 skips the min/max step.
		 */
		public void Update(IDataField value, int indData, IDataField partialData)
			{
			boolean bEndPartial = false;
			
			if ((partialData != null) && (((Number)partialData).intValue() != 0))
				{
				partial[indData] = true;				
				}
			
			if (partial[indData])
				{
				if ((partialData != null) && (((Number)partialData).intValue() != 1))
					{
					bEndPartial = true;
					}	
				}
			
			// A null value comes from rows with no data fields; it updates the Average only
			// outside a partial sequence and never touches min or max.
			if (value == null)
				{
				if (!partial[indData])
					{
					ave[indData].Add(ave[indData]);
					}
				return;
				}
			
			if (partial[indData])
				{
				// Only the first chunk goes through Add; the rest use AddPartial, while the
				// integer sum is tracked separately for min and max.
				if (partialValue[indData] == null)
					{
					partialValue[indData] = new ULong(0L);
					ave[indData].Add((Number)value);
					}
				else
					{
					ave[indData].AddPartial((Number)value);
					}
				
				partialValue[indData].setLong(partialValue[indData].longValue() + ((Number)value).longValue());
				
				if (bEndPartial == false)
					{
					//won't add to min and max until later
					return;
					}
				else
					{
					// The accumulated sum becomes the value tested against min and max, and the
					// partial state is cleared for the next sequence.
					value = partialValue[indData];
					partial[indData] = false;
					partialValue[indData] = null;
					
					if (((Number)partialData).intValue() == -1)
						{
						return;
						}
					}
				}
			else
				{
				// Invalid numbers still count as a sample, contributing 0, but are kept out of min
				// and max below.
				if (((Numeric)value).isValidNumber() == true)
					{
					ave[indData].Add((Number)value);
					}
				else
					{
					ave[indData].Add(0);
					}
				}
			
			if (((Numeric)value).isValidNumber() == true)
				{
				// The first valid value seeds both extremes with separate clones, so a later
				// copy() into one does not change the other.
				if ((min[indData] == null) || (max[indData] == null))	
					{
					min[indData] = (IDataField)value.clone();
					max[indData] = (IDataField)value.clone();
					}	
				else 
					{
					// Since min never exceeds max, a value below min cannot also be above max, so
					// max is only checked in the else branch.
					if (value.compareTo(min[indData]) < 0)		
						{		  
						min[indData].copy(value);
						}		
					else if (value.compareTo(max[indData]) > 0) 	
						{			 
						max[indData].copy(value);
						}	
					}		
				}
			}
		}
	
	/**
	 * Separator used when parsing the pass-through and label lists.
	 */
	private static final String FIELD_DELIMETER = ",";
	
	/**
	 * Output column positions found by configureOutputFormat for the key, count and the first data
	 * field's statistics; -1 when the column is absent. Data field i's columns sit
	 * numStatisticsFields * i further on.
	 */
	private int colKeyFieldIndex;
	private int countsFieldIndex;
	private int minFieldIndex;
	private int maxFieldIndex;
	private int averageFieldIndex;
	private int totalFieldIndex;
	private int percentFieldIndex;
	/**
	 * numFixedFields counts the Index, key and count columns ahead of the statistics;
	 * numStatisticsFields is the width of one data field's block, used as the stride.
	 */
	private int numFixedFields;
	private int numStatisticsFields;
	private String fieldNameForCounts = "Count";
	private String fieldNameForPercents = "Percent";
	private String dataFieldName; //for GUI data member
	private String dataFieldLabelList; //for GUI data member
	private String totalFormat; //total column display type (e.g., double, integer, etc.)
	/**
	 * Trimmed names parsed from dataFieldName, parallel to colData (their input column indices)
	 * and grandTotal.
	 */
	private String[] dataFields;
	private String keyFieldName; //for GUI data member
	private int keyFieldIndex; //for calculations
	private boolean showKeyPercentage;
	private String keyPercentageFieldName;
	private int keyPercentageFieldIndex;
	/**
	 * Number of input records processed since the last clear or layout build; denominator of the
	 * key percentage.
	 */
	private long keyTotalCount;
	private int [] colData;//for calculations
	private int numData;
	private ArrayList<Stat> stats;
	IChannelDescriptor inputFmt;
	/**
	 * Name and input column of the field that drives multi-record accumulation in Stat.Update; the
	 * index is -1 when unset.
	 */
	private String m_sPartialField;
	private int m_nPartialField;
	/**
	 * Pass-through names and their input column indices are kept parallel; an index of -1 marks a
	 * name not found in the input, which gets no output column.
	 */
	private boolean m_bPassthroughAllFields;
	private String m_asPassthroughFields[];
	private int m_anPassthroughFields[];
	/**
	 * When set, the layout omits the count, min, max and average columns.
	 */
	boolean showKeyAndTotalOnly;
	
	private boolean percent_field = false;
	/**
	 * Per data field sum of every value seen for keys outside kVNIPC_List; accumulated only while
	 * percent output is on.
	 */
	private double[] grandTotal;
	private String keyValuesNotInPercentCalculations="";
	/**
	 * keyValuesNotInPercentCalculations split on commas by configure; entries are not trimmed.
	 */
	private String[] kVNIPC_List;
	
	/**
	 * Indices start at -1 so nothing counts as an output column until configure builds the layout.
	 */
	public CountAnalyser() {
		colData = null;
		colKeyFieldIndex = -1;
		countsFieldIndex = -1;
		minFieldIndex = -1;
		maxFieldIndex = -1;
		averageFieldIndex = -1;
		totalFieldIndex = -1;
		percentFieldIndex = -1;
		numFixedFields = -1;
		numStatisticsFields = -1;
		totalFormat = null;		
		keyFieldName = null;
		dataFieldName = null;
		m_sPartialField = null;
		
		m_bPassthroughAllFields = false;
		m_asPassthroughFields = null;
		m_anPassthroughFields = null;
		showKeyAndTotalOnly = false;
		
		showKeyPercentage = false;
		keyPercentageFieldName = null;
		keyPercentageFieldIndex = -1;
        }

	public String getKeyField() {
		return keyFieldName;
	}

	/**
	 * With a model attached, announces the change and asks the model to reconfigure this
	 * processor; several setters below follow the same pattern.
	 */
	public void setKeyField(String name) 
		{
		if (keyFieldName != name) 
			{
			String oldKeyField = keyFieldName;
			keyFieldName = name;
			if (model != null) 
				{
				model.firePropertyChangeEvent(this, "keyField", oldKeyField, keyFieldName);
				model.configureProcessor(this);
				}
			}
		}
	
	

	public boolean isShowKeyPercentage() {
		return showKeyPercentage;
	}

	public void setShowKeyPercentage(boolean showKeyPercentage) {
		this.showKeyPercentage = showKeyPercentage;
	}

	public String getKeyPercentageFieldName() {
		return keyPercentageFieldName;
	}

	public void setKeyPercentageFieldName(String keyPercentageFieldName) {
		this.keyPercentageFieldName = keyPercentageFieldName;
	}

	public String getFieldNameForCounts() {
		return fieldNameForCounts;
	}

	public void setFieldNameForCounts(String name) 
		{
		if (fieldNameForCounts != name) 
			{
			String oldCountDisplayName = fieldNameForCounts;
			fieldNameForCounts = name;
			if (model != null) 
				{
				model.firePropertyChangeEvent(this, "fieldNameForCounts", oldCountDisplayName, fieldNameForCounts);
				model.configureProcessor(this);
				}
			}
		}

	public String getDataField() {
		return dataFieldName;
	}

	public void setDataField(String name) 
		{
		if (dataFieldName != name) 
			{
			String oldDataField = dataFieldName;
			dataFieldName = name;
			if (model != null) 
				{
				model.firePropertyChangeEvent(this, "dataField", oldDataField, dataFieldName);
				model.configureProcessor(this);
				}
			}
		}
	
	public String getDataFieldLabelList()
		{
		return dataFieldLabelList;
		}
	
	/**
	 * Rebuilds the output format before the event so listeners see the new labels already in
	 * place.
	 */
	public void setDataFieldLabelList(String value)
		{
		if (dataFieldLabelList != value) 
			{
			String oldDataFieldLabelList = dataFieldLabelList;
			dataFieldLabelList = value;
			if (model != null) 
				{
				configureOutputFormat();
				model.firePropertyChangeEvent(this, "dataFieldLabelList", oldDataFieldLabelList, dataFieldLabelList);
				model.configureProcessor(this);				
				}
			}
		}

	public String getDisplayTotalAs() 
		{
		return totalFormat;
		}


	/**
	 * Integer makes getRecord round min, max and total, and in multi-field layouts also types the
	 * Total columns as ULong.
	 */
	public void setDisplayTotalAs(String name) 
		{
		if (totalFormat != name) 
			{
			String old = totalFormat;
			totalFormat = name;
	
			if (model != null) 
				{
				model.firePropertyChangeEvent(this, "DisplayTotalAs", old, totalFormat);
				model.configureProcessor(this);
				}
			}
		}
	
	public Object getDisplayTotalAsInfo()
		{
		return new PropertyInfo(0);
		}
	
	/**
	 * Reruns configure on the stored input descriptor, which starts a new, empty stats list;
	 * configuration errors are logged, not thrown.
	 */
	public void setPartialField(String sPartialField)
		{
		if (m_sPartialField != sPartialField)
			{
			m_sPartialField = sPartialField;
			
			if (model != null) 
				{
				try
					{
					configure(inputFmt);
					model.configureProcessor(this);
					} 
				catch (DataModel.ConfigurationException e) 
					{
					Logger.error("Configuration Exception in count analyzer", e, this.getName());
					} 
				}
			}
		}
	
	public String getPartialField()
		{
		return m_sPartialField;
		}
	
	public boolean getPassthroughAllFields()
		{
		return m_bPassthroughAllFields;
		}
	
	/**
	 * Turning this on lists every input field by name and position, so inputFmt must already be
	 * set; turning it off drops the list.
	 */
	public void setPassthroughAllFields(boolean bPassthroughAllFields)
		{
		if (m_bPassthroughAllFields != bPassthroughAllFields)
			{
			m_bPassthroughAllFields = bPassthroughAllFields;
			
			if (m_bPassthroughAllFields)
				{
				m_asPassthroughFields = new String[inputFmt.fieldCount()];
				m_anPassthroughFields = new int[m_asPassthroughFields.length];
				
				for (int i = 0; i < m_asPassthroughFields.length; i++)
					{
					m_asPassthroughFields[i] = inputFmt.fieldName(i);	
					m_anPassthroughFields[i] = i;
					}
				}
			else
				{
				m_asPassthroughFields = null;
				m_anPassthroughFields = null;
				}
			
			if (model != null) 
				{
				configureOutputFormat();
				model.configureProcessor(this);
				}
			}
		}
	
	public Object getPassthroughAllFieldsInfo()
		{
		return new PropertyInfo(3);
		}
	
	/**
	 * Joins the selected names with commas, the inverse of setPassthroughFields; returns an empty
	 * string when none are set.
	 */
	public String getPassthroughFields()
		{
		String sPassthroughFields = null;
		
		if ((m_asPassthroughFields == null) || (m_asPassthroughFields.length == 0))
			{
			return "";
			}

		for (String s: m_asPassthroughFields)
			{
			if (sPassthroughFields != null)
				{
				sPassthroughFields += "," + s;
				}
			else
				{
				sPassthroughFields = s;
				}
			}
		
		return sPassthroughFields;
		}
	
	/**
	 * Parses a comma list such as "a, b" into trimmed names; an empty or blank string clears the
	 * list. Input indices are allocated here but filled by configureOutputFormat, and selecting
	 * names turns off pass-through of all fields.
	 */
	public void setPassthroughFields(String sPassthroughFields)
		{
		String asPassthroughFields[] = (String [])null;
		
		sPassthroughFields = sPassthroughFields.trim();
		
		if (sPassthroughFields.length() != 0)
			{
			asPassthroughFields = sPassthroughFields.split(FIELD_DELIMETER);
			
			for (int i = 0; i < asPassthroughFields.length; i++)
				{
				asPassthroughFields[i] = asPassthroughFields[i].trim();
				}
			}
		
		// split returns a new array, so this branch runs whenever the text is non-empty.
		if (m_asPassthroughFields != asPassthroughFields)
			{
			m_bPassthroughAllFields = false;
			m_asPassthroughFields = asPassthroughFields;
	
			if (m_asPassthroughFields != null)
				{
				m_anPassthroughFields = new int[m_asPassthroughFields.length];
				}
			else
				{
				m_anPassthroughFields = null;
				}
			
			if (model != null) 
				{
				configureOutputFormat();
				model.configureProcessor(this);
				}
			}
		}
	
	
	/**
	 * Reruns configure directly, even without a model, because the percent column changes the
	 * stride.
	 */
	public void setOutputPercent(boolean opt)
		{
		percent_field = opt;
		try 
			{
			configure(inputFmt);					
			} 
		catch (DataModel.ConfigurationException e) 
			{
			e.printStackTrace();
			} 
		}
	
	public boolean getOutputPercent()
		{
		return percent_field;
		}
	
	public Object getOutputPercentInfo()
		{
		return new PropertyInfo(3);
		}
	
	public String getFieldNameForPercents() 
		{
		return fieldNameForPercents;
		}
	

	public void setFieldNameForPercents(String name) 
		{
		if (fieldNameForPercents != name) 
			{
			String oldPercentDisplayName = fieldNameForPercents;
			fieldNameForPercents = name;
			if (model != null) 
				{
				model.firePropertyChangeEvent(this, "fieldNameForPercents", oldPercentDisplayName, fieldNameForPercents);
				model.configureProcessor(this);
				}
			}
		}

	public String getKeyValuesNotInPercent() 
		{
		return keyValuesNotInPercentCalculations;
		}
	

	/**
	 * Re-parses the exclusion list through configure; like setPartialField, this rebuilds the
	 * stats list.
	 */
	public void setKeyValuesNotInPercent(String values) 
		{
		if (keyValuesNotInPercentCalculations != values) 
			{
			String oldkeyValuesNotInPercentCalculations = keyValuesNotInPercentCalculations;
			keyValuesNotInPercentCalculations = values;
			if (model != null) 
				{
				try 
					{
					configure(inputFmt);
					} 
				catch (DataModel.ConfigurationException e) 
					{
					e.printStackTrace();
					} 

				model.firePropertyChangeEvent(this, "keyValuesNotInPercent", 
						oldkeyValuesNotInPercentCalculations, keyValuesNotInPercentCalculations);
				model.configureProcessor(this);
				}
			}
		}
	

	/**
	 * Exact match of the key's string form against the exclusion entries.
	 */
	private boolean omitFromPercent(String value) {
		for (String s: kVNIPC_List) 
			{
			if (s.equals(value))
				{
				return true;
				}
			}
		return false;
		}

	//calculate only totals (no_min, no_ max, no_average)
	public void setShowKeyAndTotalOnly(boolean showKeyAndTotalOnly) 
		{
		// This neither rebuilds the layout nor calls configureProcessor; the flag takes effect
		// when configureOutputFormat next runs.
		boolean old = this.showKeyAndTotalOnly;
		this.showKeyAndTotalOnly = showKeyAndTotalOnly;
		if (model != null) {
			model.firePropertyChangeEvent(this, "showKeyAndTotalOnly",
					old, showKeyAndTotalOnly);
			}
		}
	
	public boolean getShowKeyAndTotalOnly() 
		{
		return showKeyAndTotalOnly;
		}

	public Object getShowKeyAndTotalOnlyInfo()
		{
		return new PropertyInfo(3);
		}	
	
	/**
	 * Resolves names against the input descriptor in order: key field, data fields, exclusion
	 * list, partial field. Data and partial fields are looked up only when a key field is named,
	 * so without one numData stays 0. A missing field raises ConfigurationException. Ends with a
	 * fresh stats list and layout, discarding earlier rows.
	 */
	public void configure(IChannelDescriptor inputFmt) throws DataModel.ConfigurationException 
		{
		reset();
		if (inputFmt == null) return;		
		this.inputFmt = inputFmt;
		String lookForField = keyFieldName;
		keyFieldIndex = -1;
		m_nPartialField = -1;
		numData = 0;
		try 
			{			
			if (keyFieldName != null && keyFieldName.length() > 0) 
				{
				keyFieldIndex = inputFmt.findField(lookForField);
				if(dataFieldName != null && dataFieldName.length() > 0)
					{
					int index = -1;
					numData = 1;
					// Counts commas to size the arrays: "a, b,c" gives numData 3.
					while((index = dataFieldName.indexOf(',', index + 1)) != -1)
						numData++;

					//configure all data fields
					dataFields = new String[numData];					
					colData = new int[numData];
					grandTotal = new double[numData];
					if(numData == 1)//only one data field
						{
						dataFields[0] = dataFieldName.trim();
						colData[0] = inputFmt.findField(dataFields[0]);
						}
					else
						{
						int beginIndex = -1;
						int endIndex = -1;					
						for(int i = 0; i < numData; i++)
							{
							// Walks from one comma to the next; the last name runs to the end of
							// the string.
							beginIndex = endIndex + 1;
							endIndex = dataFieldName.indexOf(',', beginIndex);							
							if(endIndex != -1)
								{
								dataFields[i] = dataFieldName.substring(beginIndex, endIndex).trim();
								}
							else //last data field
								{
								dataFields[i] = dataFieldName.substring(beginIndex).trim();								
								}
							colData[i] = inputFmt.findField(dataFields[i]);							
							}
						}				
					}
				// Split once here so omitFromPercent does not re-split per record.
				kVNIPC_List = keyValuesNotInPercentCalculations.split(",");

				if (m_sPartialField != null && m_sPartialField.length() > 0)
					{
					m_nPartialField = inputFmt.findField(m_sPartialField);
					}
				}
			}
		catch (NoSuchFieldException e) 
			{
			DataModel.ConfigurationException c = new DataModel.ConfigurationException("Can't find the input field " + lookForField);
			c.setDataProcessor(this);
			throw c;
			}
		
		stats = new ArrayList<Stat>();
		configureOutputFormat();
		}
	
	
	/**
	 * Builds fmt column by column, recording positions as it goes. E.g. key set, count shown, data
	 * fields A and B, percent on: Index 0, key 1, Count 2 (numFixedFields 3), A Min to A Percent
	 * at 3 to 7, B Min to B Percent at 8 to 12, stride 5, pass-through from 13, then the
	 * key-percentage column if enabled.
	 */
	private void configureOutputFormat() 
		{
		String[] dataFieldLabel = (String[])null;

		if (dataFieldLabelList != null && dataFieldLabelList.length() > 0) 
			{
			String _dataFieldLabelList = null;
			VariableStore variableStore = getMetadataStore().getVariableStore();
			String variableName;

			// The label list may name a variable in the metadata store, in which case that
			// variable's current value is parsed instead.
			if ((variableName = VariableStore.isVariable(dataFieldLabelList)) != null) 
				{
				if (variableStore != null) 
					{
					_dataFieldLabelList = (String)
						getMetadataStore().getVariableStore().getVariableValue(variableName);
					}
				} 
			else 
				{
				_dataFieldLabelList = dataFieldLabelList;
				}

			if (_dataFieldLabelList != null && _dataFieldLabelList.length() > 0) 
				{
				int index = -1;
				int numLabels = 1;		

				// Labels are parsed like data field names; they are used only when there are two
				// or more data fields.
				while ((index = _dataFieldLabelList.indexOf(FIELD_DELIMETER.charAt(0), index + 1)) != -1)
					{
					numLabels++;
					}
				dataFieldLabel = new String[numLabels];
				int beginIndex = -1;
				int endIndex = -1;		

				for(int i = 0; i < numLabels; i++)
					{
					beginIndex = endIndex + 1;
					endIndex = _dataFieldLabelList.indexOf(FIELD_DELIMETER.charAt(0), beginIndex);
					if (endIndex != -1) 
						{
						dataFieldLabel[i] = _dataFieldLabelList.substring(beginIndex, endIndex).trim();
						}
					else //last data field
						{
						dataFieldLabel[i] = _dataFieldLabelList.substring(beginIndex).trim();								 
						}
					}
				}
			}
				
		fmt = new ChannelDescriptor(inputFmt.name());
		colKeyFieldIndex = -1;
		countsFieldIndex = -1;
		minFieldIndex = -1;
		maxFieldIndex = -1;
		averageFieldIndex = -1;
		totalFieldIndex = -1;
		percentFieldIndex = -1;
		keyPercentageFieldIndex = -1;
		keyTotalCount = 0;
		int fieldIndex = 0;
		
		//  add the offset field
		fmt.addField("Index", ULong.class);
		if(keyFieldIndex >= 0) 
			{
			fmt.addField(inputFmt.fieldName(keyFieldIndex), inputFmt.fieldType(keyFieldIndex));
			fieldIndex++;
			colKeyFieldIndex = fieldIndex;
			}
		if(!showKeyAndTotalOnly) 
			{
			fmt.addField(fieldNameForCounts, ULong.class);
			fieldIndex++;
			countsFieldIndex = fieldIndex;
			}
		
		// fieldIndex is the last fixed column, so the statistics start one after it.
		numFixedFields = fieldIndex + 1;
		if(numData > 1)
			{
			// Only the first data field's columns advance fieldIndex and set the *FieldIndex
			// positions; later fields reach theirs through the stride.
			for(int i = 0; i < numData; i++) 
				{
				String fieldName;
				// Missing or empty labels fall back to the data field name.
				if ((dataFieldLabel != null) && (dataFieldLabel.length > i) &&
						(dataFieldLabel[i] != null) && (dataFieldLabel[i].length() > 0))		
					{
					fieldName = dataFieldLabel[i];
					}
				else //dataFieldLabel is null or not a long enough to have a field name for this field
					{
					fieldName = dataFields[i];					
					}
									
				if(!showKeyAndTotalOnly) 
					{
					fmt.addField(fieldName + " Min", inputFmt.fieldType(colData[i]));	
					if(i==0) 
						{ 
						fieldIndex++;
						minFieldIndex = fieldIndex;
						}
					fmt.addField(fieldName + " Max", inputFmt.fieldType(colData[i]));
					if(i==0) 
						{
						fieldIndex++;
						maxFieldIndex = fieldIndex;
						}
					fmt.addField(fieldName + " Average", Average.class);
					if(i==0) 
						{
						fieldIndex++;
						averageFieldIndex = fieldIndex; 
						}
					}
				
				if(totalFormat != null && totalFormat.compareToIgnoreCase("Integer") == 0)
					{
					fmt.addField(fieldName + " Total", ULong.class); 
					}
				else 
					{
					fmt.addField(fieldName + " Total", new Average().GetTotal().getClass()); 
					}
				if(i==0)
					{
					fieldIndex++;
					totalFieldIndex = fieldIndex;
					}
				if(percent_field)
					{
					fmt.addField(fieldName + " " + fieldNameForPercents, FloatingPoint.class);
					if (i == 0) 
						{
						fieldIndex++;
						percentFieldIndex = fieldIndex;
						} 
					}
				}
			}
		else if (numData == 1)
			{
			// A single data field gets unprefixed column names, and its Total column always has
			// the Average total's type.
			if(!showKeyAndTotalOnly) 
				{
				fmt.addField("Min", inputFmt.fieldType(colData[0]));	
				fieldIndex++;
				minFieldIndex = fieldIndex;
				fmt.addField("Max", inputFmt.fieldType(colData[0]));
				fieldIndex++;
				maxFieldIndex = fieldIndex;
				fmt.addField("Average", Average.class);
				fieldIndex++;
				averageFieldIndex = fieldIndex; 
				}
			fmt.addField("Total", new Average().GetTotal().getClass()); 
			fieldIndex++;
			totalFieldIndex = fieldIndex;
			if(percent_field)
				{
				fmt.addField(fieldNameForPercents, FloatingPoint.class);
				fieldIndex++;
				percentFieldIndex = fieldIndex;
				}
			}
		// fieldIndex now points at the first data field's last column. With min, max, average,
		// total and percent the stride is 5; with showKeyAndTotalOnly and no percent it is 1.
		numStatisticsFields = fieldIndex + 1 - numFixedFields;//number of statistical fields per data field
		if (m_bPassthroughAllFields)
			{
			// pass through all of the fields
			for (int i = 0; i < inputFmt.fieldCount(); i++)
				{
				fmt.addField(inputFmt.fieldName(i), inputFmt.fieldType(i));
				}
			}
		else if (m_asPassthroughFields != null && m_anPassthroughFields != null)
			{
			// pass through user selected fields
			for (int i = 0; i < m_asPassthroughFields.length; i++)
				{
				// A name missing from the input gets index -1 and no column; processInput skips it
				// too, so captured values line up with the columns.
				try {
					m_anPassthroughFields[i] = inputFmt.findField(m_asPassthroughFields[i]);
					fmt.addField(m_asPassthroughFields[i], inputFmt.fieldType(m_anPassthroughFields[i]));
				} catch (NoSuchFieldException e) {
					m_anPassthroughFields[i] = -1;
					e.printStackTrace();
				}
				}			
			}
		if(showKeyPercentage)
			{
				fmt.addField(this.keyPercentageFieldName,  FloatingPoint.class);
				try {
					// Found by name after adding; if the lookup fails the index stays -1.
					this.keyPercentageFieldIndex = fmt.findField(this.keyPercentageFieldName);
				} catch (NoSuchFieldException e) {
				}
			}
		// Listeners hear of the new format only once it is complete.
		fireNewFormatEvent();
		}
	

	/**
	 * Empties rows and running totals but keeps the layout; before the first configure only
	 * super.clear() runs.
	 */
	public void clear() 
		{
		super.clear();
		
		if (stats == null) 
			{
			return;
			}
		stats.clear();
		for(int i = 0; i < numData; i++)
			{
			grandTotal[i] = 0;
			}
		keyTotalCount = 0;
		// processInput fires code 1 after updating a row and 2 after inserting one; this uses code
		// 3 with no row.
		fireUpdateEvent(null, -1, 3);
		}
	

	public int count() 
		{
		if (stats == null) 
			{
			return 0;
			}


		return stats.size();
		}


	/**
	 * The reference handed out is the Stat itself, with its index refreshed to the current
	 * position because inserts shift later rows.
	 */
	public Object getReferenceToRecord(int iRecord) 
		{
		if (stats == null) 
			{
			return null;
			}
		if (iRecord >= stats.size()) 
			{
			return null;
			}


		Stat stat;
		stat = stats.get(iRecord);
		stat.setIndex(iRecord);
		return stat;
		}


	/**
	 * Maps an output column to a Stat value, checking fixed columns first, then each data field's
	 * block at stride * i plus the first field's offsets, then pass-through columns. E.g. with
	 * stride 5 and minFieldIndex 3, column 8 is the min of data field 1.
	 */
	public IDataField getField(Object ref, int iField) 
		{
		if (ref == null) 
			{
			return null;
			}
	
		int stride = numStatisticsFields;
		Stat stat = (Stat)ref;
		if (iField == 0) 
			{
			return stat.getIndex();
			}
		if (iField == colKeyFieldIndex) 
			{
			return stat.GetKey();
			}
		
		if (iField ==  keyPercentageFieldIndex)
			{
			// Percentage of all processed records that had this key: a count of 3 out of a
			// keyTotalCount of 12 gives 25.0.
			Long keyCount = ((ULong)stat.GetCount()).longValue();
			double KeyPercentage = (double)(100*keyCount);
			KeyPercentage = KeyPercentage / keyTotalCount;
			return new FloatingPoint(KeyPercentage);
			}
		
		if (iField == this.countsFieldIndex) 
			{
			return stat.GetCount();
			}

		for(int i = 0; i < numData; i++)
			{
			if(minFieldIndex != -1 && iField == stride * i + minFieldIndex) 
				{
				return stat.GetMin(i);
				}
			if(maxFieldIndex != -1 && iField == stride * i + maxFieldIndex) 
				{
				return stat.GetMax(i);
				}
			if(averageFieldIndex != -1 && iField == stride * i + averageFieldIndex) 
				{
				return stat.GetAverage(i);
				}
			if(totalFieldIndex != -1 && iField == stride * i + totalFieldIndex) 
				{
				return stat.GetAverage(i).GetTotal();
				}		
			if(percentFieldIndex != -1 && iField == stride * i + percentFieldIndex) 
				{
				return stat.GetPercent(i, grandTotal[i]);
				}				
			}

		// Pass-through values follow the last statistics block, so their offset is stride *
		// numData + numFixedFields.
		if ((m_anPassthroughFields != null) &&
				(m_anPassthroughFields.length > 0) &&
				(iField >= (stride * numData + numFixedFields)))
			{
			return stat.getData()[iField - (stride * numData + numFixedFields)];
			}
		
		
		return null;
		}	

	
	/**
	 * Fills buffer in the layout configureOutputFormat built, so the buffer must cover every
	 * column of fmt.
	 */
	public void getRecord(Object ref, IDataField[] buffer) 
		{
		if (ref == null) 
			{
			return;
			}


		int stride = numStatisticsFields;
		Stat stat = (Stat)ref;
		buffer[0] = stat.getIndex();
		if(colKeyFieldIndex != -1)
			{
			buffer[colKeyFieldIndex] = stat.GetKey();
			}
		if(countsFieldIndex != -1)
			{
			buffer[countsFieldIndex] = stat.GetCount();
			}
		
		if(showKeyPercentage)
			{
			Long keyCount = ((ULong)stat.GetCount()).longValue();
			double KeyPercentage = (double)(100*keyCount);
			KeyPercentage = KeyPercentage / keyTotalCount;
			buffer[keyPercentageFieldIndex] = new FloatingPoint(KeyPercentage);
			}
			
		// Index and key alone make two columns; statistics exist only beyond them.
		if(fmt.fieldCount() > 2)
			{
			for(int i = 0; i < numData; i++) 
				{
				if(averageFieldIndex != -1)
					{
					buffer[stride * i + averageFieldIndex] = stat.GetAverage(i);
					}
				if(percentFieldIndex != -1)
					{				
					buffer[stride * i + percentFieldIndex] = stat.GetPercent(i, grandTotal[i]);
					}
				
				// Integer display rounds half up by adding 0.5 before truncating: 2.5 becomes 3
				// and 2.4 becomes 2. A null min or max (no valid values yet) stays null.
				if(totalFormat != null && totalFormat.compareToIgnoreCase("Integer") == 0)
					{
					ULong intValue;
					if(minFieldIndex != -1)
						{
						intValue = null;
						if (stat.GetMin(i) != null)
							{
							intValue = new ULong();
							double tmp = ((Number)stat.GetMin(i)).doubleValue();
							intValue.setLong((long)(tmp + 0.5));
							}
						buffer[stride * i + minFieldIndex] = intValue;
						}
					if(maxFieldIndex != -1)
						{
						intValue = null;
						if (stat.GetMax(i) != null)
							{
							intValue = new ULong();
							double tmp = ((Number)stat.GetMax(i)).doubleValue();
							intValue.setLong((long)(tmp + 0.5));
							}
						buffer[stride * i + maxFieldIndex] = intValue;
						}
					if(totalFieldIndex != -1) // round the value to be the nearest integer
						{
						intValue = new ULong();
						double tmp = stat.GetAverage(i).GetTotal().doubleValue();
						intValue.setLong((long)(tmp + 0.5));
						buffer[stride * i + totalFieldIndex] = intValue;
						}
					}
				else /*default: double*/
					{
					if(minFieldIndex != -1)
						{
						buffer[stride * i + minFieldIndex] = stat.GetMin(i);
						}
					if(maxFieldIndex != -1)
						{
						buffer[stride * i + maxFieldIndex] = stat.GetMax(i);
						}
					if(totalFieldIndex != -1)
						{
						buffer[stride * i + totalFieldIndex] = stat.GetAverage(i).GetTotal();
						}					
					
					}		
				}		
			}

		// Copies the captured pass-through values into the columns after the last statistics
		// block.
		if ((m_anPassthroughFields != null) &&
				(m_anPassthroughFields.length > 0) &&
				(fmt.fieldCount() >= (stride * numData + numFixedFields)))
			{
			IDataField[] data = stat.getData();
			for (int i = 0 ; i < data.length ; i ++)
				buffer[stride * numData + numFixedFields + i] = data[i];
			}
		
		}


	/**
	 * Records whose key is a Label with empty text are ignored entirely, including the record
	 * total. Otherwise a binary search finds the key's row; if it is absent, start ends as the
	 * insertion point that keeps stats ascending. E.g. keys 10, 20, 30 and input 25: i=1 moves
	 * start to 2, i=2 moves end to 1, so 25 is inserted at 2.
	 */
	public void processInput(IDataField[] data) 
		{
		boolean found = false;
		IDataField keydataField = data[keyFieldIndex];
		if (keydataField instanceof Label) {
			String keyFieldString = ((Label)keydataField).toString();
			if (keyFieldString == null || keyFieldString.length() == 0)
				return;
		}		
		IDataField value = null;
		IDataField partial = null;
		Object ref = null;
		int	 i;
		
		if (m_nPartialField >= 0)
			{
			partial = data[m_nPartialField];
			}
		
		int start = 0;
		int end = stats.size() - 1;
		int result;
		while(end >= start) 
			{
			i = (start + end) / 2;
			result = keydataField.compareTo(stats.get(i).GetKey());
			if (result < 0) 
				{
				end = i - 1;
				} 
			else if (result > 0) 
				{
				start = i + 1;
				} 
			else 
				{
				found = true;
				ref = stats.get(i);
				
				if(numData != 0)
					{
					for(int in = 0; in < numData; in++)//number of data fields
						{
						value = data[colData[in]];	
						((Stat)ref).Update(value, in, partial);		
						// The grand total receives the raw value of every record, including each
						// chunk of a partial sequence.
						if(percent_field && !omitFromPercent(keydataField.toString())) grandTotal[in] += ((Numeric)value).doubleValue();  								
						}
					}
				else
					{
					((Stat)ref).Update(null, 0, partial);		
					}
				
				fireUpdateEvent(ref, i, 1);
				break;
				}
			}
			
		if(!found) 
			{
			Stat stat;
			// Pass-through values are captured only when the row is created, so they come from the
			// first record with that key.
			stat = new Stat(keydataField, numData);
			
			if(numData != 0)
				{
				for(int in = 0; in < numData; in++)//number of data fields
					{
					value = data[colData[in]];	
					stat.Update(value, in, partial);	
					if(percent_field && !omitFromPercent(keydataField.toString())) grandTotal[in] += ((Numeric)value).doubleValue(); 	
					}
				}
			else
				{
				stat.Update(null, 0, partial);		
				}
			
			if (m_bPassthroughAllFields)
				{
				stat.setData(data);
				}
			else if ((m_anPassthroughFields != null) &&
					(m_anPassthroughFields.length > 0))
				{
				IDataField [] captureData = new IDataField[m_anPassthroughFields.length];
				int nCaptured = 0;
				
				for (int in = 0; in < m_anPassthroughFields.length; in++)
					{
					if (m_anPassthroughFields[in] >= 0)
						{
						captureData[nCaptured++] = data[m_anPassthroughFields[in]];
						}
					}
				
				// Trimmed to the fields actually found, matching the columns configureOutputFormat
				// added.
				stat.setData(Arrays.copyOf(captureData, nCaptured));
				}	
			stats.add(start, stat);
			fireUpdateEvent(stat, start, 2);
			}
		// Counts every record that reaches here, found or new, as the key-percentage denominator.
		keyTotalCount = keyTotalCount + 1;
		}


	

	public IChannelDescriptor getFormat() {
		return fmt;
		}
	}
