/*
 * Keeps the record blocks that decoded samples are unpacked into: RecordBlocks mapped by block id,
 * plus one current block whose field array the getters index as [record][field].
 * configureRecordStorageBlock or createSingleRecord must run before any getter, because a new
 * object or clear() leaves the current data null.
 */
package com.ti.dvt.xds560trace;

import com.ti.dvt.datamodel.core.IDataField;
import com.ti.dvt.datamodel.core.RecordBlock;

import java.util.HashMap;

class TraceDataStorage {

	private TraceDataSource tds;

	/**
	 * Each block id gets its RecordBlock once; selecting the same id again reuses that block and
	 * its fields.
	 */
	private HashMap<Integer, RecordBlock> recordStorageBlockMap = new HashMap<Integer, RecordBlock>();
	private RecordBlock currentRecordStorageBlock;
	private IDataField[][] currentRecordStorageBlockData;

	/**
	 * Defaults to the engine's largest decode block, so one block of decoded samples fits; a new
	 * capacity only applies to blocks created afterwards.
	 */
	private int recordStorageBlockCapacity = TraceDataSourceEngine.MAX_BLOCK_SIZE;

	void initialize(TraceDataSource tds) {
		this.tds = tds;
	}

	/**
	 * Clears all record storage.
	 */
	void clear() {
		recordStorageBlockMap.clear();
		currentRecordStorageBlock = null;
		currentRecordStorageBlockData = null;
	}

	/**
	 * Returns the field storage
	 */
	IDataField getFieldStorage(int recordIndex, int fieldNumber) {
		return currentRecordStorageBlockData[recordIndex][fieldNumber];
	}

	/**
	 * Returns the record storage
	 */
	IDataField[] getRecordStorage(int recordIndex) {
		return currentRecordStorageBlockData[recordIndex];
	}

	/**
	 * Returns the current record storage block
	 */
	RecordBlock getCurrentRecordStorageBlock() {
		return currentRecordStorageBlock;
	}

	/**
	 * Configures the record storage block capacity. The default value is MAX_BLOCK_SIZE.
	 */
	void configureRecordStorageBlockCapacity(int aRecordStorageBlockCapacity) {
		recordStorageBlockCapacity = aRecordStorageBlockCapacity;
	}

	int getRecordStorageBlockCapacity() {
		return recordStorageBlockCapacity;
	}

	public void configureRecordStorageBlock(int blockId) {
		if (!recordStorageBlockMap.containsKey(blockId)) {
			// Field room left over by the data model; e.g. a limit of 64 fields minus 20 channel
			// fields leaves 44.
			int maxAvailableFields = tds.getDataModel().getMaxNumberOfFields() - tds.traceChannelDescriptor.fieldCount();
			RecordBlock recordBlock = new RecordBlock(recordStorageBlockCapacity, tds.traceChannelDescriptor, maxAvailableFields);
			recordStorageBlockMap.put(blockId, recordBlock);
			tds.getDataModel().configureRecordStorageBlock(tds, recordBlock);
		}
		currentRecordStorageBlock = recordStorageBlockMap.get(blockId);
		currentRecordStorageBlockData = currentRecordStorageBlock.getBlockData();
	}

	/**
	 * Creates a block with a single record.
	 */
	public void createSingleRecord() {
 		// Not put in the map, so the next configureRecordStorageBlock call replaces it.
 		RecordBlock recordBlock = new RecordBlock(1, tds.traceChannelDescriptor, 0);
 		currentRecordStorageBlock = recordBlock;
 		currentRecordStorageBlockData = recordBlock.getBlockData();
	}
}
