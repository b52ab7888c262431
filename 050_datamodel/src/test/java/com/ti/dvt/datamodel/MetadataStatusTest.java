package com.ti.dvt.datamodel;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import com.ti.dvt.datamodel.metadata.DataLossInfo;
import com.ti.dvt.datamodel.metadata.MetadataProvider;
import com.ti.dvt.datamodel.metadata.MetadataStore;

/**
 * The status a view shows for the metadata (data loss, warnings) its buffer has received.
 */
public class MetadataStatusTest {

	@Test
	public void dataLossOfUnknownSizeKeepsKnownRecordCount() {
		MetadataStore store = new MetadataStore();
		store.processMetadata(new DataLossInfo());
		store.processMetadata(new DataLossInfo(5));
		assertEquals("WARNING: 2 gaps due to data loss (5 records lost)",
				new MetadataProvider(store, null).getStatusReport().getStatusText());
	}
}
