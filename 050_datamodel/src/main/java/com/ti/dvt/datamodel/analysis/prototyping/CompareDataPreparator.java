/*
 * Compares records arriving on two input ports and emits one output record per matched pair. Pairs
 * are formed either by equal key-field text or by arrival order, and unmatched records are
 * buffered per channel until a partner arrives or reset clears them. reconfigure builds the output
 * format from the first channel's fields and creates the single output record that compare refills
 * for every pair. Each output column is the first channel's value, optionally the second value, a
 * difference and a percent change, plus a final MetaData label. That label carries comma-separated
 * cell formatting entries for the cells that differ.
 */
package com.ti.dvt.datamodel.analysis.prototyping;

import com.ti.dvt.datamodel.analysis.correlation.Record;
import com.ti.dvt.datamodel.core.ChannelDescriptor;
import com.ti.dvt.datamodel.core.DataModel;
import com.ti.dvt.datamodel.core.DataProcessor;
import com.ti.dvt.datamodel.core.FloatingPoint;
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

public class CompareDataPreparator extends DataProcessor {

	boolean configured = false;
	private ArrayList<InPort> inChannels = new ArrayList<InPort>();
	private ArrayList<IChannelDescriptor> formats = new ArrayList<IChannelDescriptor>();
	private int m_nChannelsDiscontinuity = 0;
	/**
	 * Created once by reconfigure and reused for every pair, so the same array is sent on each
	 * call; null means no usable key was found and compare sends nothing.
	 */
	protected IDataField[] oprecord;
	private final int CHANNEL = 0;
	/**
	 * Position of the MetaData label, always the last column of the output format.
	 */
	private int metadata_op_index;
	private boolean compare_subset = false;
	private String subsetfields = "";
	private boolean compare_basedon_keyfield = false;
	private boolean keep_both_columns = false;
	private String keyfield = "";
	private String numdiff_fields = "";
	private String percent_fields = "";
	/**
	 * Column index of the key field in each channel's format, indexed by channel ID.
	 */
	private int[] key_field_index = new int[] { -1, -1 };
	private boolean key_present = false;
	private static final String CEL_DIFFERENCE_FONTCOLOR = "{fgcolor:#FFFFFF}";
	private static final String CEL_DIFFERENCE_BGCOLOR = "{bgcolor:#FF6600}"; // equivalent
																				// to
																				// rgb
																				// (255,102,0)

	ArrayList<HashMap<String, IDataField[]>> key_to_record_map_array = new ArrayList<HashMap<String, IDataField[]>>();
	/**
	 * Arrival-order buffers for channels 0 and 1; records are appended at the end and taken from
	 * the front, so pairing is first-in, first-out.
	 */
	private ArrayList<IDataField[]> buffered0 = new ArrayList<IDataField[]>();
	private ArrayList<IDataField[]> buffered1 = new ArrayList<IDataField[]>();
	/**
	 * Holds buffered0 and buffered1 as Object so the buffer can be chosen by channel ID; every use
	 * casts it back to a list of records.
	 */
	private Object channel_data[] = new Object[2];
	/**
	 * Count of records waiting in each channel's arrival-order buffer; kept equal to that list's
	 * size.
	 */
	private long channel_data_no_of_recs[] = new long[2];

