package com.ti.dvt.datamodel.metadata;

/** Contains information for a progress report.
 *
 */
public class ProgressInfoStore implements IInfoStore {

	private ProgressInfo progressInfo;

	/** Update internal progress information for a progress info event
	 *
	 * @param iMetadata store metadata object to be updated
	 */
	@Override
	public synchronized void update(IMetadata iMetadata) {
		if (!(iMetadata instanceof ProgressInfo)) {
			return;
		}
		// Only the latest event is kept, with no merging with earlier progress.
		progressInfo = (ProgressInfo) iMetadata;
	}

	/** Get the value of the current progress information with all values synchronized
	 *
	 * @return existing progress information
	 */
	public synchronized ProgressInfo getProgressInfo() {
		return progressInfo;
	}
	
	/** Clear the information within the progress store.
	 *
	 */
	@Override
	public synchronized void clear() {
		// After clearing, ProgressReport produces an invisible report until new progress arrives.
		progressInfo = null;
	}
}
