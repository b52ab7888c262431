package com.ti.dvt.datamodel.metadata;

import com.ti.dvt.datamodel.core.IBuffer;

/** Provides status and progress information to the user interface.
 * This object, containing only references, is provided to the user interface controls
 * to obtain information related to the model.  
 *
 */
public class MetadataProvider implements IMetadataProvider {
	private final MetadataStore metadataStore;
	private final IBuffer buffer;

	public MetadataProvider(MetadataStore metadataStore, IBuffer buffer) {
		this.metadataStore = metadataStore;
		this.buffer = buffer;
	}

	public MetadataStore getMetadataStore() {
		return metadataStore;
	}

	@Override
	public IViewStatusReport getStatusReport() {
		// gather existing data loss, if any (data loss info could have arrived prior to the status info store being initialized)
		DataLossInfoStore dataLossInfoStore = metadataStore.getDataLossInfoStore();
		long dataLossGaps = 0;
		long recordsLost = 0;
		String detailText = "";
		if (dataLossInfoStore != null) {
			DataLossInfo dataLossInfo = dataLossInfoStore.getDataLossInfo();
			dataLossGaps = dataLossInfo.getDataLossGaps();
			recordsLost = dataLossInfo.getRecordsLost();
			detailText = dataLossInfo.getDetailText();
		}
		// No gaps means no data loss status is posted, so an earlier data loss warning stays until
		// it is replaced or cleared.
		if (dataLossGaps > 0) {
			// update the status text going out
			StringBuilder sbText = new StringBuilder();
			sbText.append(dataLossGaps);
			if (dataLossGaps == 1) {
	    		sbText.append(" gap due to data loss");
	    	} else {
	    		sbText.append(" gaps due to data loss");
	    	}
			// A negative total, from unknown counts, is left out of the text.
			if (recordsLost > 0) {
				sbText.append(" (").append(recordsLost);
				if (recordsLost == 1) {
					sbText.append(" record lost)");
				} else {
					sbText.append(" records lost)");
				}
    		}
			// update the string combining status (not from the data loss store)
	    	StatusInfo statusInfo = new StatusInfo(Level.WARNING, sbText.toString(),
	    			detailText, "DataLossInfo");
	    	// This writes into the status store without taking the store lock and without
	    	// notifying listeners.
	    	statusInfo.process(metadataStore);
		}
		// Built after the data loss status is posted, so the report includes it.
		return new StatusReport(metadataStore.getStatusInfoStore());
	}

	@Override
	public IViewProgressReport getProgressReport() {
		return new ProgressReport(metadataStore.getProgressInfoStore(), buffer);
	}

}