	/**
	 * Called for each record of either channel. If key mode is on but no key was found
	 * (key_present false), records fall through to arrival-order pairing.
	 */
	public void processAllInput(int channelID, IDataField[] data) {
		// Maps 0 to 1 and 1 to 0.
		int other_channelID = (channelID + 1) % 2;
		if (this.isCompareBasedOnKey() && this.key_present) {
			String keyfield_value = data[key_field_index[channelID]].toString();

			// A record whose key is already waiting on its own channel is dropped, so at most one
			// record per key is buffered per channel.
			if (!this.key_to_record_map_array.get(channelID).containsKey(
					keyfield_value)) {

				if (!this.key_to_record_map_array.get(other_channelID)
						.containsKey(keyfield_value)) {
					// Buffer until we get same key values in both channels
					IDataField temp[] = new IDataField[data.length];
					for (int i = 0; i < data.length; i++) {
						// Cloning gives the buffered record its own field objects, separate from
						// the array passed in.
						temp[i] = (IDataField) data[i].clone();
					}
					this.key_to_record_map_array.get(channelID).put(
							keyfield_value, temp);
				} else {
					// The matched record is removed, so each buffered key is used for only one
					// comparison.
					IDataField other_data[] = this.key_to_record_map_array.get(
							other_channelID).remove(keyfield_value);
					// compare always takes the channel 0 record first, because output columns
					// follow channel 0's format.
					if (channelID == 0) {
						compare(data, other_data);
					} else {
						compare(other_data, data);
					}

				}
			}
		} else {
			/*
			 * Records are matched by arrival order: each channel buffers its
			 * records until the other channel delivers one to match against.
			 */

			if (this.channel_data_no_of_recs[other_channelID] <= 0) {
				// Buffer until we get same Count of record in the both the
				// channels
				IDataField temp[] = new IDataField[data.length];
				for (int i = 0; i < data.length; i++) {
					temp[i] = (IDataField) data[i].clone();
				}
				((ArrayList<IDataField[]>) channel_data[channelID]).add(temp);
				// Returns early, so a record that is only buffered produces no output.
				this.channel_data_no_of_recs[channelID]++;
				return;
			}

			// Example: channel 1 has buffered two records (count 2); a channel 0 record takes the
			// older one and the count drops to 1.
			IDataField other_data[] = ((ArrayList<IDataField[]>) this.channel_data[other_channelID])
					.remove(0);
			if (channelID == 0) {
				compare(data, other_data);
			} else {
				compare(other_data, data);
			}
			this.channel_data_no_of_recs[other_channelID]--;
		}

	}

