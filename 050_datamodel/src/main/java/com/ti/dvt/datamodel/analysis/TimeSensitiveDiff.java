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
import com.ti.dvt.datamodel.metadata.IMetadata;
import com.ti.dvt.datamodel.ui.PropertyInfo;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Merges two input channels by key and emits records flagged in "_Diff" as "0" when a key's data
 * column matches the other channel's last value, "1" otherwise. Records are matched by time so
 * that each record is compared with the other channel's value at or before its own time.
 */
public class TimeSensitiveDiff extends DataProcessor {

	private ArrayList<InPort> inChannels;
	private int m_nChannelsDiscontinuity;

	class InPort implements IInput {

		int channelID = -1;
		IChannelDescriptor fmt = null;

		public InPort() {
			// with default unknown channel ID
		}

		public InPort(int id) {
			this.channelID = id;
		}

		@Override
		public void processInputBlock(RecordBlock recordBlock) {
			// this should never be called
			throw new UnsupportedOperationException();
		}

		@Override
		public void processInput(IDataField[] data) {
			if (channelID < 0)
				return;

			// process the input using comparator
			comparator.processInput(channelID, data);
		}

		@Override
		public void processDiscontinuity(String msg) {
			// The counter starts at the number of inputs (set in reset and reconfigure), so the
			// comparator flush and downstream broadcast happen only once every input has reported
			// a discontinuity. The counter is then rearmed for the next round.
			m_nChannelsDiscontinuity--; // reduce the count of discontinuities
			// seen
			if (m_nChannelsDiscontinuity == 0) { // if all inputs
				// seen discontinuity
				m_nChannelsDiscontinuity = inChannels.size();
				comparator.processDiscontinuity();

				boardcastDiscontinuity(msg);
			}
		}

		@Override
		public void processMetadata(IMetadata metadata) {
			sendMetadata(metadata);
		}

		@Override
		public void configure(IChannelDescriptor fmt)
				throws DataModel.ConfigurationException {
			this.fmt = fmt; // keep the format after receiving the
			// configuration message
			reconfigure(); // reconfigure the output format and defaults
			// according to the received new
			// configuration
			comparator.configure(channelID, fmt); // configure the comparator
		}

		@Override
		public IDataProcessor getDataProcessor() {
			return getParentDP();
		}

		@Override
		public void configureRecordStorageBlock(RecordBlock recordStorageBlock) {

		}

		public int getChannelID() {
			return channelID;
		}

		public void setChannelID(int channelID) {
			this.channelID = channelID;
		}
	};

	public TimeSensitiveDiff() {
		inChannels = new ArrayList<InPort>();
		m_nChannelsDiscontinuity = 0;

		createOutput(); // create the output port
		comparator = new Comparator(); // comparator instance for comparing the
		// inputs

		addInputs(2); // add the two inputs
	}

	@Override
	public IInput getInput(int nInput) {
		return inChannels.get(nInput);
	}

	IChannelDescriptor out_descriptor; // use to generate this in configure and
	// use in the output
	private IDataField[] outrec; // use it to output
	private int diff_field_idx;

	// configuration variables which are exposed to the UI

	private static final String ROW_OUTPUT_MODE_DIFFONLY = "DifferenceOnly";
	private static final String ROW_OUTPUT_MODE_SRCNDIFF = "Source&Difference";
	private static final String COL_OUTPUT_MODE_UNION = "Union";
	private static final String COL_OUTPUT_MODE_DIFFDATA = "DIFFDATA";
	private boolean key_based_comparison_prop = true; // currently only key based
														// difference is
														// supported
	private String keys_prop = "Event";
	private String col_output_mode = COL_OUTPUT_MODE_UNION;
	private String row_output_mode = ROW_OUTPUT_MODE_DIFFONLY;
	private String data_column_prop = "Size";
	private String time_field_prop = "Time";
	private String columns_numeric_threshold_prop = "Size:4";

	private String keys[];
	private String[] columns_numeric_threshold;
	// configuration variables

	@Override
	public void reset() {
		comparator.reset();
		// Re-applies each input's stored format after clearing, because ChannelInfo.reset also
		// empties the index lists that configure rebuilds.
		m_nChannelsDiscontinuity = inChannels.size();
		reconfigure();
		// configure the comparator
		for (InPort inport : inChannels) {
			comparator.configure(inport.channelID, inport.fmt);
		}
	}

