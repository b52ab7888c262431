package com.ti.dvt.datamodel.analysis.correlation;

import com.ti.dvt.datamodel.core.ChannelDescriptor;
import com.ti.dvt.datamodel.core.IChannelDescriptor;
import com.ti.dvt.datamodel.core.UInteger;

import java.util.ArrayList;
import java.util.EventListener;
import java.util.Iterator;

/**
 * 
 * Compare the time values of two or more channels. Merge the records, which
 * have same time values from different channels. Every samples in n channels
 * are associated with and independent sample time reference.
 * 
 */
public class RecordMerger {

	// Enumerator for the type of output with respect to the push queue options
	public enum OutputMode {
		/**
		 * Takes its input only from the channel last given to processInput.
		 */
		PushEveryRecord, // Push every record and assumes out channel has
							// appropriate configuration to visualize.
		MergeAll, // send a single record containing all fields whenever every
					// input is 'ready'
		SingleSmallest, MergeSmallest, MergeBridge, // Physical address will be used
													// as the lefthand (gSrc) and
													// logical address is the
													// righthand (dst)
	}

	public enum HistoryMode {
		SetDefault, // Sets each field of each pushed record to a default value
					// (zero).
		CopyPrevious, // Copies data from previous records if current data
						// indicates an un-fillable situation
	}

	private OutputMode opMode = OutputMode.PushEveryRecord; // Default mode
	private HistoryMode historyMode = HistoryMode.SetDefault; // Default mode

	private boolean checkCondition = true;

	/*
	 * When checkCondition is set, processing waits until every channel has at
	 * least one record. A slow channel can then hold back all others, so the
	 * check can be disabled.
	 */

	private ArrayList<UnlimitedQueue> inChannels = new ArrayList<UnlimitedQueue>();
	/**
	 * For each input channel, idxMaps.get(c).get(k) is the output column of that channel's field
	 * k.
	 */
	private ArrayList<ArrayList<Integer>> idxMaps = null;

	private String name;
	/**
	 * Replaced by setupByDescriptor; until then it has no descriptor.
	 */
	private FixedQueue outChannel = new FixedQueue(1, true);
	private Record outputRecord;
	private Record outputBlankRecord;
	/**
	 * -1 until processInput runs, so PushEveryRecord mode fails with processOutstanding alone
	 * before that.
	 */
	private int lastInputChannel = -1;

	/**
	 * Constructor for the correlation object.
	 * 
	 * @param name
	 *            Name of this object. The descriptor for the output will take on
	 *            this name. Incoming input descriptors will retain their
	 *            names/descriptors.
	 */
	public RecordMerger(String name) {
		this.name = name;
	}

	/**
	 * Setup the inputChannels list with the provided class types and reference
	 * field names. Sets up the index maps automatically. Note that only basic
	 * types can be used. Special structures/classes as a record must be
	 * described in another class.
	 * 
	 * @param sampleClasses
	 *            Array of classes (do not set to null)
	 * @param refFields
	 *            Array of the reference fields (uses the first element as the
	 *            primary index)
	 */
	public void setupByClass(ArrayList<Class> sampleClasses,
			ArrayList<String> refFields) {
		ArrayList<IChannelDescriptor> descriptors = new ArrayList<IChannelDescriptor>();

		// One queue serves only to build descriptors; each call to createChannelDescriptor makes a
		// new descriptor, so the list gets a distinct one per class.
		NamedQueue dummy = new NamedQueue();
		for (Class cls : sampleClasses) {
			dummy.createChannelDescriptor(cls);
			descriptors.add(dummy.getDescriptor());
		}
		setupByDescriptor(descriptors, refFields);
	}