	/**
	 * Fills oprecord from data0 (channel 0) and data_gl (channel 1), matching fields by name. It
	 * also builds the MetaData text, adding one comma-terminated entry per compared field and more
	 * entries for differing, difference and percent cells.
	 */
	private void compare(IDataField[] data0, IDataField[] data_gl) {
		// No output format was built (the key is missing from a channel), so nothing is sent.
		if (oprecord == null)
			return;
		int index = 0;
		String meta = "";

		// The columns are written in the same order reconfigure added them; any change to one loop
		// must be mirrored in the other, or values land in the wrong columns.
		for (int i = 0; i < this.formats.get(0).fieldCount(); i++) {
			String fieldname = this.formats.get(0).fieldName(i);
			// The key column holds channel 0's key value and is not compared.
			if (key_present && fieldname.equals(keyfield)) {
				oprecord[index++] = (IDataField) data0[key_field_index[0]]
						.clone();
				continue;
			} else if ((this.isCompareSubsetOfColumns() && foundInComaSeparatedString(
					subsetfields, fieldname))
					|| (!this.isCompareSubsetOfColumns())) {

				// ************* Checking Start****************************

				boolean isnumeric_field = Numeric.class
						.isAssignableFrom(this.formats.get(0).fieldType(i));
				int gl_field_index;
				try {
					gl_field_index = formats.get(1).findField(fieldname);
				} catch (NoSuchFieldException e) {
					// The field is missing from channel 1, so the index skips every column
					// reserved for it to keep later fields aligned with the output format.
					index++;
					if (isKeepBothColumnsInOutput()) {
						index++;
					}
					if (isnumeric_field && foundInComaSeparatedString(this.numdiff_fields, fieldname)) {
						index++;
					}
					if (isnumeric_field && foundInComaSeparatedString(this.percent_fields, fieldname)) {
						index++;
					}
					continue;
				}
				boolean fields_equal = false;

				// Values are equal when their text forms are equal, so numeric fields are compared
				// as printed, not as numbers.
				if (data_gl[gl_field_index].toString().equals(
						data0[i].toString())) {

					meta += ",";
					fields_equal = true;
				} else {
					meta += fieldname + CEL_DIFFERENCE_BGCOLOR + ",";
					if (isKeepBothColumnsInOutput()) {
						meta += fieldname + ".1" + CEL_DIFFERENCE_BGCOLOR + ",";
					}
				}
				// The first column of a field always carries channel 0's value.
				oprecord[index++] = (IDataField) data0[i].clone();
				if (isKeepBothColumnsInOutput()) {
					if (fields_equal == true) {

						// When the values match, the second column is blanked so only differing
						// cells show both values.
						if (isnumeric_field) {
							((Numeric) oprecord[index++]).setUninitialized();
						} else {
							((Label) oprecord[index++]).setText("");
						}

					} else {
						oprecord[index++] = (IDataField) data_gl[gl_field_index]
								.clone();
					}
				}
				if (isnumeric_field) {
					boolean flag = false;
					if (FloatingPoint.class.isAssignableFrom(this.formats.get(0)
							.fieldType(i))) {
						flag = true;
					}

					if (flag == true) {

						if (foundInComaSeparatedString(this.numdiff_fields,
								fieldname)) {

							if (fields_equal != true) {

								// Difference is channel 0 minus channel 1; 2.5 and 2.0 give 0.5.
								double diff_double = (((FloatingPoint) data0[i])
										.doubleValue() - ((FloatingPoint) data_gl[gl_field_index])
										.doubleValue());
								((FloatingPoint) oprecord[index++]).assign(diff_double);

								meta += fieldname + " -"
										+ CEL_DIFFERENCE_BGCOLOR + ","; // orange
																		// background
								meta += fieldname + " -"
										+ CEL_DIFFERENCE_FONTCOLOR + ","; // white
																			// font
							} else {
								((FloatingPoint) oprecord[index++]).setUninitialized();
							}
						}
						if (foundInComaSeparatedString(this.percent_fields,
								fieldname)) {

							if (fields_equal != true) {
								// A zero value on channel 1 sets the percent column to its
								// divide-by-zero state instead of dividing.
								if (((FloatingPoint) data_gl[gl_field_index]).doubleValue() != 0) {
									double diff_double = (((FloatingPoint) data0[i])
											.doubleValue() - ((FloatingPoint) data_gl[gl_field_index])
											.doubleValue());
									// Percent change relative to channel 1: 2.5 against 2.0 gives
									// 0.5 * 100 / 2.0 = 25.0.
									double percent = (diff_double * 100)
											/ (((FloatingPoint) data_gl[gl_field_index])
													.doubleValue());
									((FloatingPoint) oprecord[index++])
											.assign(percent);
								} else {
									((FloatingPoint) oprecord[index++])
											.setDivideByZero();
								}
								meta += fieldname + " %"
										+ CEL_DIFFERENCE_BGCOLOR + ","; // orange
																		// background
								meta += fieldname + " %"
										+ CEL_DIFFERENCE_FONTCOLOR + ","; // white
																			// font

								String bar1 = ((Numeric) data0[i]).toString();
								String bar2 = ((Numeric) data_gl[gl_field_index]).toString();
								// Adds a vertical-bar entry showing both values with their own
								// colours, in addition to the colour entries.
								meta += fieldname + " %" + "{vbar:" + bar1
										+ "#00cccc|" + bar2 + "#00cc33}" + ",";

							} else {
								((FloatingPoint) oprecord[index++]).setUninitialized();
							}
						}
					} else {

						if (foundInComaSeparatedString(this.numdiff_fields,
								fieldname)) {

							if (fields_equal != true) {

								// Non-floating numerics are subtracted as longs; 110 and 100 give
								// 10, stored in a floating point column.
								double diff = ((Numeric) data0[i]).longValue()
										- ((Numeric) data_gl[gl_field_index]).longValue();
								((FloatingPoint) oprecord[index++]).assign(diff);
								meta += fieldname + " -"
										+ CEL_DIFFERENCE_BGCOLOR + ","; // orange
																		// background
								meta += fieldname + " -"
										+ CEL_DIFFERENCE_FONTCOLOR + ","; // white
																			// font
							} else {
								((FloatingPoint) oprecord[index++]).setUninitialized();
							}
						}
						if (foundInComaSeparatedString(this.percent_fields,
								fieldname)) {

							if (fields_equal != true) {
								if (((Numeric) data_gl[gl_field_index]).longValue() != 0) {
									double diff = ((Numeric) data0[i])
											.longValue()
											- ((Numeric) data_gl[gl_field_index])
													.longValue();
									double percent = (diff * 100)
											/ (((Numeric) data_gl[gl_field_index])
													.doubleValue());
									((FloatingPoint) oprecord[index++])
											.assign(percent);
								} else {
									((FloatingPoint) oprecord[index++])
											.setDivideByZero();
								}
								meta += fieldname + " %"
										+ CEL_DIFFERENCE_BGCOLOR + ","; // orange
																		// background
								meta += fieldname + " %"
										+ CEL_DIFFERENCE_FONTCOLOR + ","; // white
																			// font

								String bar1 = ((Numeric) data0[i]).toString();
								String bar2 = ((Numeric) data_gl[gl_field_index]).toString();

								meta += fieldname + " %" + "{vbar:" + bar1
										+ "#00cccc|" + bar2 + "#00cc33}" + ",";

							} else {
								((FloatingPoint) oprecord[index++]).setUninitialized();
							}
						}
					}
				}
				// ************* Checking End******************************
			}
		}

		((Label) oprecord[metadata_op_index]).setText(meta);
		// The record reaches only the first output.
		this.outputs.get(0).sendInput(oprecord);
	}

