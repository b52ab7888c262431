package com.ti.dvt.datamodel.analysis;

import com.ti.dvt.datamodel.analysis.correlation.Record;
import com.ti.dvt.datamodel.analysis.correlation.UnlimitedQueue;
import com.ti.dvt.datamodel.core.ChannelDescriptor;
import com.ti.dvt.datamodel.core.DataModel;
import com.ti.dvt.datamodel.core.DataProcessor;
import com.ti.dvt.datamodel.core.IChannelDescriptor;
import com.ti.dvt.datamodel.core.IDataField;
import com.ti.dvt.datamodel.core.IDataProcessor;
import com.ti.dvt.datamodel.core.Label;
import com.ti.dvt.datamodel.core.Numeric;
import com.ti.dvt.datamodel.core.RecordBlock;
import com.ti.dvt.datamodel.core.UByte;
import com.ti.dvt.datamodel.metadata.IMetadata;
import com.ti.dvt.datamodel.ui.PropertyInfo;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * <h1>Find similarities/differences between two datastreams.</h1>
 * <p>
 * This DP compares the input records from 2 input channels using the Key fields and the comparison fields/columns.<br>
 * The comparison of records can be limited to a set of fields.<br>
 * <br> The key fields are used to scope the comparison set instead of scanning all records.<br>
 * Records of each channel are queued per key value; an incoming record is compared with the first queued record
 * of the other channel that has the same key value.<br>
 **/

public class Diff extends DataProcessor {
	private ArrayList<InPort> inChannels = new ArrayList<InPort>();
	private Comparator comparator;
	private IDataField[] outrec; // the _Diff field is the last field in each row
	private ArrayList<OutRecRef> outrecref_array = new ArrayList<OutRecRef>(); // this map keeps a reference to
																																						 // the original input field from
																																						 // which it was forwarded.
	private int diff_field_idx; // index of diff column in output record

	// Various row output modes
	private static final String ROW_OUTPUT_MODE_ALL = "All";
	private static final String ROW_OUTPUT_MODE_DIFF = "Different";
	private static final String ROW_OUTPUT_MODE_SIMILAR = "Similar";

	// various column output modes
	private static final String COL_OUTPUT_MODE_UNION = "Union";
	private static final String COL_OUTPUT_MODE_RETAIN = "Retain"; // not handled in compare

	private boolean key_based_comparison_prop = true;
	private String keys_prop = "Event";
	private String col_output_mode = COL_OUTPUT_MODE_UNION;
	private String row_output_mode = ROW_OUTPUT_MODE_ALL;
	private boolean allcolumns_prop = false;
	private String columns_subset_prop = "Time,Event,Size"; //like a filter
	private String columns_skip_prop = "Priority";
	private String columns_numeric_threshold_prop = "Size:4"; // field and numeric threshold 4
	private boolean listfields_prop = false;


	private String[] keys;
	private String[] columns_subset;
	private String[] columns_skip;
	private String[] columns_numeric_threshold;

	class Comparator {
		private HashMap<String, UnlimitedQueue> l_key_records_map = new HashMap<String, UnlimitedQueue>();
		private HashMap<String, UnlimitedQueue> r_key_records_map = new HashMap<String, UnlimitedQueue>();
		private UnlimitedQueue l_record;
		private UnlimitedQueue r_record;
		private String key_as_str;
		protected ArrayList<Integer> l_keyIndexArray = new ArrayList<Integer>();
		protected ArrayList<Integer> r_keyIndexArray = new ArrayList<Integer>();
		protected ArrayList<Integer> l_colSubsetIndexArray = new ArrayList<Integer>();
		protected ArrayList<Integer> r_colSubsetIndexArray = new ArrayList<Integer>();
		protected ArrayList<Integer> l_colSkipIndexArray = new ArrayList<Integer>();
		protected ArrayList<Integer> r_colSkipIndexArray = new ArrayList<Integer>();
		protected ArrayList<Integer> l_colNumericThresholdIndexArray = new ArrayList<Integer>();
		protected ArrayList<Integer> r_colNumericThresholdIndexArray = new ArrayList<Integer>();