	/**
	 * Set up the correlator with the inputs and known reference field. This
	 * allocates the required inputs and index maps from each type to the
	 * output. This must be called prior to any proc calls. This resets all data
	 * stored in this correlator.
	 * 
	 * @param descriptors
	 *            Array of descriptors detailing the input samples (do not set
	 *            to null)
	 * @param refFields
	 *            Array of names of the reference fields. The first entry in
	 *            this array is used as the primary identifier
	 */
	public void setupByDescriptor(ArrayList<IChannelDescriptor> descriptors,
			ArrayList<String> refFields) {
		inChannels.clear();
		outChannel = new FixedQueue(1, true);
		// Output field names come from merging every input; reference fields are registered first
		// so the inputs share them instead of getting numbered copies.
		outChannel.descriptor = new ChannelDescriptor(name);
		if (refFields != null) {
			for (int i = 0; i < refFields.size(); i++) {
				outChannel.addReferenceField(refFields.get(i));
			}
		}
		idxMaps = new ArrayList<ArrayList<Integer>>();
		for (int i = 0; i < descriptors.size(); i++) {
			UnlimitedQueue channel = new UnlimitedQueue();
			inChannels.add(channel);
			channel.setDescriptor(descriptors.get(i));
			if (refFields != null && refFields.size() > 0) {
				// Every channel uses the first reference name as its primary field; a channel
				// without it gets -1 and an error is logged.
				channel.setPrimaryRefFieldIndex(refFields.get(0));
			}
			int j = inChannels.get(i).descriptor.fieldCount();
			ArrayList<Integer> idxMap = new ArrayList<Integer>();
			idxMaps.add(idxMap);
			for (int k = 0; k < j; k++) {
				// Shared reference names go to one column, other clashes to numbered ones, e.g.
				// two channels with "value" give "value" and "value 1".
				idxMap.add(outChannel.addField(
						inChannels.get(i).descriptor.fieldName(k),
						inChannels.get(i).descriptor.fieldType(k)));
			}
		}

		// Fill out our outputRecord's fields
		outputRecord = new Record();
		try {
			// If the record can't be built, fields stay null and processing fails later.
			outputRecord.fields = outChannel.descriptor.createRecord();
		} catch (Exception e) {
			outputRecord.fields = null;
		}

		outputBlankRecord = new Record();
		try {
			outputBlankRecord.fields = outChannel.descriptor.createRecord();
		} catch (Exception e) {
			outputBlankRecord.fields = null;
		}
	}

	/**
	 * Proxy for setting up the FieldAdjuster instances in the input channels.
	 * 
	 * @param channel
	 *            Zero-based channel ID to work with. This must exist!
	 * @param scale
	 *            Scale factor that is applied after the offset has already been
	 *            adjusted
	 * @param offset
	 *            Offset value used as (field + offset)
	 * @param round
	 *            Precision used to round off the reference field
	 */
	public void setAdjustParameters(int channel, double scale, double offset,
			double round) {
		inChannels.get(channel).setAdjustParameters(scale, offset, round);
	}

	/**
	 * Allows you to dynamically change the offset parameter of the
	 * FieldAdjuster without the need to reset the adjustment object (basically
	 * a proxy).
	 * 
	 * @param channel
	 *            Zero-based channel ID to work with. This must exist!
	 * @param offset
	 *            Offset value used as (field + offset)
	 */
	public void modifyOffset(int channel, double offset) {
		inChannels.get(channel).modifyOffset(offset);
	}

	/**
	 * Allows you to dynamically change the scale parameter of the
	 * FieldAdjuster without the need to reset the adjustment object (basically
	 * a proxy).
	 * 
	 * @param channel
	 *            Zero-based channel ID to work with. This must exist!
	 * @param scale
	 *            Scale factor used to as (field * scale)
	 */
	public void modifyScale(int channel, double scale) {
		inChannels.get(channel).modifyScale(scale);
	}