	// Inner class inport
	class InPort implements IInput {
		/**
		 * -1 marks a port with no format yet; reconfigure assigns 0 or 1 once formats arrive.
		 */
		int channelID = -1;
		IChannelDescriptor fmt = null;
		public int time_ipfield_index = 0;

		public InPort() {

		}

		public InPort(int id) {
			channelID = id;
		}

		@Override
		public void processInput(IDataField[] data)
				throws UnsupportedOperationException {

			// Records on an unconfigured port are ignored.
			if (channelID < 0) {
				return;
			}
			Record rec = new Record();
			rec.setFields(data);
			// All the processing is done in processAllInput.
			processAllInput(channelID, data);

		}

		@Override
		public void processDiscontinuity(String msg) {
			// Discontinuities bypass the comparison and go straight to whatever the output is
			// connected to.
			IInput connectedTo = outputs.get(0).getInput();
			if (connectedTo != null) {
				connectedTo.processDiscontinuity(msg);
			}

		}

		@Override
		public void processMetadata(IMetadata metadata) {
			// Metadata from either channel is forwarded unchanged.
			sendMetadata(metadata);

		}

		@Override
		public void configure(IChannelDescriptor fmt)
				throws DataModel.ConfigurationException {
			// Storing the format before reconfigure lets the output be built as soon as the second
			// port receives its format.
			this.fmt = fmt;

			reconfigure();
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
		public void processInputBlock(RecordBlock recordBlock)
				throws UnsupportedOperationException {
			// Only record-by-record input is supported.
			throw new UnsupportedOperationException();

		}

		@Override
		public void configureRecordStorageBlock(RecordBlock recordStorageBlock) {
			// IGNORE.
		}

	}// class InPort ends

	// Constructor
	public CompareDataPreparator() {

		// One key map and one arrival buffer per channel, both indexed by channel ID.
		HashMap<String, IDataField[]> key_to_record_map1 = new HashMap<String, IDataField[]>();
		HashMap<String, IDataField[]> key_to_record_map2 = new HashMap<String, IDataField[]>();
		this.key_to_record_map_array.add(0, key_to_record_map1);
		this.key_to_record_map_array.add(1, key_to_record_map2);
		this.channel_data[0] = buffered0;
		this.channel_data[1] = buffered1;
		createOutput();
	}

	@Override
	public IInput getInput(int nInput) {
		// The index must be below getNumInputs(); the list throws otherwise.
		return inChannels.get(nInput);
	}

	@Override
	public void reset() {

		// Drops every buffered, unmatched record; the output format and oprecord are kept.
		key_to_record_map_array.get(0).clear();
		key_to_record_map_array.get(1).clear();
		buffered0.clear();
		buffered1.clear();
		channel_data_no_of_recs[0] = 0;
		channel_data_no_of_recs[1] = 0;
	}

