/*
 * Counts, clears and fetches ranges of records with selected fields for a buffer that loads
 * records on demand.
 */
package com.ti.dvt.datamodel.core.proxybuffer;

public interface IProxyBufferAssistant {
	long getRecordCount();

	void clearRecords();

	boolean fetchRecords(long startRecord, long records, String[] selectedFields,
			String output, int id);
}