	/**
	 * Similar to "Process" except that this simply attempts to process
	 * outstanding inputs and do not add an extra input. Primarily used for
	 * batch calls in order to keep users away from the internal channel objects
	 * and keep the bulk of the processing encapsulated in one place.
	 * 
	 * @return The record created (with meaningful data). If all inputs are
	 *         exhausted, returns null. This is always the same output record
	 *         object! Use deep copy or assignment of fields to retain prior data.
	 */
	public Record processOutstanding() {
		Record current = null;
		boolean outputValid = false;
		if (historyMode == HistoryMode.SetDefault) {
			// Use the default constructed record for the out channel and use it
			// to setup the fields
			// for our output using the descriptors createRecord call.
			try {
				// Resets only the columns the descriptor's record covers, starting from column 0,
				// so output never holds values from a previous record.
				outputRecord.copyFields(0,
						outChannel.descriptor.createRecord());
			} catch (IllegalAccessException e) {
				throw new RuntimeException();
			} catch (InstantiationException e) {
				throw new RuntimeException();
			}
		}

		if (opMode == OutputMode.PushEveryRecord) {
			// poll removes the record, so each input gives one output here.
			current = inChannels.get(lastInputChannel).poll();
			ArrayList<Integer> idxMap = idxMaps.get(lastInputChannel);
			if (current == null) {
				return null;
			}
			for (int j = 0; j < current.fields.length; j++) {
				outputRecord.copyField(idxMap.get(j), current.getField(j));
			}
			outputValid = true;
		} else if (opMode == OutputMode.MergeAll) {
			// With checking off, whatever channels have data are merged and empty channels leave
			// their columns unchanged.
			if (isCheckCondition() && !isAllChannelsReady()) {
				return null;
			}

			// Copy all fields from every record so long as conditions are met
			for (int i = 0; i < inChannels.size(); i++) {
				current = inChannels.get(i).poll();
				ArrayList<Integer> idxMap = idxMaps.get(i);
				if (current != null) {
					for (int j = 0; j < current.fields.length; j++) {
						outputRecord
								.copyField(idxMap.get(j), current.getField(j));
					}
					outputValid = true;
				}
			}
		} else if (opMode == OutputMode.MergeBridge) {
			if (isCheckCondition() && !isAllChannelsReady()) {
				return null;
			}
			/*
			 * current is a physical address 
			 * current2 is a logical address
			 */
			Record current2 = null;
			String emptystring = new String("");

			// Starts from blank values, whatever the history mode.
			outputRecord.copy(outputBlankRecord);
			for (int i = 0; i < inChannels.get(0).size(); i++) {
				// Works on items by position; get and remove exist on UnlimitedQueue only.
				current = inChannels.get(0).get(i);
				ArrayList<Integer> idxMap = idxMaps.get(0);

				for (int j = 0; j < inChannels.get(1).size(); j++) {
					//j as idx of the data array
					current2 = inChannels.get(1).get(j);
					ArrayList<Integer> idxMap2 = idxMaps.get(1);

					// Pair a GSC record with the DSC record whose address matches
					if (current.getField(2).toString().equals("GSC") && current2.getField(2).toString().equals("DSC")
							&& ((UInteger) current.getField(13)).intValue() == ((UInteger) current2.getField(7)).intValue()) {
						for (int k = 0; k < current.fields.length; k++) {
							outputRecord.copyField(idxMap.get(k), current.getField(k));
						}
						// Each record is copied using its own field count.
						for (int k = 0; k < current2.fields.length; k++) {
							outputRecord.copyField(idxMap2.get(k), current2.getField(k));
						}

						// Dequeue the matched pair
						inChannels.get(0).remove(i);
						inChannels.get(1).remove(j);
						outputValid = true;
						break;
					}
				}
				if (outputValid) {
					break;
				}
			}
		} else if (opMode == OutputMode.SingleSmallest) {
			if (isCheckCondition() && !isAllChannelsReady()) {
				return null;
			}

			int result = -1;
			// -1 asks for the channel whose head has the smallest primary field; on a tie the
			// earliest channel wins.
			result = findComparableRecord(-1);
			if (result < 0) {
				return null;
			}

			// Copy the fields of the channel holding the smallest record
			current = inChannels.get(result).poll();
			ArrayList<Integer> idxMap = idxMaps.get(result);
			for (int j = 0; j < current.fields.length; j++) {
				outputRecord.copyField(idxMap.get(j), current.getField(j));
			}
			outputValid = true;
		} else if (opMode == OutputMode.MergeSmallest) {
			if (isCheckCondition() && !isAllChannelsReady()) {
				return null;
			}

			// Get the smallest value, then get all records that have the same
			// value and process them
			int idx = findComparableRecord(-1);
			if (idx < 0) {
				return null;
			}
			// The smallest head's own channel is always in the results, since its field equals
			// itself.
			ArrayList<Integer> results = findSameValueRecords(inChannels.get(
					idx).peek(), inChannels.get(idx).primaryRefFieldIdx);

			// Waiting for the remaining channels to be filled is only
			// enforced when checkCondition is set.

			if (results.size() == 0) {
				return null;
			}

			// Merge all matching records into one output record
			for (Integer chIdx : results) {
				// Only the channels whose head matched are popped; the rest wait for a later call.
				current = inChannels.get(chIdx).poll();
				ArrayList<Integer> idxMap = idxMaps.get(chIdx);
				for (int j = 0; j < current.fields.length; j++) {
					outputRecord.copyField(idxMap.get(j), current.getField(j));
				}
			}
			outputValid = true;
		}

		if (!outputValid) {
			return null;
		}
		// At this point we have a valid output record to send/process
		// perform callbacks
		sendOutputEvent();

		return outputRecord;

	}

