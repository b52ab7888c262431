package com.ti.dvt.datamodel.analysis;

import com.ti.dvt.datamodel.analysis.correlation.Record;
import com.ti.dvt.datamodel.analysis.correlation.RecordMerger;
import com.ti.dvt.datamodel.core.DataModel;
import com.ti.dvt.datamodel.core.DataProcessor;
import com.ti.dvt.datamodel.core.IChannelDescriptor;
import com.ti.dvt.datamodel.core.IDataField;
import com.ti.dvt.datamodel.core.IDataProcessor;
import com.ti.dvt.datamodel.core.RecordBlock;
import com.ti.dvt.datamodel.metadata.IMetadata;

import java.util.ArrayList;

/**
 * Merges records from several input ports through a RecordMerger and forwards each merged record
 * to output 0.
 */
public class StateCorrelator extends DataProcessor implements RecordMerger.IOutputEventListener {
	boolean configured = false;
	RecordMerger merger;

	// Inner class for input port
	class InPort implements IInput {
		int channelID = -1;
		IChannelDescriptor fmt = null;

		public InPort() {
		}

		public InPort(int id) {
			channelID = id;
		}

		public void processInput(IDataField[] data) {
			// Ports with no format have ID -1 and drop their records.
			if (channelID < 0) {
				return;
			}
			Record rec = new Record();
			rec.setFields(data);
			merger.processInput(channelID, rec);
		}

		public void processDiscontinuity(String msg) {
			// process discontinuity locally
			if (m_bFlushWhenAllDiscontinuity) {
				// In all-channel mode the count goes down once per call, so a repeated message
				// from one port is also counted.
				m_nChannelsDiscontinuity--;
			}

			if (!m_bFlushWhenAllDiscontinuity
				|| (m_bFlushWhenAllDiscontinuity && m_nChannelsDiscontinuity == 0)) {

				if (m_bFlushWhenAllDiscontinuity) {
					// rearm the countdown for the next round
					m_nChannelsDiscontinuity = configuredPortCount();
				}
				// Only messages starting with "halt", in any case, flush the merger; all others
				// are just passed downstream.
				if (msg.regionMatches(true, 0, "halt", 0, 4)) {
					merger.flush();
				}

				boardcastDiscontinuity(msg);
			}
		}

		public void processMetadata(IMetadata metadata) {
			sendMetadata(metadata);
		}

		public void configure(IChannelDescriptor fmt) throws DataModel.ConfigurationException {
			this.fmt = fmt;
			reconfigure();
		}

		public com.ti.dvt.datamodel.core.IDataProcessor getDataProcessor() {
			return getParentDP();
		}

		public int getChannelID() {
			return channelID;
		}

		public void setChannelID(int channelID) {
			this.channelID = channelID;
		}

		public void processInputBlock(RecordBlock recordBlock) {
			throw new UnsupportedOperationException();
		}
		public void configureRecordStorageBlock(RecordBlock recordStorageBlock) {}
	}

	ArrayList<InPort> inChannels = new ArrayList<InPort>();

	/**
	 * Designation to indicate if flush processing should occur when ALL input
	 * ports with discontinuity processing enabled have received the
	 * discontinuity message.
	 */
	boolean m_bFlushWhenAllDiscontinuity = false;

	/** The number of port registrations that can produce input. */
	int m_nChannelsDiscontinuity = 0;

	String refField;
	boolean mergeNonPrimary = false;

	RecordMerger.OutputMode defaultMergeMode = RecordMerger.OutputMode.MergeSmallest;

	public StateCorrelator() {
		super();
		createOutput();

		merger = new RecordMerger("Output");
		merger.setOpMode(defaultMergeMode);
		merger.setHistoryMode(RecordMerger.HistoryMode.CopyPrevious);
	}

	@Override
	public IInput getInput(int nInput) {
		// Throws IndexOutOfBoundsException for an index outside the port list.
		return inChannels.get(nInput);
	}

