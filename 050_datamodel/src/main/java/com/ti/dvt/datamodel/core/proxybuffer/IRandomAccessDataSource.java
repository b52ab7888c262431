package com.ti.dvt.datamodel.core.proxybuffer;

/**
 * A data source, which allows records to be accessed randomly.
 */
public interface IRandomAccessDataSource {
    /**
     * Move to a specific record
     * @param recordIdx the index of the record to move to
     */
    public void goToRecord(long recordIdx);

    /**
     * The total number of records in the random access data source
     * @return the total number of records
     */
    public long getRecordCount();

	/**
	 * Drops all records held by the data source.
	 */
	void clearRecords();
}