		/**
		 * Drops queued records and resolved indexes on both sides; they are rebuilt only when an
		 * input is configured again.
		 */
		public void reset() {
			l_key_records_map.clear();
			l_keyIndexArray.clear();
			l_colSubsetIndexArray.clear();
			l_colSkipIndexArray.clear();
			l_colNumericThresholdIndexArray.clear();
			r_key_records_map.clear();
			r_keyIndexArray.clear();
			r_colSubsetIndexArray.clear();
			r_colSkipIndexArray.clear();
			r_colNumericThresholdIndexArray.clear();

		}
		/**
		 * Resolves configured field names to indexes for one channel's format. Subset, skip and
		 * threshold lists keep -1 for missing names so positions still match the name arrays;
		 * compare skips a subset field that is -1 on either side.
		 */
		public void configure(int channel_id, IChannelDescriptor fmt){
			if(channel_id==0){
				l_colSubsetIndexArray.clear();
				for (int i=0; i < columns_subset.length; i++){
					l_colSubsetIndexArray.add(findField(fmt,columns_subset[i]));
				}
				l_colSkipIndexArray.clear();
				for (int i=0; i < columns_skip.length; i++){
					l_colSkipIndexArray.add(findField(fmt,columns_skip[i]));
				}
				l_colNumericThresholdIndexArray.clear();
				for (int i=0; i < columns_numeric_threshold.length; i++){
					l_colNumericThresholdIndexArray.add(findField(fmt, columns_numeric_threshold[i]));
				}
				if(key_based_comparison_prop==true){
					l_key_records_map.clear();
					l_keyIndexArray.clear();
					for (int i=0; i < keys.length; i++){
						// only keys present in the format are recorded
						int idx = findField(fmt,keys[i]);
						if(idx!= -1){
							l_keyIndexArray.add(idx);
						}
					}
				}
			}else if(channel_id==1){
				r_colSubsetIndexArray.clear();
				for (int i=0; i < columns_subset.length; i++){
					r_colSubsetIndexArray.add(findField(fmt,columns_subset[i]));
				}
				r_colSkipIndexArray.clear();
				for (int i=0; i < columns_skip.length; i++){
					r_colSkipIndexArray.add(findField(fmt,columns_skip[i]));
				}
				r_colNumericThresholdIndexArray.clear();
				for (int i=0; i < columns_numeric_threshold.length; i++){
					r_colNumericThresholdIndexArray.add(findField(fmt, columns_numeric_threshold[i]));
				}
				if(key_based_comparison_prop==true){
					r_key_records_map.clear();
					r_keyIndexArray.clear();
					for (int i=0; i < keys.length; i++){
						int idx = findField(fmt,keys[i]);
						if(idx!= -1){
							r_keyIndexArray.add(idx);
						}
					}
				}
			}
		}
		/**
		 * Turns a missing field into -1 instead of an exception.
		 */
		private int findField(IChannelDescriptor fmt, String name) {
			try {
				return fmt.findField(name);
			} catch (NoSuchFieldException e) {
				return -1;
			}
		}
		/**
		 * Marks a pair similar when no compared field differs, writes the count or list into the
		 * _Diff field, fills outrec from both sides per outrecref_array and sends it unless the
		 * row or column mode filters it out. When allcolumns_prop is set or the subset property is
		 * empty, no field is compared, so similar stays false and every pair counts as different
		 * with zero differing fields.
		 */
		public void compare(IDataField[] l_data, IDataField[] r_data) {
			boolean similar=false;
			ArrayList<String> diff_field_list = new ArrayList<String>();
			if(allcolumns_prop==true){
				// comparing all columns is not handled
			}else{ // a set of columns is to be compared.
				if((!columns_subset_prop.equals(""))){
					// if there is a subset filter, compare only those fields
					for(int i=0; i<columns_subset.length; i++){
						// as long as there is atleast one mismatch then they cannot be same
						if(l_colSubsetIndexArray.get(i)==-1 || r_colSubsetIndexArray.get(i)==-1){
							continue;
						}
						if(Numeric.class.isInstance(l_data[l_colSubsetIndexArray.get(i)])){
							// Numeric fields compare by exact double equality; the threshold
							// setting is parsed but not used here.
							if(((Numeric)l_data[l_colSubsetIndexArray.get(i)]).doubleValue()!=((Numeric)r_data[r_colSubsetIndexArray.get(i)]).doubleValue()){
								diff_field_list.add(columns_subset[i]);
							}
						}else if(Label.class.isInstance(l_data[l_colSubsetIndexArray.get(i)])){
							if(!l_data[l_colSubsetIndexArray.get(i)].toString().equals(r_data[r_colSubsetIndexArray.get(i)].toString())){
								diff_field_list.add(columns_subset[i]);
							}
						}

					}
					if(diff_field_list.size()==0){
						similar = true;
					}else{
						similar=false;
					}
				}else if((!columns_skip_prop.equals(""))){
					// skip filter is not applied
				}

			}
			if(listfields_prop==true){ // list fields
				String str = "";
				for(int i=0; i<diff_field_list.size(); i++){
					// Names are joined with no separator, so Time and Size appear as "TimeSize".
					str +=diff_field_list.get(i);
				}
				((Label)outrec[diff_field_idx]).setText(str);
			}else{ // numeric
				((UByte)outrec[diff_field_idx]).setByte((byte)diff_field_list.size());
			}
			if(similar){ // same
				if (row_output_mode.equals(ROW_OUTPUT_MODE_ALL)||row_output_mode.equals(ROW_OUTPUT_MODE_SIMILAR)){
					if(col_output_mode.equals(COL_OUTPUT_MODE_UNION)){
						for(int i=0; i<outrecref_array.size(); i++){
							OutRecRef orr = outrecref_array.get(i);
							if(orr.getChannel()==0){
								// Clones are stored in outrec so the sent record does not share
								// field objects with the queued inputs.
								outrec[i] = (IDataField)l_data[orr.getIndex()].clone();
							}else if(orr.getChannel()==1){
								outrec[i] = (IDataField)r_data[orr.getIndex()].clone();
							}else{
								// A channel other than 0 or 1 aborts the whole row, leaving
								// earlier slots already overwritten.
								return;
							}
						}
					}else{ // other column modes are not supported; nothing is sent
						return;
					}
				}else{
					return;
				}
			}else{ // different
				if (row_output_mode.equals(ROW_OUTPUT_MODE_ALL)||row_output_mode.equals(ROW_OUTPUT_MODE_DIFF)){
					if(col_output_mode.equals(COL_OUTPUT_MODE_UNION)){
						for(int i=0; i<outrecref_array.size(); i++){
							OutRecRef orr = outrecref_array.get(i);
							if(orr.getChannel()==0){
								outrec[i] = (IDataField)l_data[orr.getIndex()].clone();
							}else if(orr.getChannel()==1){
								outrec[i] = (IDataField)r_data[orr.getIndex()].clone();
							}else{
								return;
							}
						}
					}else{ // other column modes are not supported; nothing is sent
						return;
					}
				}else{
					return;
				}
			}
			// The same outrec array is reused for every row, so a consumer that keeps it sees
			// later values.
			outputs.get(0).sendInput(outrec);
		}

