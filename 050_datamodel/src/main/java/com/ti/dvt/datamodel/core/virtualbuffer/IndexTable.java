package com.ti.dvt.datamodel.core.virtualbuffer;

/**
 * Maps record numbers to the positions of the records in the pagefiles of a VirtualBuffer.
 */
interface IndexTable {

	/** Appends the position of the next record. */
	void add(long position);

	/**
	 * @return the position of record iRecord
	 * @throws IndexOutOfBoundsException when there is no such record
	 */
	long get(int iRecord);

	/** @return the number of records held */
	int entries();

	/** Removes all records. */
	void clear() throws Exception;

	/** Removes all records and releases the storage; the table is not used afterwards. */
	void delete();
}