	@Override
	public void reset() {
		if (m_bFlushWhenAllDiscontinuity) {
			// The countdown restarts at the number of ports that have a format.
			m_nChannelsDiscontinuity = configuredPortCount();
		}
		merger.reset();
	}

	/** The number of ports that have a format, which reconfigure gives a merger channel ID. */
	private int configuredPortCount() {
		int count = 0;
		for (InPort inport : inChannels) {
			if (inport.getChannelID() >= 0) {
				count++;
			}
		}
		return count;
	}

	protected void reconfigure() {
		ArrayList<IChannelDescriptor> formats = new ArrayList<IChannelDescriptor>();

		// Merger channel IDs are dense over configured ports only, so a port's ID can differ from
		// its list index.
		int channelID = 0;
		for (InPort inport : inChannels) {
			if (inport.fmt != null) {
				inport.setChannelID(channelID);
				formats.add(inport.fmt);
				channelID++;
			} else {
				inport.setChannelID(-1);
			}
		}
		
		if (m_bFlushWhenAllDiscontinuity) {
			m_nChannelsDiscontinuity = channelID;
		}

		ArrayList<String> refFields = null;
		
		// With a reference field the default mode is used; without one every record is merged.
		if (refField != null && refField.length() > 0) {
			merger.setOpMode(defaultMergeMode);

			refFields = new ArrayList<String>();
			refFields.add(refField);
			
			if (mergeNonPrimary) {
				for (IChannelDescriptor format : formats) {
					
					for (int i = 0; i < format.fieldCount(); i++) {
						String fname = format.fieldName(i);
						boolean alreadyInRef = false;
						
						for (String rname : refFields ) {
							// Field names are compared ignoring case, so each name is added only
							// once.
							if (rname.compareToIgnoreCase(fname) == 0) {
								alreadyInRef = true;
								break;
							}
						}
						if (!alreadyInRef) {
							refFields.add(fname);
						}
					}
				}		
			}
		} else {
			merger.setOpMode(RecordMerger.OutputMode.MergeAll);
		}

		// Output 0's format follows the merger's output descriptor and is rebuilt on every
		// reconfigure.
		merger.setupByDescriptor(formats, refFields);
		outputs.get(0).setFormat(merger.getOutChannel().getDescriptor());
	}

	protected void fireInputChange(int oldCount, int newCount) {
		if (model != null) {
			model.firePropertyChangeEvent(this, "numInputs", oldCount, newCount);
		}
	}

	/**
	 * Adds new input ports.
	 * 
	 * @param num
	 *            The number of input ports to add.
	 * @return The new number of input ports.
	 */
	public int addInputs(int num) {
		int i;
		int oldCount = inChannels.size();
		for (i = 0; i < num; i++) {
			InPort inport = new InPort();
			inChannels.add(inport);
		}
		int newCount = inChannels.size();
		// Adding ports does not call reconfigure; new ports get channel IDs when they are
		// configured.
		fireInputChange(oldCount, newCount);
		return newCount;
	}

	/**
	 * Adds a single input port.
	 * 
	 * @return The new input port or null if the port was not added.
	 */
	public IInput addInput() {
		int idx = this.addInputs(1);
		// After adding one port the count is at least 1, so the new port is the last element.
		if (idx <= 0) {
			return null;
		} else {
			return inChannels.get(idx - 1);
		}
	}

	public void removeInput(int index) {
		int oldCount = inChannels.size();
		inChannels.remove(index);
		int newCount = inChannels.size();
		reconfigure();
		fireInputChange(oldCount, newCount);
	}

	public void removeInput(IInput inputToRemove) {
		int index = inChannels.indexOf(inputToRemove);
		if (index == -1) {
			return;
		}
		removeInput(index);
	}