		/**
		 * Pairs each record with the oldest unmatched record of the other channel: by a key string
		 * built from the key fields when key_based_comparison_prop is set, otherwise purely by
		 * arrival order. An unmatched record is queued on its own side until a partner arrives, so
		 * an unpaired stream grows its queue without bound.
		 */
		public void processInput(int channel_id, IDataField[] data) {
			if(key_based_comparison_prop){
				if(channel_id==0){
					key_as_str = "";
					for (int i=0; i < l_keyIndexArray.size(); i++){
						// Key values are concatenated with no separator, so "ab"+"c" and "a"+"bc"
						// give the same key. This loop runs over l_keyIndexArray, which holds
						// only the keys found in the format.
						key_as_str = key_as_str + data[l_keyIndexArray.get(i)].toString();
					}
					if(r_key_records_map.containsKey(key_as_str)){
						//first come first saved basis.
						Record rec = r_key_records_map.get(key_as_str).poll();
						// A key entry is removed as soon as its queue empties, so containsKey
						// alone tells whether a partner is waiting.
						if(r_key_records_map.get(key_as_str).size()==0){
							//remove the key
							r_key_records_map.remove(key_as_str);
						}
						// The left record is always passed first, whichever channel arrived last,
						// so l_/r_ index arrays line up with their data.
						compare(data, rec.getFields());
					}else{
						Record rec = new Record();
						rec.setFields(data);
						if(l_key_records_map.get(key_as_str)==null){
							UnlimitedQueue que = new UnlimitedQueue();
							que.offer(rec);
							l_key_records_map.put(key_as_str, que);
						}else{
							(l_key_records_map.get(key_as_str)).offer(rec);
						}
					}
				}else if(channel_id==1){
					key_as_str = "";
					for (int i=0; i < r_keyIndexArray.size(); i++){
						key_as_str = key_as_str + data[r_keyIndexArray.get(i)].toString();
					}
					if(l_key_records_map.containsKey(key_as_str)){
						Record rec = l_key_records_map.get(key_as_str).poll();
						if(l_key_records_map.get(key_as_str).size()==0){
							//remove the key
							l_key_records_map.remove(key_as_str);
						}
						compare(rec.getFields(), data);
					}else{
						Record rec = new Record();
						rec.setFields(data);
						if(r_key_records_map.get(key_as_str)==null){
							UnlimitedQueue que = new UnlimitedQueue();
							que.offer(rec);
							r_key_records_map.put(key_as_str, que);
						}else{
							(r_key_records_map.get(key_as_str)).offer(rec);
						}
					}
				}

			}else{
				if(channel_id==0){
					// l_record and r_record are never assigned here, so this arrival-order path
					// needs them set before use.
					if(r_record.peek()!=null){
						Record rec = r_record.poll();
						compare(data, rec.getFields());
					}else{
						Record rec = new Record();
						rec.setFields(data);
						l_record.offer(rec);
					}
				}else if(channel_id==1){
					if(l_record.peek()!=null){
						Record rec = l_record.poll();
						compare(rec.getFields(), data);
					}else{
						Record rec = new Record();
						rec.setFields(data);
						r_record.offer(rec);
					}
				}
			}
		}
	}