	class OutRecRef {
		private int channel;
		private int index;

		public OutRecRef(int channel, int index) {
			this.channel = channel;
			this.index = index;
		}

		public int getChannel() {
			return channel;
		}

		public int getIndex() {
			return index;
		}
	}

	protected void reconfigure() {
		ArrayList<IChannelDescriptor> formats = new ArrayList<IChannelDescriptor>();
		// Reconfiguring rearms the discontinuity counter, so any discontinuities already counted
		// are discarded.
		m_nChannelsDiscontinuity = inChannels.size();

		for (InPort inport : inChannels) {
			if (inport.fmt != null) {
				formats.add(inport.fmt);
			}
		}

		out_descriptor = new ChannelDescriptor("Output");
		// Builds the output format as the union of input fields by name, keeping the first
		// occurrence's type and order. A later input with the same name but a different type keeps
		// the earlier type.
		for (int f = 0; f < formats.size(); f++) {
			IChannelDescriptor format = formats.get(f);

			for (int i = 0; i < format.fieldCount(); i++) {
				try {
					out_descriptor.findField(format.fieldName(i));
				} catch (NoSuchFieldException e) {
					out_descriptor
							.addField(format.fieldName(i), format.fieldType(i)); // add
					// the
					// field
				}
			}
		}

		// _Diff is appended after all merged input fields, so its index equals the field count
		// before adding. For example, inputs with fields {Event, Time, Size} and {Event, Time,
		// Extra} give 4 fields, and _Diff sits at index 4.
		diff_field_idx = out_descriptor.fieldCount();
		try {
			out_descriptor.findField(time_field_prop);
		} catch (NoSuchFieldException ex) {
			ex.printStackTrace();
		}
		out_descriptor.addField("_Diff", Label.class);
		outputs.get(0).setFormat(out_descriptor); // set the
		// finalized
		// format
		try {
			outrec = out_descriptor.createRecord();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The property strings are split on commas with no trimming, so "Event, Id" yields the key
		// " Id", which then matches no field.
		keys = keys_prop.split(",");
		columns_numeric_threshold = columns_numeric_threshold_prop.split(",");
	}

	protected void fireInputChange(int oldCount, int newCount) {
		if (model != null) {
			model.firePropertyChangeEvent(this, "numInputs", oldCount, newCount);
		}
	}

	public int addInputs(int num) {
		int i;
		int oldCount = inChannels.size();
		// The first two inputs get IDs 0 and 1, the comparator's two slots. Inputs beyond them get
		// the unknown ID -1, so their records are ignored rather than mixed into a slot.
		for (i = 0; i < num; i++) {
			InPort inport = new InPort((oldCount + i) < 2 ? oldCount + i : -1); // create the new inport channel and
			inChannels.add(inport);
		}

		int newCount = inChannels.size();
		fireInputChange(oldCount, newCount);

		return newCount;
	}

	public IInput addInput() {
		int idx = addInputs(1); // return the index of the input and according to
		// that return the IInput
		if (idx <= 0)
			return null;
		// addInputs returns the new count, so the most recently added input sits at count - 1.
		return inChannels.get(idx - 1);
	}

	public void removeInput(int index) {
		int oldCount = inChannels.size();

		inChannels.remove(index);
		int newCount = inChannels.size();

		reconfigure(); // reconfigure to reduce the format if a format of an
		// input got removed

		fireInputChange(oldCount, newCount);
	}

	public void removeInput(IInput inputToRemove) {
		int index = inChannels.indexOf(inputToRemove);
		if (index == -1) {
			return;
		}
		removeInput(index);
	}

	protected IDataProcessor getParentDP() {
		return this;
	}

	void boardcastDiscontinuity(String msg) {
		// for all outputs
		IInput connectedTo = outputs.get(0).getInput();
		if (connectedTo != null)
			connectedTo.processDiscontinuity(msg);
	}

	@Override
	public void configure(DataModel dm) throws DataModel.ConfigurationException {
		super.configure(dm);
		reconfigure();
	}

	public String getRowOutputMode() {
		return row_output_mode;
	}

	public static Object getRowOutputModeInfo() {
		PropertyInfo p = new PropertyInfo(new String[] {
				ROW_OUTPUT_MODE_DIFFONLY, ROW_OUTPUT_MODE_SRCNDIFF });
		p.setLabel("Row Output Mode");
		return p;
	}

	public void setRowOutputMode(String rowOutputMode) {
		row_output_mode = rowOutputMode;
	}

	public String getColOutputMode() {
		return col_output_mode;
	}

	public static Object getColOutputModeInfo() {
		PropertyInfo p = new PropertyInfo(new String[] { COL_OUTPUT_MODE_UNION,
				COL_OUTPUT_MODE_DIFFDATA });
		p.setLabel("Column Output Mode");
		return p;
	}

	public void setColOutputMode(String colOutputMode) {
		col_output_mode = colOutputMode;
	}

	public String getDataFields() {
		return data_column_prop;
	}

	public void setDataFields(String dataColumnProp) {
		data_column_prop = dataColumnProp;
		reconfigure();
	}

	public String getTimeField() {
		return time_field_prop;
	}

	public void setTimeField(String time_field_prop) {
		this.time_field_prop = time_field_prop;
		reconfigure();
	}

	public String getKeyFields() {
		return keys_prop;
	}

	public void setKeyFields(String keys_prop) {
		this.keys_prop = keys_prop;
		reconfigure();
	}

	public void setFieldsAndNumericThreshold(String columns_numeric_threshold_prop) {
		this.columns_numeric_threshold_prop = columns_numeric_threshold_prop;
		reconfigure();
	}

	public String getFieldsAndNumericThreshold() {
		return columns_numeric_threshold_prop;
	}

	// ========================================== Property Access
	// Methods==============================================
	// //============================
	@Override
	public int getNumInputs() {
		return inChannels.size();
	}

	public Object getNumInputsInfo() {
		return new PropertyInfo(7);
	}

	public void setNumInputs(int nInputs) {
		int curNumInputs = getNumInputs();
		int numDiff = nInputs - curNumInputs;

		if (numDiff == 0)
			return;

		if (numDiff > 0)
			addInputs(numDiff);
		else {
			// Removes from the end, one input at a time. Each removal calls reconfigure, which
			// shrinks the output format.
			while (numDiff++ < 0) {
				removeInput(inChannels.size() - 1);
			}
		}
	}

	class Comparator {
		class ChannelInfo {
			private IChannelDescriptor fmt; // hold local copy of format
			private HashMap<String, UnlimitedQueue> key_records_map; // holds
			// the
			// key
			// array
			// or
			// the
			// concatenation
			// of
			// values
			// in
			// keys
			// fields
			private HashMap<String, String> last_value_map; // holds the last
			// found value in
			// data fields
			private ArrayList<Integer> keyIndexArray; // index of fields for the
			// keys
			private int data_col_index;
			private int time_col_index;
			private ArrayList<Integer> colNumericThresholdIndexArray;

			public ChannelInfo(String name) {
				fmt = new ChannelDescriptor(name);
				key_records_map = new HashMap<String, UnlimitedQueue>();
				last_value_map = new HashMap<String, String>();
				keyIndexArray = new ArrayList<Integer>();
				colNumericThresholdIndexArray = new ArrayList<Integer>();
			}

			public void reset() {
				key_records_map.clear();
				last_value_map.clear();
				keyIndexArray.clear();
				colNumericThresholdIndexArray.clear();
			}
		}

		ChannelInfo[] channel_info = new ChannelInfo[2]; // 0-> Left 1->Right

		public Comparator() {
			channel_info[0] = new ChannelInfo("Left");
			channel_info[1] = new ChannelInfo("Right");
		}

		public void reset() {
			channel_info[0].reset();
			channel_info[1].reset();
		}

		public void configure(int channel_id, IChannelDescriptor fmt) {
			if (channel_id < 0)
				return;
			channel_info[channel_id].fmt = fmt;
			channel_info[channel_id].data_col_index = findField(fmt,
					data_column_prop);
			channel_info[channel_id].time_col_index = findField(fmt,
					time_field_prop);

			channel_info[channel_id].colNumericThresholdIndexArray.clear();
			for (int i = 0; i < columns_numeric_threshold.length; i++) {
				channel_info[channel_id].colNumericThresholdIndexArray
						.add(findField(fmt, columns_numeric_threshold[i]));
			}

			if (key_based_comparison_prop) {
				channel_info[channel_id].key_records_map.clear();
				channel_info[channel_id].last_value_map.clear();
				channel_info[channel_id].keyIndexArray.clear();
				for (int i = 0; i < keys.length; i++) {
					int idx = findField(fmt, keys[i]);
					if (idx != -1)
						channel_info[channel_id].keyIndexArray.add(idx);
				}
			}
		}

		private int findField(IChannelDescriptor fmt, String name) {
			try {
				return fmt.findField(name);
			} catch (NoSuchFieldException e) {
				return -1;
			}
		}

		public void setEmptyField(IDataField data) {
			if (Label.class.isAssignableFrom(data.getClass()))
				((Label) data).setText("");
			else if (Numeric.class.isAssignableFrom(data.getClass()))
				((Numeric) data).setUninitialized();
			else
				data = null;
		}

		// This will output according to the user format
		public void output(boolean same, int ch, IDataField[] data, String key_as_str,
				boolean do_diff) {
			// Only Union mode produces output. In "DIFFDATA" mode nothing is sent.
			if (col_output_mode.equals(COL_OUTPUT_MODE_UNION)) {

				// Up to two records go out per input: first a "diff" row whose key labels get a
				// ".Diff" suffix and whose _Diff holds the 0/1 flag, then a source row with all of
				// the channel's fields and _Diff holding the data column text. Both reuse the
				// shared outrec, so downstream must copy it before the next call.
				for (int i = 0; i < out_descriptor.fieldCount(); i++)
					setEmptyField(outrec[i]); // sets the field to empty

				((Label) outrec[diff_field_idx]).setText(same ? "0" : "1"); // #diff
				// flag

				// set all the fields set it accordingly
				for (int i = 0; i < data.length; i++) {
					int f = findField(out_descriptor,
							channel_info[ch].fmt.fieldName(i));
					// The data column is left empty in the diff row. Its value appears only in the
					// source row's _Diff.
					if (channel_info[ch].data_col_index != i) { // this is not
						// the
						// data
						// column
						// set this field

						outrec[f] = (IDataField) data[i].clone();
					}
				}

				// mark the key fields of the diff record and of the channel record
				for (int i = 0; i < channel_info[ch].keyIndexArray.size(); i++) {
					int idx = channel_info[ch].keyIndexArray.get(i);
					if (Label.class.isAssignableFrom(data[idx].getClass())) {
						int f = findField(out_descriptor,
								channel_info[ch].fmt.fieldName(idx));
						((Label) outrec[f]).setText(data[idx].toString() + "."
								+ "Diff");
						((Label) data[idx]).setText(data[idx].toString() + "."
								+ "Ch " + ch);
					}
				}

				if (do_diff) // send the difference flag record
					outputs.get(0).sendInput(outrec);

				for (int i = 0; i < outrec.length; i++) // also add the fields
				// that come in from the
				// inputs
				{
					// find the index of the out field
					int f = findField(channel_info[ch].fmt,
							out_descriptor.fieldName(i));
					if (f != -1) {
						outrec[i] = (IDataField) data[f].clone(); // set the
						// packet
					} else {
						setEmptyField(outrec[i]); // keep empty otherwise
					}
				}

				((Label) outrec[diff_field_idx]).setText(data[
				channel_info[ch].data_col_index].toString());

				// send out again with the entire record fields of the value
				outputs.get(0).sendInput(outrec);

			}
		}

		// This is called from the input interface
		public void processInput(int ch, IDataField[] data) {
			// The comparator keeps only two ChannelInfo slots, so channel IDs must be 0 or 1.
			// Inputs added beyond two get ID -1 and never reach here, and any ID of 2 or more
			// would index past channel_info.
			int other_ch = (ch == 0 ? 1 : 0);
			if (key_based_comparison_prop) // based on ?key_based_comparison
				// property
			{
				// get the key string
				String key_as_str = "";
				// The key is the plain concatenation of the key field texts with no separator, so
				// keys "ab"+"c" and "a"+"bc" map to the same entry. The loop runs over
				// keyIndexArray, which omits keys not found in the format.
				for (int i = 0; i < channel_info[ch].keyIndexArray.size(); i++) // based on the number of
					// key field
					// sequentially arrange
					// them.
					key_as_str += data[channel_info[ch].keyIndexArray.get(i)]
							.toString();

				// "X_JUNK_X" marks a key seen on this channel with no value yet. Each comparison
				// below treats it as "same", so the first record of a key is never flagged as a
				// difference against an empty history.
				if (!channel_info[ch].last_value_map.containsKey(key_as_str)) // if
					// first
					// time
					// encountered
					// such
					// key
				{
					// mark the key as seen without a value yet
					channel_info[ch].last_value_map.put(key_as_str,
							"X_JUNK_X");
				}

				if (channel_info[other_ch].key_records_map
						.containsKey(key_as_str)) {
					// get the packet in the fifo and send it out as diff
					Record rec = new Record();
					rec.setFields(data);

					Record other_rec = channel_info[other_ch].key_records_map
							.get(key_as_str).peek();
					long time = ((Numeric) data[channel_info[ch].time_col_index])
							.longValue();
					long other_time = ((Numeric) other_rec
							.getField(channel_info[other_ch].time_col_index))
							.longValue();

					boolean same;

					System.out.print("CH :" + ch + " Time: " + time);

					// The other channel's oldest queued record for this key is later than this
					// one, so nothing earlier can still arrive from it. This record is emitted now
					// against the other channel's last value and is not queued.
					if (time < other_time)
					// the queued record of the other channel is later, so
					// output this record right away
					{
						String data_as_str = (data[channel_info[ch].data_col_index])
								.toString();
						if (data_as_str.equals(channel_info[other_ch].last_value_map
								.get(key_as_str))) {
							same = true;
						} else if (channel_info[other_ch].last_value_map
								.get(key_as_str).equals("X_JUNK_X")) {
							same = true;
						} else {
							same = false;
						}

						output(same, ch, rec.clone().getFields(), key_as_str, true);
						channel_info[ch].last_value_map.put(key_as_str,
								data_as_str);

						return;
					}

					// for other channel to catch up the deque all the recs of
					// the same key
					// that are lower in time.
					boolean other_q_empty = false;
					same = false;
					// Drains the other channel's queued records for this key whose time is not
					// after this record's time, in time order, each compared with this channel's
					// last value. For example, this record at time 10 and queued others at 5, 8
					// and 12 emits 5 and 8, then stops at 12.
					while (time >= other_time && !other_q_empty) {
						String data_as_str = (other_rec
								.getField(channel_info[other_ch].data_col_index))
								.toString();
						if (channel_info[ch].last_value_map.get(key_as_str)
								.equals(data_as_str)) {
							same = true;
						} else if (channel_info[ch].last_value_map.get(
								key_as_str).equals("X_JUNK_X")) {
							same = true;
						} else {
							same = false;
						}

						// A queued record with the same time as this one is not sent as its own
						// diff row (do_diff false); only its source row goes out. This record is
						// then compared in the time == other_time branch below.
						if (time != other_time)
							output(same, other_ch, other_rec.clone()
									.getFields(), key_as_str, true); // xxx not
						// sure if this
						// should be
						// equal.
						else
							output(same, other_ch, other_rec.clone()
									.getFields(), key_as_str, false); // xxx not
						// sure if
						// this
						// should
						// be
						// equal.

						channel_info[other_ch].key_records_map.get(key_as_str)
								.poll();
						channel_info[other_ch].last_value_map.put(key_as_str,
								data_as_str);

						// The queue is removed from the map as soon as it empties. containsKey on
						// key_records_map therefore means "has pending records", which the
						// matching test above and processDiscontinuity rely on.
						if (channel_info[other_ch].key_records_map.get(key_as_str)
								.size() == 0)
						// no content in the que
						{
							channel_info[other_ch].key_records_map
									.remove(key_as_str);
							other_q_empty = true;
							continue;
						}

						other_rec = channel_info[other_ch].key_records_map.get(
								key_as_str).peek();
						other_time = ((Numeric) other_rec
								.getField(channel_info[other_ch].time_col_index))
								.longValue();
					}

					// if other_q is non empty and the current time is older
					if (other_q_empty == false && time <= other_time) {
						String data_as_str = (data[channel_info[ch].data_col_index])
								.toString();
						if (channel_info[other_ch].last_value_map.get(key_as_str)
								.equals(data_as_str)) {
							same = true;
						} else if (channel_info[other_ch].last_value_map
								.get(key_as_str).equals("X_JUNK_X")) {
							same = true;
						} else {
							same = false;
						}

						output(same, ch, rec.clone().getFields(), key_as_str, true);
						channel_info[ch].last_value_map.put(key_as_str,
								data_as_str);
						return;
					}

					if (time == other_time) {
						String data_as_str = (data[channel_info[ch].data_col_index])
								.toString();
						if (channel_info[other_ch].last_value_map.get(key_as_str)
								.equals(data_as_str)) {
							same = true;
						} else if (channel_info[other_ch].last_value_map
								.get(key_as_str).equals("X_JUNK_X")) {
							same = true;
						} else {
							same = false;
						}

						output(same, ch, rec.clone().getFields(), key_as_str, true);
						channel_info[ch].last_value_map.put(key_as_str,
								data_as_str);
						return;
					}

					// Reached only when the other queue emptied while every drained time was
					// strictly below this one. This record is queued to wait for a later match on
					// the other channel.
					if (channel_info[ch].key_records_map.get(key_as_str) == null) {
						UnlimitedQueue que = new UnlimitedQueue();
						que.offer(rec);
						channel_info[ch].key_records_map.put(key_as_str, que);
					} else {
						channel_info[ch].key_records_map.get(key_as_str)
								.offer(rec);
					}
				} else {
					// The other channel has nothing pending for this key, so the record is held
					// until the other side catches up or a discontinuity flushes it.
					System.out.print("CH :"
							+ ch
							+ " Time: "
							+ ((Numeric) data[channel_info[ch].time_col_index])
									.longValue());

					Record rec = new Record();
					rec.setFields(data);

					if (channel_info[ch].key_records_map.get(key_as_str) == null) {
						UnlimitedQueue que = new UnlimitedQueue();
						que.offer(rec);
						channel_info[ch].key_records_map.put(key_as_str, que);
					} else {
						channel_info[ch].key_records_map.get(key_as_str)
								.offer(rec);
					}
				}
			}
		}

		// This is called from the input interface
		public void processDiscontinuity() {
			for (int ch = 0; ch < 2; ch++) {
				int other_ch = (ch == 0 ? 1 : 0);

				// dequeue all the waiting packets send them as unique
				String[] keys = channel_info[ch].key_records_map.keySet()
						.toArray(
								new String[channel_info[ch].key_records_map
										.keySet().size()]);

				// Flushes each channel's pending records across all keys in ascending time order
				// by repeatedly picking the smallest head time. This costs O(keys) per record. A
				// key with no value recorded on the other channel is always flagged as a
				// difference.
				for (;;) {
					long min_time = Long.MAX_VALUE;
					int min_time_key_pos = -1;

					// find minimum time among all keys and dequeue it out as a
					// unique entry
					for (int i = 0; i < keys.length; i++) {
						if (channel_info[ch].key_records_map
								.containsKey(keys[i])) // may have deleted
							// already
						{
							long time = ((Numeric) channel_info[ch].key_records_map
									.get(keys[i]).peek().getField(
											channel_info[ch].time_col_index))
									.longValue();
							if (time < min_time) {
								min_time = time;
								min_time_key_pos = i;
							}

						}
					}

					// no queued records left for this channel
					if (min_time_key_pos == -1)
						break;

					Record rec = channel_info[ch].key_records_map.get(
							keys[min_time_key_pos]).poll();
					String data_as_str = rec
							.getField(channel_info[ch].data_col_index)
							.toString();

					if (channel_info[ch].key_records_map.get(
							keys[min_time_key_pos]).size() == 0)
						channel_info[ch].key_records_map
								.remove(keys[min_time_key_pos]);

					boolean same;
					if (channel_info[other_ch].last_value_map
							.containsKey(keys[min_time_key_pos])) {
						if (channel_info[other_ch].last_value_map.get(
								keys[min_time_key_pos]).equals(data_as_str)) {
							same = true;
						} else {
							same = false;
							if (channel_info[other_ch].last_value_map.get(
									keys[min_time_key_pos]).equals("X_JUNK_X")) {
								same = true;
							} else {
								same = false;
							}
						}
					} else {
						same = false;
					}
					output(same, ch, rec.clone().getFields(),
							keys[min_time_key_pos], true); // if no other
					// source then
					// its DIFF
				}
			}
		}
	}

	private Comparator comparator;
}
