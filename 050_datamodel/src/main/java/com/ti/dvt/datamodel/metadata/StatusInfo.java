package com.ti.dvt.datamodel.metadata;

/** Status information sent to the metadata store
 *
 */
public class StatusInfo implements IMetadata {
	private final Level level;
	private final String messageText;
	private final String detailText;

	// originator record to be used to combine updates
	private final String originatorName;

	// whether or not this record is kept when the status store is cleared
	private final boolean persistent;

	/** Simple constructor for status info event to be forwarded to the metadata store.
	 *
	 * @param level the level to be associated with the status
	 * @param messageText the text to display for the status record
	 * @param originatorName name of the originator for this status
	 */
	public StatusInfo(Level level, String messageText,
			String originatorName) {
		// This constructor sets empty detail text, never null, so the detail summary never prints
		// "null".
		this.level = level;
		this.messageText = messageText;
		this.originatorName = originatorName;
		// Non-persistent: removed from the status store on clear.
		this.persistent = false;
		this.detailText = "";
	}
	
	/** Constructor for status info event to be forwarded to the metadata store with detail text
	 * for the mouse over
	 *
	 * @param level the level to be associated with the status
	 * @param messageText the text to display for the status record
	 * @param detailText the mouse over tooltip for the status icon
	 * @param originatorName name of the originator for this status
	 */
	public StatusInfo(Level level, String messageText,
			String detailText, String originatorName) {
		this.level = level;
		this.messageText = messageText;
		this.detailText = detailText;
		// A null messageText sent with this originator removes that originator's entry instead of
		// adding one.
		this.originatorName = originatorName;
		this.persistent = false;
	}
	
	/** Simple constructor for status info event to be forwarded to the metadata store.
	 *
	 * @param level the level to be associated with the status
	 * @param messageText the text to display for the status record
	 * @param originatorName name of the originator for this status
	 * @param persistent indicates the record is kept when the status store is cleared
	 */
	public StatusInfo(Level level, String messageText,
			String originatorName, boolean persistent) {
		this.level = level;
		this.messageText = messageText;
		this.originatorName = originatorName;
		this.persistent = persistent;
		this.detailText = "";
	}

	/** Promote this request to the metadata store to update the status store
	 *
	 */
	@Override
	public void process(IMetadataStore metadataStore) {
		// check for valid metadata store
		if (metadataStore == null) {
			return;
		}
		// get or create the status info store
		StatusInfoStore statusInfoStore = ((MetadataStore) metadataStore).getStatusInfoStore();
		if (statusInfoStore == null) {
			statusInfoStore = ((MetadataStore) metadataStore).createStatusInfoStore();
		}
		// update the data inside the information store
		statusInfoStore.update(this);
	}

	Level getLevel() {
		return level;
	}

	String getDetailText() {
		return detailText;
	}

	String getMessageText() {
		return messageText;
	}

	String getOriginatorName() {
		return originatorName;
	}

	boolean isPersistent() {
		return persistent;
	}
}