	public void setAdjustParameters(int channel, double scale, double offset, double round) {
		// The argument is a port index; it is mapped to the merger's channel ID, and unconfigured
		// ports are ignored.
		int channelId = inChannels.get(channel).getChannelID();
		if (channelId >= 0) {
			merger.setAdjustParameters(channelId, scale, offset, round);
		}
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
	public void configure(DataModel dm) throws DataModel.ConfigurationException {
		super.configure(dm);
		reconfigure();
		// The listener is added on every configure and removed in onDetached.
		merger.addOutputEventListener(this);
	};

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ti.dvt.datamodel.core.DataProcessor#onDetached()
	 */
	public void onDetached() {
		super.onDetached();
		merger.removeOutputEventListener(this);
	}

	public void onOutputReady(RecordMerger source) {
		IInput connectedTo = outputs.get(0).getInput();
		if (connectedTo != null) {
			connectedTo.processInput(source.getOutputRecord().getFields());
		}

	}

	public String getRefField() {
		return refField;
	}

	public void setRefField(String refField) {
		this.refField = refField;
		reconfigure();
	}

	public boolean isMergeNonPrimary() {
		return mergeNonPrimary;
	}

	public void setMergeNonPrimary(boolean mergeNonPrimary) {
		// Takes effect on the next reconfigure only.
		this.mergeNonPrimary = mergeNonPrimary;
	}

	/**
	 * Gets the number of input ports.
	 * 
	 * @return The number of input ports.
	 */
	public int getNumInputs() {
		return inChannels.size();
	}

	public void setNumInputs(int nInputs) {
		int curNumInputs = getNumInputs();
		int numDiff = nInputs - curNumInputs;

		// No change so return.
		if (numDiff == 0) {
			return;
		}

		// Add inputs if necessary.
		if (numDiff > 0) {
			addInputs(numDiff);
			return;
		}

		// Remove inputs if necessary.
		while (numDiff++ < 0) {
			// Ports are removed from the end, and each removal reconfigures the merger.
			removeInput(inChannels.size() - 1);
		}
	}

	public boolean isKeepPreviousValue() {
		if (merger.getHistoryMode() == RecordMerger.HistoryMode.CopyPrevious) {
			return true;
		} else {
			return false;
		}
	}

	public void setKeepPreviousValue(boolean keepPreviousValue) {
		if (keepPreviousValue) {
			merger.setHistoryMode(RecordMerger.HistoryMode.CopyPrevious);
		} else {
			merger.setHistoryMode(RecordMerger.HistoryMode.SetDefault);
		}
	}

	/**
	 * Gets the flush on discontinuity for all channels flag.
	 * 
	 * @return <code>true</code> if flush should occur when all input ports with
	 *         discontinuity processing enabled have received discontinuity
	 *         messages, <code>false</code> if no flush should occur.
	 */
	public boolean isFlushWhenAllChannelsHaveDiscontinuity() {
		return m_bFlushWhenAllDiscontinuity;
	}

	/**
	 * Sets the flush on discontinuity for all channels flag.
	 * 
	 * @param <code>true</code> indicates if flush should occur when all input
	 *        ports with discontinuity processing enabled have received
	 *        discontinuity messages, <code>false</code> if no flush should
	 *        occur.
	 */
	public void setFlushWhenAllChannelsHaveDiscontinuity(boolean bFlushWhenAllDiscontinuity) {
		m_bFlushWhenAllDiscontinuity = bFlushWhenAllDiscontinuity;
		reconfigure();
	}

	public boolean isSequencerMode() {
		// True for any mode other than MergeSmallest.
		if (defaultMergeMode != RecordMerger.OutputMode.MergeSmallest) {
			return true;
		} else {
			return false;
		}
	}

	public void setSequencerMode(boolean sequencerMode) {
		if (sequencerMode) {
			// Only the stored default changes; the merger picks it up on the next reconfigure with
			// a reference field.
			defaultMergeMode = RecordMerger.OutputMode.SingleSmallest;
		} else {
			defaultMergeMode = RecordMerger.OutputMode.MergeSmallest;
		}
	}
}