	/**
	 * Assigns channel IDs 0 and 1, in port order, to the ports that have formats, then rebuilds
	 * the output format and oprecord. Each property setter calls it, so the output always follows
	 * the current settings.
	 */
	protected void reconfigure() {
		int channelID = 0;
		formats.clear();
		for (InPort inport : inChannels) {

			if (inport.fmt != null) {
				inport.setChannelID(channelID);
				formats.add(inport.fmt);
				channelID++;
			} else {
				inport.setChannelID(-1);
				continue; // cannot be configured at this time.
			}

		}
		if (channelID != 2) // There must be 2 Input Channels.
			return;

		// Records how many ports exist, counted here once two formats are present.
		m_nChannelsDiscontinuity = inChannels.size();
		Output output;
		if (outputs.size() > 0) {
			output = outputs.get(0);
		} else {
			output = (Output) addOutput();

		}
		ChannelDescriptor outfmtData = new ChannelDescriptor("out");
		this.key_present = false;
		if (isCompareBasedOnKey()) {
			if (keyfield.equals(""))
				return;
			try {
				// Find the index of the key field in each channel
				key_present = true;
				// If the key is missing from either channel, the catch clears key_present and
				// oprecord, so nothing is compared until the settings or formats change.
				for (int i = 0; i < 2; i++) {
					key_field_index[i] = -1;
					// If the key is missing from either channel, key_present is cleared, no record
					// is compared, and the method returns before the output format is rebuilt.
					key_field_index[i] = formats.get(i).findField(keyfield);

				}
			} catch (NoSuchFieldException e) {
				// The missing key is only printed; no exception leaves the method.
				e.printStackTrace();
				key_present = false;
				oprecord = null;
				return;
			}

		}

		// First Input Formats
		for (int i = 0; i < this.formats.get(0).fieldCount(); i++) {
			// Only channel 0's field names decide the columns; fields that exist only in channel 1
			// are never compared.
			String fieldname = this.formats.get(0).fieldName(i);
			if (isCompareBasedOnKey() && fieldname.equals(keyfield)) {
				outfmtData.addField(fieldname,
						this.formats.get(0).fieldType(i));
				continue;
			} else if ((this.isCompareSubsetOfColumns() && foundInComaSeparatedString(
					subsetfields, fieldname))
					|| (!this.isCompareSubsetOfColumns()))
			{
				outfmtData.addField(fieldname,
						this.formats.get(0).fieldType(i));
				if (this.isKeepBothColumnsInOutput()) {
					outfmtData.addField(fieldname + ".1",
							this.formats.get(0).fieldType(i));
				}
				if (Numeric.class.isAssignableFrom(this.formats.get(0)
						.fieldType(i))) {
					if (foundInComaSeparatedString(this.numdiff_fields,
							fieldname)) {
						outfmtData.addField(fieldname + " -",
								FloatingPoint.class);
					}
					if (foundInComaSeparatedString(this.percent_fields,
							fieldname)) {
						outfmtData.addField(fieldname + " %",
								FloatingPoint.class);
					}
				}
			}
		}

		// Example: fields A (integer) and B (label), difference and percent set for A, both
		// columns kept, give A, A.1, A -, A %, B, B.1, MetaData.
		outfmtData.addField("MetaData", Label.class);
		// In that example the MetaData index is 6.
		metadata_op_index = outfmtData.fieldCount() - 1;
		output.setFormat(outfmtData);
		try {
			output.configureConnection();
			// The record is created from the format actually set on the output; if connecting
			// fails the error is printed and oprecord keeps its previous value.
			this.oprecord = outputs.get(0).getFormat().createRecord();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (DataModel.ConfigurationException e) {
			e.printStackTrace();
		}
	}

	public IOutput addOutput() {
		return createOutput();
	}

	/**
	 * Notifies model listeners of the "numInputs" change; nothing happens while no model is set.
	 */
	protected void fireInputChange(int oldCount, int newCount) {
		if (model != null) {
			model.firePropertyChangeEvent(this, "numInputs", // $NON-NLS-1$
					oldCount, newCount);
		}
	}

	/**
	 * New ports start without a format and a channel ID of -1, so no reconfigure is needed here.
	 * Returns the new port count.
	 */
	public int addInputs(int num) {
		final int oldCount;
		oldCount = inChannels.size();

		// add new input:
		for (int i = 0; i < num; i++) {
			InPort inport = new InPort();
			inChannels.add(inport);
		}
		final int newCount = inChannels.size();

		fireInputChange(oldCount, newCount);
		return newCount;
	}

	/**
	 * The added port is the last in the list, at index count - 1.
	 */
	public IInput addInput() {
		final int idx = addInputs(1);

		if (idx <= 0) {
			return null;
		}
		return inChannels.get(idx - 1);
	}

	/**
	 * Remaining ports are renumbered by reconfigure before listeners are told of the new count.
	 */
	public void removeInput(int index) {
		final int oldCount = inChannels.size();

		inChannels.remove(index);

		final int newCount = inChannels.size();
		reconfigure();
		fireInputChange(oldCount, newCount);
	}

	public void removeInput(IInput inputToRemove) {
		// Ports not owned by this processor are ignored.
		final int index = inChannels.indexOf(inputToRemove);
		if (index == -1) {
			return;
		}
		removeInput(index);
	}

	protected IDataProcessor getParentDP() {
		return this;
	}

	protected static final PropertyInfo EXCLUDED_PROPERTY = new PropertyInfo(7);

	/**
	 * Splits the list on commas and trims each name, so "A, B" matches "B"; matching is exact and
	 * case-sensitive.
	 */
	boolean foundInComaSeparatedString(String fieldList, String fieldName) {
		String[] parts = fieldList.split(",");
		for (int i = 0; i < parts.length; i++) {
			if (fieldName.equals(parts[i].trim())) {
				return true;
			}
		}
		return false;
	}

	public boolean isKeepBothColumnsInOutput() {
		return keep_both_columns;
	}

	/**
	 * Each setter rebuilds the output format at once, which can change the number and order of
	 * output columns.
	 */
	public void setKeepBothColumnsInOutput(boolean value) {
		this.keep_both_columns = value;
		this.reconfigure();
	}

	public boolean isCompareBasedOnKey() {
		return compare_basedon_keyfield;
	}

	public void setCompareBasedOnKey(boolean value) {
		this.compare_basedon_keyfield = value;
		this.reconfigure();
	}

	public String getKeyField() {
		return keyfield;
	}

	public void setKeyField(String key) {
		this.keyfield = key;
		this.reconfigure();
	}

	/**
	 * Returns the shared EXCLUDED_PROPERTY while key mode is off, otherwise a fresh PropertyInfo.
	 */
	public Object getKeyFieldInfo() {
		PropertyInfo p = new PropertyInfo();
		if (!isCompareBasedOnKey()) {
			return EXCLUDED_PROPERTY;
		}
		return p;
	}

	public boolean isCompareSubsetOfColumns() {
		return compare_subset;
	}

	public void setCompareSubsetOfColumns(boolean value) {
		this.compare_subset = value;
		this.reconfigure();
	}

	public String getSubsetFields() {
		return subsetfields;
	}

	public void setSubsetFields(String sf) {
		this.subsetfields = sf;
		this.reconfigure();
	}

	public Object getSubsetFieldsInfo() {
		PropertyInfo p = new PropertyInfo();
		if (!isCompareSubsetOfColumns()) {
			return EXCLUDED_PROPERTY;
		}
		return p;
	}

	public String getPercentFields() {
		return percent_fields;
	}

	public void setPercentFields(String pf) {
		this.percent_fields = pf;
		this.reconfigure();
	}

	public String getNumericDiffFields() {
		return numdiff_fields;
	}

	public void setNumericDiffFields(String df) {
		this.numdiff_fields = df;
		reconfigure();
	}

	@Override
	public int getNumInputs() {
		return inChannels.size();
	}

	/**
	 * Sets the number of inputs of the DataProcessor.
	 * 
	 * If the requested number is larger than the current one, new inputs are
	 * added; if it is smaller, inputs are removed from the end of the input
	 * list.
	 */
	public void setNumInputs(int nInputs) {
		int curNumInputs = getNumInputs();
		int numDiff = nInputs - curNumInputs;
		if (numDiff == 0) {
			return;
		}
		if (numDiff > 0) {
			addInputs(numDiff);
			return;
		} else {
			// remove inputs
			while (numDiff++ < 0) {
				// Ports are removed from the end one at a time, each removal reconfiguring and
				// firing its own change event.
				removeInput(inChannels.size() - 1);
			}
			return;
		}
	}

}
