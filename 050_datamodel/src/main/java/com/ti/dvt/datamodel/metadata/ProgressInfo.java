package com.ti.dvt.datamodel.metadata;

/** Progress information sent to the metadata store
 *
 */
public class ProgressInfo implements IMetadata {

	//progress value as a percentage
	private final double percentProgressValue;
	
	// whether or not this progress information indicates that the task is complete
	private final Boolean done;

	// whether or not to show number of records
	private final Boolean showNumberOfRecords;
	
	/** Simple constructor for progress info event to be forwarded to the metadata store.
	 *
	 * @param percentProgress value between 0 and 100 representing progress;
	 *                        -1 indicates a task of undetermined length and end
	 * @param done Flag indicating if this progress value represents a final task implying done
	 */
	public ProgressInfo(double percentProgress, Boolean done) {
		// done is a Boolean; ProgressReport unboxes it, so null fails there with
		// NullPointerException.
		this.percentProgressValue = percentProgress;
		this.done = done;
		// This constructor always shows the record count.
		showNumberOfRecords = true;
	}
	
	/** Simple constructor for progress info event to be forwarded to the metadata store.
	 *
	 * @param percentProgress value between 0 and 100 representing progress;
	 *                        -1 indicates a task of undetermined length and end
	 * @param done Flag indicating if this progress value represents a final task implying done
	 * @param showNumberOfRecords boolean indicating whether or not to show the record count
	 */
	public ProgressInfo(double percentProgress, Boolean done, Boolean showNumberOfRecords) {
		this.percentProgressValue = percentProgress;
		this.done = done;
		this.showNumberOfRecords = showNumberOfRecords;
	}
	
	/** Promote this request to the metadata store to update the progress store
	 *
	 */
	@Override
	public void process(IMetadataStore metadataStore) {
		// check for valid metadata store
		if (metadataStore == null) {
			return;
		}
		// get or create the progress info store
		ProgressInfoStore progressInfoStore = ((MetadataStore) metadataStore).getProgressInfoStore();
		if (progressInfoStore == null) {
			progressInfoStore = ((MetadataStore) metadataStore).createProgressInfoStore();
		}
		// update the data inside the information store
		progressInfoStore.update(this);
	}
	
	
	public double getProgressValue() {
		return percentProgressValue;
	}

	public Boolean getDone() {
		return done;
	}
	
	public Boolean isShowNumberOfRecords() {
		return showNumberOfRecords;
	}
}
