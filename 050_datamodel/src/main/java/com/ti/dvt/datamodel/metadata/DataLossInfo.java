package com.ti.dvt.datamodel.metadata;

/**
 * Informs the metadata store that data loss has occurred.
 * The count is reset when the metadata store is cleared.
 * This class represents a single event; the counts are cumulative over time in the data loss info store.
 */
public class DataLossInfo implements IMetadata {

	// Number of times data loss occurred being reported representing a gap.
	private final long dataLossGaps;

	// Number of records lost for this occurrence.
	private final long recordsLost;

	// Text to be used as status detail (for tool tip) when real-time data loss occurs
	private final String detailText;

	// Flag indicating if counts should be reset
	private final boolean resetCounts;

	/** Provides default behavior.  Will result in recordsLost = -1, dataLossGaps = 1, detailText = "", and resetCounts=false.
	 */
	public DataLossInfo() {
		// Each default-built event adds one gap; -1 means the number of lost records is unknown.
		this.dataLossGaps = 1;
		this.recordsLost = -1;
		this.detailText = "";
		this.resetCounts = false;
	}

	/** Provide only the detail text that will be displayed on mouse over when data loss occurs.
	 *
	 * @param detailText Detail text to be displayed on mouse over (when real-time data loss occurs).
	 */
	public DataLossInfo(String detailText) {
		// Only the detail text differs from the default event, so this still counts as one gap
		// with an unknown record count.
		this.dataLossGaps = 1;
		this.recordsLost = -1;
		this.detailText = detailText;
		this.resetCounts = false;
	}

	/** Provide only the number of records lost and the default value of data loss gaps = 1,
	 *  and detailText as ""
	 *
	 * @param recordsLost Number of records lost for this event
	 */
	public DataLossInfo(long recordsLost) {
		// Adds one gap with a known record count; passing 0 adds a gap without adding records.
		this.dataLossGaps = 1;
		this.recordsLost = recordsLost;
		this.detailText = "";
		this.resetCounts = false;
	}

	/** Provide number of records lost and detail text as optional parameters (with dataLossGaps =1,and resetCounts = false)
	 *
	 * @param recordsLost Number of records lost for this event
	 * @param detailText  Detail text to be displayed on mouse over (when real-time data loss occurs).
	 */
	public DataLossInfo(long recordsLost, String detailText) {
		// detailText is stored as given, and the store copies it over its current text on update.
		this.dataLossGaps = 1;
		this.recordsLost = recordsLost;
		this.detailText = detailText;
		this.resetCounts = false;
	}

	/** DataLossInfo constructor
	 *
	 * @param dataLossGaps Number of gaps to be added (typically 1)
	 * @param recordsLost  Number of records lost for this event
	 * @param detailText Detail text to be displayed on mouse over (when real-time data loss occurs).
	 * @param resetCounts flag indicating if counts should be restarted (typically false)
	 */
	public DataLossInfo(long dataLossGaps, long recordsLost, String detailText, boolean resetCounts) {
		// Nothing is range-checked here; a negative dataLossGaps or recordsLost is summed into the
		// store as is.
		this.dataLossGaps = dataLossGaps;
		this.recordsLost = recordsLost;
		this.detailText = detailText;
		this.resetCounts = resetCounts;
	}

	/** Number of records lost if known; -1 otherwise
	 *
	 * @return number of records lost
	 */
	public long getRecordsLost() {
		return recordsLost;
	}

	/** Number of gaps (added to count of previous gaps)
	 *
	 * @return number of data loss gaps represented by this info
	 */
	public long getDataLossGaps() {
		return dataLossGaps;
	}

	/** Detail text contains information about the status report - to be displayed on mouseover
	 *
	 * @return Detail text that will be displayed on mouseover (when real-time data loss occurs)
	 */
	public String getDetailText() {
		return detailText;
	}

	/** Flag to indicate if count is to be restarted
	 *
	 * @return true implies that counts should be reset on update of information store
	 */
	public boolean isResetCounts() {
		return resetCounts;
	}

	/** Pass this metadata to the metadata store and update the data loss info store
	 *
	 */
	@Override
	public void process(IMetadataStore metadataStore) {
		// check for valid metadata store
		if (metadataStore == null) {
			// A null store drops the event without any effect.
			return;
		}
		// get or create the data loss info store
		DataLossInfoStore dataLossInfoStore = ((MetadataStore) metadataStore).getDataLossInfoStore();
		if (dataLossInfoStore == null) {
			// The store is created lazily by the first data loss event, so readers must handle a
			// null store until then.
			dataLossInfoStore = ((MetadataStore) metadataStore).createDataLossInfoStore();
		}
		// update the data inside the information store
		dataLossInfoStore.update(this);
	}
}
