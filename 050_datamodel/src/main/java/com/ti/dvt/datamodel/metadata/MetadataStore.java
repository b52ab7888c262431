package com.ti.dvt.datamodel.metadata;

import com.ti.dvt.datamodel.metadata.target.EndpointInfoStore;

import java.util.ArrayList;
import java.util.concurrent.locks.ReentrantLock;

/** Maintain the current display status - part of model per MVC definition.
 * This is used to display status information such as whether or not overruns were detected,
 * how much of the dataset is currently loaded, items that were attempted to load and not found, etc.
 *
 * Center of this processing is the maintenance of the metadata and processing
 * of metadata update notification messages.  Information for each of the controls
 * can be provided through additional information stores.
 */
public class MetadataStore implements IMetadataStore {

	private StatusInfoStore statusInfoStore;
	private ProgressInfoStore progressInfoStore;
	private DataLossInfoStore dataLossInfoStore;
	private VariableStore variableStore;
	private EndpointInfoStore endpointInfoStore;

	// define a list of listeners that are to be informed of updates
	private ArrayList<IMetadataUpdateListener> metadataUpdateListeners = new ArrayList<>();

	// serializes metadata processing and clearing of the information stores
	ReentrantLock lock = new ReentrantLock();

	/** Process the metadata message and sent to new message to all listeners
	 *
	 * @param metadata object to be used to update current state of the metadata store
	 */
	public void processMetadata(IMetadata metadata) {
		// The lock keeps processing and clearing from interleaving; it is reentrant, so a listener
		// may call processMetadata again on the same thread.
		lock.lock();
		try {
			metadata.process(this);
			// Listeners run after the store is updated and still under the lock, so they see the
			// new state, but a slow listener blocks other writers.
			sendMetadataUpdate(metadata);
		} finally {
			lock.unlock();
		}
	}

	/** Deliver the update message to the listeners
	 *
	 * @param metadata the update message containing the information to be distributed
	 */
	private void sendMetadataUpdate(IMetadata metadata) {
		// send to all listeners on the list
		for (int i = 0; i < metadataUpdateListeners.size(); i++) {
			// Indexed loop: a listener that removes itself during delivery makes the next listener
			// get skipped.
			metadataUpdateListeners.get(i).onMetadataUpdate(metadata);
		}
	}

	/** Clear contents from all information stores.
	 *
	 */
	public void clear() {
		// The variable store is not cleared here, so variables survive a clear.
		lock.lock();
		try {
			if (statusInfoStore != null) {
				// Status entries flagged persistent survive this clear.
				statusInfoStore.clear();
			}
			if (progressInfoStore != null) {
				progressInfoStore.clear();
			}
			if (dataLossInfoStore != null) {
				dataLossInfoStore.clear();
			}
			if (endpointInfoStore != null) {
				endpointInfoStore.clear();
			}
		} finally {
			lock.unlock();
		}
	}

	/** Lock the metadata store within the calling thread - user is responsible for unlock
	 */
	public void lock() {
		// Every call must be matched by unlock() on the same thread, or other threads block
		// forever.
		lock.lock();
	}

	/** Unlock the metadata store.
	 *
	 */
	public void unlock() {
		lock.unlock();
	}

	/** Add the specified handler to the metadata update listeners
	 *
	 * @param handler object to be added to metadata update list
	 *
	 * @return true (as specified by {@link java.util.Collection#add})
	 */
	public boolean addMetadataUpdateListener(IMetadataUpdateListener handler) {
		return metadataUpdateListeners.add(handler);
	}

	/** Remove the specified handler from the metadata update listeners
	 *
	 * @param handler object to be removed
	 * @return true if the handler was on the list
	 */
	public boolean removeMetadataUpdateListener(IMetadataUpdateListener handler) {
		return metadataUpdateListeners.remove(handler);
	}

	/** Create a status info store within the metadata store.
	 *
	 * @return reference to the new status information store
	 */
	StatusInfoStore createStatusInfoStore() {
		// Each create call replaces any existing store, so callers create only after a null check.
		statusInfoStore = new StatusInfoStore();
		return statusInfoStore;
	}

	ProgressInfoStore createProgressInfoStore() {
		progressInfoStore = new ProgressInfoStore();
		return progressInfoStore;
	}

	DataLossInfoStore createDataLossInfoStore() {
		dataLossInfoStore = new DataLossInfoStore();
		return dataLossInfoStore;
	}

	/** Create a new variable store and give its address to the caller
	 *
	 * @return a new variable store
	 */
	VariableStore createVariableStore() {
		variableStore = new VariableStore();
		return variableStore;
	}

	/** Create a new EndpointInfoStore and give its address to the caller
	 *
	 * @return a new endpoint info store
	 */
	public EndpointInfoStore createEndpointInfoStore() {
		endpointInfoStore = new EndpointInfoStore();
		return endpointInfoStore;
	}

	/** Get the status information store within this metadata store
	 *
	 * @return existing status information store or null if not found
	 */
	public StatusInfoStore getStatusInfoStore() {
		return statusInfoStore;
	}

	/** Get the progress store within this metadata store
	 *
	 * @return existing progress store or null if not found
	 */
	public ProgressInfoStore getProgressInfoStore() {
		return progressInfoStore;
	}

	/** Get the dataloss store within this metadata store
	 *
	 * @return existing dataloss store or null if not found
	 */
	public DataLossInfoStore getDataLossInfoStore() {
		return dataLossInfoStore;
	}

	/** Get the variable store within this metadata store
	 *
	 * @return existing variable store or null if not found
	 */
	public VariableStore getVariableStore() {
		return variableStore;
	}

	/** Get the endpoint info store within this metadata store
	 *
	 * @return existing endpoint info store or null if not found
	 */
	public EndpointInfoStore getEndpointInfoStore() {
		return endpointInfoStore;
	}
}