	/**
	 * Will insert the given record into the specified channel and then process
	 * all possible records. You can mock this behavior up using offer and then
	 * delaying for a period of time, then doing a poll. Note that the callback
	 * events all happen immediately regardless... so if you want to delay the
	 * events, its up to you to provide your own queue or delay mechanism and
	 * batch the offer/poll calls.
	 * 
	 * @param channel
	 *            Zero-based index of the channel to insert and process. This
	 *            must be a valid channel already allocated by a setup
	 *            operation.
	 * @param rec
	 *            Record/data to insert in the channel
	 * 
	 * @return Last valid record processed. If no records were processed, then
	 *         this will return null.
	 */
	public Record processInput(int channel, Record rec) {
		if (channel < 0 || channel >= inChannels.size()) {
			throw new IndexOutOfBoundsException();
		}
		// The record may be changed by the channel's adjuster before it is queued.
		inChannels.get(channel).offer(rec);
		lastInputChannel = channel;

		Record result = null;
		Record current = processOutstanding();
		// Drains until no more output can be made; in PushEveryRecord mode this pops the given
		// channel empty.
		while (current != null) {
			result = current;
			current = processOutstanding();
		}
		return result;
	}

	/**
	 * Clears all of the input channels of their contents. Useful between data
	 * runs.
	 */
	public void reset() {
		for (UnlimitedQueue channel : inChannels) {
			channel.clear();
		}
	}

	/**
	 * Processes outstanding inputs without checking conditions, then clears
	 * the input channels.
	 */
	public void flush() {
		boolean oldCheckCondition = checkCondition;
		// Turned off so that partly filled channels are merged too; the old setting comes back
		// afterwards.
		checkCondition = false;
		while (processOutstanding() != null) {
		}
		checkCondition = oldCheckCondition;
		// anything after this point is garbage!
		for (UnlimitedQueue channel : inChannels) {
			channel.clear();
		}
	}

	private ArrayList<IOutputEventListener> outputEventListeners = new ArrayList<IOutputEventListener>();

	public boolean addOutputEventListener(IOutputEventListener listener) {
		// The same listener can't be added twice, so each output is sent to it once.
		if (outputEventListeners.contains(listener))
			return false;
		return outputEventListeners.add(listener);
	}

	public boolean removeOutputEventListener(IOutputEventListener listener) {
		return outputEventListeners.remove(listener);
	}

