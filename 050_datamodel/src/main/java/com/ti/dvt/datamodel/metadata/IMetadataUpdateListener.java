package com.ti.dvt.datamodel.metadata;

import java.util.EventListener;

/**
 * Used to notify the status and progress manager of updates.
 *
 */
public interface IMetadataUpdateListener extends EventListener {
	/** Respond to status or progress events.  Cannot throw any exceptions.
	 *
	 * @param iMetadata metadata to be used to update internal display information
	 */
	void onMetadataUpdate(IMetadata iMetadata);
}