	class InPort implements IInput {
		int channelID = -1;
		IChannelDescriptor fmt = null;

		public InPort() {
		}

		public InPort(int id) {
			channelID = id;
		}

		@Override
		public void processInput(IDataField[] data) {
			if (channelID < 0)
				return;
			comparator.processInput(channelID, data);
		}

		@Override
		public void processDiscontinuity(String msg) {
			boardcastDiscontinuity(msg);
		}

		@Override
		public void processMetadata(IMetadata metadata) {
			sendMetadata(metadata);
		}

		/**
		 * Order matters: reconfigure splits the property strings that comparator.configure then
		 * reads, and rebuilds the output format from every input whose format is now known.
		 */
		@Override
		public void configure(IChannelDescriptor fmt) throws DataModel.ConfigurationException {
			this.fmt = fmt;
			reconfigure();
			comparator.configure(channelID, fmt);
		}

		@Override
		public IDataProcessor getDataProcessor() {
			return getParentDP();
		}

		public int getChannelID() {
			return channelID;
		}

		public void setChannelID(int channelID) {
			this.channelID = channelID;
		}

		@Override
		public void processInputBlock(RecordBlock recordBlock) {
			throw new java.lang.UnsupportedOperationException();
		}

		@Override
		public void configureRecordStorageBlock(RecordBlock recordStorageBlock) {
			// do nothing
		}

	}

	public Diff() {
		createOutput();
		comparator = new Comparator();
	}