	/**
	 * Find every other record (in any channel used by this object) with the
	 * same value to the given record. In the case of a time field, this relies
	 * on the references to floating point time value.
	 * 
	 * 
	 * @param ref
	 *            Reference record, this is used as the template search pattern
	 * @param refIdx
	 *            Index of the reference field
	 * @return Array of the channel indexes that have the same comparison as the
	 *         given record.
	 */
	private ArrayList<Integer> findSameValueRecords(Record ref, int refIdx) {
		ArrayList<Integer> result = new ArrayList<Integer>();

		int currentIdx = 0;
		Record current = null;
		for (UnlimitedQueue channel : inChannels) {
			current = channel.peek();
			if (current == null) {
				currentIdx++;
				continue;
			}
			// Each channel is compared on its own primary field, whose index can differ between
			// channels.
			boolean status = (current.fields[channel.primaryRefFieldIdx]
					.compareTo(ref.fields[refIdx]) == 0);
			if (status) {
				result.add(currentIdx);
			}
			currentIdx++;
		}
		return result;
	}

	/**
	 * Scans the input channels for the record that matches the specification
	 * (for now, always get the smallest).
	 * 
	 * @param comparison
	 *            Compare result to use for making sure the correct value is
	 *            returned. -1 is to return the smallest, +1 is to return the
	 *            largest, and 0 is return the channel that has the first record
	 *            having the same value as the first record
	 * @return Channel index of the specified record. If an invalid channel or
	 *         none found, then this returns -1
	 */
	private int findComparableRecord(int comparison) {
		UnlimitedQueue queue = null;
		int refIdx = -1;
		int result = -1;
		Record ref = null;
		Record current = null;
		for (int i = 0; i < inChannels.size(); i++) {
			queue = inChannels.get(i);
			current = queue.peek();
			if (current == null) {
				continue;
			}
			if (ref == null) {
				ref = current;
				refIdx = queue.primaryRefFieldIdx;
				result = i;
			} else {
				// A result that is exactly the given value moves the pick; equal values keep the
				// earlier channel.
				boolean status = (current.fields[queue.primaryRefFieldIdx])
						.compareTo((ref.fields[refIdx])) == comparison;
				if (status) {
					ref = current;
					refIdx = queue.primaryRefFieldIdx;
					result = i;
				}
			}
		}
		return result;
	}

	/*
	 * Send all events to the listeners that require notification!
	 */
	private void sendOutputEvent() {
		for (IOutputEventListener listener : outputEventListeners) {
			listener.onOutputReady(this);
		}
	}

	/**
	 * Helper function used to determine if all channels are ready for
	 * processing or not. 'Ready for processing' means each channel has at least
	 * one record.
	 * 
	 * @return true if ready, false if not
	 */
	protected boolean isAllChannelsReady() {
		for (UnlimitedQueue channel : inChannels) {
			if (channel.size() == 0) {
				return false;
			}
		}
		return true;
	}

	public interface IOutputEventListener extends EventListener {
		public void onOutputReady(RecordMerger merger);
	}

	/**
	 * Check whether the correlation object is in the state of checking
	 * conditions on queue sizes... upon processOutstanding calls. If enabled,
	 * processing will only occur if all channels have at least one record.
	 * 
	 * @return Whether the logic is used. If disabled (false) the
	 *         correlation object allows processing as long as the
	 *         outstanding call succeeded. If enabled (true), then this
	 *         checks all channels for at least one record before allowing
	 *         further processing.
	 */
	public boolean isCheckCondition() {
		return checkCondition;
	}

	public void setCheckCondition(boolean checkCondition) {
		this.checkCondition = checkCondition;
	}

	public Record getOutputRecord() {
		return outputRecord;
	}

	public HistoryMode getHistoryMode() {
		return historyMode;
	}

	public void setHistoryMode(HistoryMode historyMode) {
		this.historyMode = historyMode;
	}

	public void setOpMode(OutputMode opMode) {
		this.opMode = opMode;
	}

	public FixedQueue getOutChannel() {
		return outChannel;
	}
}
