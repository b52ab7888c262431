package com.ti.dvt.datamodel.metadata;

/**
 *  Stores the information pertaining to the dataloss detected. Performs
 *  accumulation of the number of data loss gaps and number of records lost as
 *  dataLossInfo audit messages are processed.
 *  <p>
 *  </p>
 *  <b>Note:</b> A single data loss event is represented by an instance of
 *  DataLossInfo. Multiple events are represented by an instance of
 *  DataLossInfoStore.
 *
 */
public class DataLossInfoStore implements IInfoStore {
	// accumulate counts
	private long dataLossGapCount = 0; // number of gaps caused by data loss
	/**
	 * An unknown count of -1 is not summed, so two unknown events give 0 and one unknown plus 5
	 * known gives 5.
	 */
	private long recordsLostCount = 0; // number of known records lost
	// most recent detail information
	private String detailText;

	/** Update after receipt of dataLossInfo object - int count of events
	 *
	 * If flag resetCounts is set, reset counts to zero before adding the specified gaps and records lost counts
	 *
	 * @param iMetadata store metadata object
	 */
	@Override
	public synchronized void update(IMetadata iMetadata) {
		// Metadata of any other type is ignored, not rejected.
		if (!(iMetadata instanceof DataLossInfo)) {
			return;
		}
		DataLossInfo dataLossInfo = (DataLossInfo) iMetadata;
		// check if restart is requested
		if (dataLossInfo.isResetCounts()) {
			// The reset runs before adding, so the counts afterwards equal this event's values,
			// for example 1 gap and 10 records.
			clear();
		}
		// add the new value to the accumulated count
		dataLossGapCount += dataLossInfo.getDataLossGaps();
		// Only known counts are added; a long overflow wraps silently.
		if (dataLossInfo.getRecordsLost() > 0)
			recordsLostCount += dataLossInfo.getRecordsLost();

		// replace the detail text
		detailText = dataLossInfo.getDetailText();
	}

	/** Reset counts and detail text
	 *
	 */
	@Override
	public synchronized void  clear() {
		dataLossGapCount = 0;
		recordsLostCount = 0;
		detailText = "";
	}

	/** Returns current counts and text contents in a dataLossInfoStructure
	 *
	 * @return new information structure containing the counts and the text information
	 */
	public synchronized DataLossInfo getDataLossInfo() {
		// Returns a snapshot built under the lock, with resetCounts false so feeding it back never
		// clears the store.
		return new DataLossInfo(dataLossGapCount, recordsLostCount, detailText, false);
	}
}