	@Override
	public IInput getInput(int nInput) {
		return inChannels.get(nInput);
	}
	@Override
	public void reset(){
		comparator.reset();

	}


	class OutRecRef {
		int channel;
		int index;

		public OutRecRef(int channel_id, int idx){
			channel=channel_id;
			index = idx;
		}

		public int getChannel() {
			return channel;
		}

		public int getIndex() {
			return index;
		}
	}

	/**
	 * Builds the output format as the union of input fields by name: the first input that has a
	 * name supplies it, and later duplicates are dropped. Inputs without a format are skipped, so
	 * a field index can shift once they are configured.
	 */
	protected void reconfigure() {
		ArrayList<IChannelDescriptor> formats = new ArrayList<IChannelDescriptor>();
		for (InPort inport : inChannels) {
			if (inport.fmt == null)
				continue; // skip inputs whose format is not known yet
			formats.add(inport.fmt);
		}
		IChannelDescriptor out_descriptor = new ChannelDescriptor("Output");

		// map each new output field to its source channel and field
		outrecref_array.clear();
		for (int f = 0; f < formats.size(); f++) {
			IChannelDescriptor format = formats.get(f);
			for (int i = 0; i < format.fieldCount(); i++) {
				try {
					out_descriptor.findField(format.fieldName(i));
				} catch (NoSuchFieldException e) {
					// f indexes only the inputs with a format, so inChannels.get(f) matches
					// formats.get(f) only while no earlier input has been skipped.
					OutRecRef orr = new OutRecRef(inChannels.get(f).channelID, i);
					outrecref_array.add(orr);
					out_descriptor.addField(format.fieldName(i), format.fieldType(i));
				}
			}
		}

		// Append Diff column: a UByte count of differing fields, or a Label listing them.
		diff_field_idx = out_descriptor.fieldCount(); // copy index before including the new field, so as to get the last index.
		if(listfields_prop==true){ // list fields
			out_descriptor.addField("_Diff",Label.class);
		}else{ // numeric
			out_descriptor.addField("_Diff",UByte.class);
		}
		outputs.get(0).setFormat(out_descriptor);
		try {
			// On failure outrec keeps its previous value.
			outrec = out_descriptor.createRecord();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Getting the comma separated list for columns to compare and columns to skip and perform initializations.
		columns_subset = columns_subset_prop.split(",");
		columns_skip = columns_skip_prop.split(",");
		keys = keys_prop.split(",");//get key fields
		columns_numeric_threshold = columns_numeric_threshold_prop.split(",");

	}

	protected void fireInputChange(int oldCount, int newCount) {

		if (model != null) {
			model.firePropertyChangeEvent(this, "numInputs", oldCount, newCount);
		}
	}

	public int addInputs(int num) {
		int oldCount = inChannels.size();
		for (int i = 0; i < num; i++) {
			// Channel ids continue from the current count, so the first two inputs get 0 and 1,
			// the only ids the comparator handles.
			InPort inport = new InPort(oldCount + i);
			inChannels.add(inport);
		}
		// update listeners
		int newCount = inChannels.size();
		fireInputChange(oldCount, newCount);
		return newCount;
	}

	public IInput addInput() {
		int idx = addInputs(1);
		// addInputs returns the new size, so idx - 1 is the input just added.
		if (idx <= 0)
			return null;
		return inChannels.get(idx - 1);
	}

	/**
	 * Later inputs keep their old channelID after a removal, so ids no longer match list
	 * positions.
	 */
	public void removeInput(int index) {
		int oldCount = inChannels.size();
		inChannels.remove(index);
		int newCount = inChannels.size();
		reconfigure();
		fireInputChange(oldCount, newCount);
	}

	public void removeInput(IInput inputToRemove) {
		int index = inChannels.indexOf(inputToRemove);

		if (index == -1)
			return;
		removeInput(index);
	}

	protected IDataProcessor getParentDP() {
		return this;
	}

	void boardcastDiscontinuity(String msg) {
		IInput connectedTo = outputs.get(0).getInput();
		if (connectedTo != null) {
			connectedTo.processDiscontinuity(msg);
		}
	}

	@Override
	public void configure(DataModel channels) throws DataModel.ConfigurationException {
		super.configure(channels);
		reconfigure();
	}

	/********************** PROPERTIES *****************************/

	/**
	 * Row Output Mode
	 * All
	 * Different
	 * Similar
	 * */

	public String getRowOutputMode() {
		return row_output_mode;
	}
	public static Object getRowOutputModeInfo() {
		PropertyInfo p = new com.ti.dvt.datamodel.ui.PropertyInfo(new String[] { ROW_OUTPUT_MODE_ALL, ROW_OUTPUT_MODE_DIFF, ROW_OUTPUT_MODE_SIMILAR});
		p.setLabel("Row Output Mode");
		return p;
	}
	public void setRowOutputMode(String rowOutputMode) {
		row_output_mode = rowOutputMode;
	}
	/**
	 * Column Output Mode
	 * Union
	 * Retain
	 * */

	public String getColOutputMode() {
		return col_output_mode;
	}
	public static Object getColOutputModeInfo() {
		PropertyInfo p = new com.ti.dvt.datamodel.ui.PropertyInfo(new String[] { COL_OUTPUT_MODE_UNION, COL_OUTPUT_MODE_RETAIN});
		p.setLabel("Column Output Mode");
		return p;
	}
	public void setColOutputMode(String colOutputMode) {
		col_output_mode = colOutputMode;
	}

	/**
	 * Comma separated list of column names to compare.
	 */
	public String getFieldsSubsetToCompare() {
		return columns_subset_prop;
	}
	public void setFieldsSubsetToCompare(String columns_subset_prop) {
		this.columns_subset_prop = columns_subset_prop;
		reconfigure();
	}
	/**
	 * Columns names to skip from comparison
	 */
	public String getFieldsToSkip() {
		return columns_skip_prop;
	}
	public void setFieldsToSkip(String columns_skip_prop) {
		this.columns_skip_prop = columns_skip_prop;
		reconfigure();
	}

	/**
	 * Compare all columns instead of a subset.
	 */
	public boolean isCompareAllColumns() {
		return allcolumns_prop;
	}
	public void setCompareAllColumns(boolean allcolumns_prop) {
		this.allcolumns_prop = allcolumns_prop;
	}

	public boolean isListFields() {
		return listfields_prop;
	}
	public void setListFields(boolean listfields_prop) {
		this.listfields_prop = listfields_prop;
		reconfigure();
	}
	/**
	 * Key fields based comparison
	 * Comma separated list of key fields
	 */
	public String getKeyFields() {
		return keys_prop;
	}
	public void setKeyFields(String keys_prop) {
		this.keys_prop = keys_prop;
		reconfigure();
	}




	/**
	 * Comma separated list of field:threshold pairs.
	 */
	public void setFieldsAndNumericThreshold(String columns_numeric_threshold_prop) {
		this.columns_numeric_threshold_prop = columns_numeric_threshold_prop;
		reconfigure();
	}
	public String getFieldsAndNumericThreshold() {
		return columns_numeric_threshold_prop;
	}




	/**
	 * Used for selecting the number of input channels
	 */
	@Override
	public int getNumInputs() {
		return inChannels.size();
	}

	public Object getNumInputsInfo() {
		// The argument is passed to PropertyInfo as it stands.
		return new com.ti.dvt.datamodel.ui.PropertyInfo(7);
	}

	public void setNumInputs(int nInputs) {
		int curNumInputs = getNumInputs();
		int numDiff = nInputs - curNumInputs;
		if (numDiff == 0)
			return;
		if (numDiff > 0) {
			addInputs(numDiff);
			return;
		} else {
			// Removes from the end one at a time until the count is reached; each removal rebuilds
			// the output format.
			while (numDiff++ < 0) {
				removeInput(inChannels.size() - 1);
			}
		}
	}



}
