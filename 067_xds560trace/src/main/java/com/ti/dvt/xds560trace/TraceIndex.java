/*
 * Tracks decoding progress over a trace data source and uses a TraceFileIndexTable to jump to a
 * record without decoding from the start. While records are scanned, buildTable stores a snapshot
 * of decoder state every indexPageSize records. goToRecord loads the snapshot at or before a
 * requested record, reseeds the field unpacker and engine from it, and leaves recordsToSkip as the
 * number of records still to decode. Snapshot contents depend on whether the source is STM, ITM,
 * ARM or DSP, and both methods must use the same fields for each kind. initialize must run before
 * the indexing methods, because resetting calls the field unpacker.
 */
package com.ti.dvt.xds560trace;

import com.ti.dvt.datamodel.ui.Logger;

import java.io.IOException;
import java.util.ArrayList;

public class TraceIndex {

	boolean indexingEnabled = false;
	boolean indexingComplete;
	int indexPageSize;
	/**
	 * currentRecord is the record being decoded. furthestDecodedRecord and the furthest values
	 * snapshot the state at the furthest record reached so far.
	 */
	long currentRecord;
	long furthestDecodedRecord;
	long furthestAbsoluteCycleValue; 
	long furthestNextAbsoluteCycleValue; 			// DSP only
	ArrayList<Long> absoluteLocalTimes = new ArrayList<Long>(); // STM only
	ArrayList<Long> furthestAbsoluteLocalCycleValue = new ArrayList<Long>();	// STM only
	byte[] furthestTpos;  // DSP only; TPos at furthestRecord
	int recordsToSkip;  // records between the index table entry and the requested record
	Long absoluteCycleValueFromIndexTable = new Long(0);
	Long numberOfSamplesFromIndexTable = new Long(0);
	byte[] tposFromIndexTable;								// used in goToRecord(...)
	TraceDataSource tds;						    // these three variables are filled using initialize(...)
	TraceFieldUnpacker fieldUnpacker;
	TraceDataSourceEngine engine;
	TraceFileIndexTable indexTable;

	void initialize(TraceDataSource tds, TraceFieldUnpacker fieldUnpacker, TraceDataSourceEngine engine) {
		this.tds = tds;
		this.fieldUnpacker = fieldUnpacker;
		this.engine = engine;
	}

	/**
	 * Drops any previous table and creates a new one; on failure the error is logged and
	 * indexTable stays null. For DSP the TPos array is allocated here, and its length sets how
	 * many bytes each read takes, so it must match the TPos arrays that buildTable stores.
	 */
	void initializeIndexing(int tPosBufferSize) {
		deleteIndex();
		try {
			this.indexTable = new TraceFileIndexTable();
		} catch(IOException e) {
			Logger.error("Could not create index file", e);
			return;
		}
		if (tds.isDSP) {
			tposFromIndexTable = new byte[tPosBufferSize];
		}
	}

	void enableIndexing(int pageSize) { 
		// The page size is a divisor in buildTable and goToRecord, so it must be positive.
		if(pageSize<=0) {
			throw new IllegalArgumentException("Index page size must be > 0");
		}
		this.indexPageSize = pageSize;
		indexingEnabled = true;
	}

	/**
	 *  Fills the index table while scanning the entire trace buffers during indexing.
	 */
	void buildTable() {
		// An entry is added only on a page boundary whose entry does not exist yet. With page size
		// 1000 and 3 entries, record 3000 appends entry 3, while a rescan reaching record 2000
		// appends nothing.
		if(((this.currentRecord % this.indexPageSize) == 0)
				&& ((this.currentRecord  / this.indexPageSize) == this.indexTable.entries())) {
			TraceFileIndexTable.IndexTableData indexTableData = this.indexTable.getIndexTableData();
			// Clearing nulls the fields, so only those set below are written.
			indexTableData.clear();
			if (tds.isSTM) {
				// STM, ITM and ARM always store a trace-string array, even an empty one, so every
				// entry of those kinds has the same row layout.
				if (engine.traceStringsChar==null) {
					engine.traceStringsChar = new char[0]; 
				}
				indexTableData.setAbsoluteTimeStamps(
						fieldUnpacker.currentCycleValueOfPreviousRecord, 
						null, 
						fieldUnpacker.currentLocalCycleValueOfPreviousRecord);
				indexTableData.setNumberOfSamples(engine.numberOfSamplesDecoded);
				indexTableData.setBuffers(engine.dataBufferTD, engine.validBufferTD, engine.traceStringsChar);
			} else if (tds.isITM) {
				if (engine.traceStringsChar==null) {
					engine.traceStringsChar = new char[0]; 
				}
				indexTableData.setAbsoluteTimeStamps(
						fieldUnpacker.currentCycleValueOfPreviousRecord, 
						null, 
						null);
				indexTableData.setNumberOfSamples(engine.numberOfSamplesDecoded);
				indexTableData.setBuffers(engine.dataBufferTD, engine.validBufferTD, engine.traceStringsChar);
			} else if (tds.isARM) {
				if (engine.traceStringsChar==null) {
					engine.traceStringsChar = new char[0]; 
				}
				indexTableData.setAbsoluteTimeStamps(
						fieldUnpacker.currentCycleValue,
						null, 
						null);
				indexTableData.setNumberOfSamples(engine.numberOfSamplesDecoded);
				indexTableData.setBuffers(engine.dataBufferTD, engine.validBufferTD, engine.traceStringsChar);
			} else if (tds.isDSP) {
				indexTableData.setAbsoluteTimeStamps(
						fieldUnpacker.currentCycleValueOfPreviousRecord, 
						fieldUnpacker.nextCycleValueOfPreviousRecord,
						null);
				// DSP stores the trace position in place of samples, buffers and strings.
				indexTableData.setTpos(engine.getCurrentTpos());
			}
			this.indexTable.appendIndexTableData();
		}	
	}

	boolean updateFurthestDecodedRecord() {
		boolean updated = false;
		// A snapshot is taken only when decoding moves past the previous furthest record. The STM
		// local times are cloned so that later changes to the unpacker's list do not alter the
		// snapshot.
		if (currentRecord > furthestDecodedRecord) {
			furthestDecodedRecord = currentRecord;
			// remember state at furthest record
			if (tds.isDSP) {
				furthestTpos = engine.getCurrentTpos();
				furthestAbsoluteCycleValue = this.fieldUnpacker.currentCycleValueOfPreviousRecord;
				furthestNextAbsoluteCycleValue = this.fieldUnpacker.nextCycleValueOfPreviousRecord;
			} else if(tds.isSTM) {
				furthestAbsoluteCycleValue = this.fieldUnpacker.currentCycleValue;
				furthestAbsoluteLocalCycleValue = (ArrayList<Long>) this.fieldUnpacker.currentLocalCycleValue.clone();
			} else if(tds.isITM) {
				furthestAbsoluteCycleValue = this.fieldUnpacker.currentCycleValue;
			}
			updated = true;
		}
		return updated;
	}

	void goToRecord(long requestedRecord) {
		if (requestedRecord < 0) {
			throw new IllegalArgumentException("Record index must be >= 0");
		}
		// With page size 1000, record 2345 maps to entry 2, whose record is 2000, leaving 345
		// records to skip.
		long indexTableEntry = requestedRecord / this.indexPageSize;
		TraceFileIndexTable.IndexTableData indexTableData = this.indexTable.getIndexTableData();
		// The values set below are placeholders. Only which fields are non-null matters to the
		// table, which then overwrites them with the stored values.
		indexTableData.clear();
		if(tds.isSTM) {
			if (engine.traceStringsChar==null) {
				engine.traceStringsChar = new char[0]; 
			}
			// absoluteLocalTimes is refilled in place by the read and then handed to the unpacker.
			indexTableData.setAbsoluteTimeStamps(0L, null, this.absoluteLocalTimes);
			indexTableData.setNumberOfSamples(0);
			// The read replaces this empty array with the table's own array, which the engine then
			// keeps.
			engine.traceStringsChar = new char[0]; 
			indexTableData.setBuffers(engine.dataBufferTD, engine.validBufferTD, engine.traceStringsChar);
			indexTable.fillIndexTableData(indexTableEntry);
			this.fieldUnpacker.seedCycleValues(indexTableData.getAbsoluteTime(), indexTableData.getAbsoluteLocalTime());
			this.engine.numberOfSamplesDecoded = indexTableData.getNumberOfSamples();
			this.engine.traceStringsChar = indexTableData.getTraceStringsChar();
		} else if(tds.isITM) {
			if (engine.traceStringsChar==null) {
				engine.traceStringsChar = new char[0]; 
			}
			indexTableData.setAbsoluteTimeStamps(0L, null, null);
			indexTableData.setNumberOfSamples(0);
			engine.traceStringsChar = new char[0]; 
			indexTableData.setBuffers(engine.dataBufferTD, engine.validBufferTD, engine.traceStringsChar);
			indexTable.fillIndexTableData(indexTableEntry);
			this.fieldUnpacker.seedCycleValues(indexTableData.getAbsoluteTime(), null);
			this.engine.numberOfSamplesDecoded = indexTableData.getNumberOfSamples();
			this.engine.traceStringsChar = indexTableData.getTraceStringsChar();
		} else if (tds.isARM) {
			if (engine.traceStringsChar==null) {
				engine.traceStringsChar = new char[0]; 
			}
			indexTableData.setAbsoluteTimeStamps(0L, null, null);
			indexTableData.setNumberOfSamples(0);
			indexTableData.setBuffers(engine.dataBufferTD, engine.validBufferTD, engine.traceStringsChar);
			indexTable.fillIndexTableData(indexTableEntry);
			this.fieldUnpacker.seedCycleValues(indexTableData.getAbsoluteTime(), null);
			this.engine.numberOfSamplesDecoded = indexTableData.getNumberOfSamples();
			this.engine.traceStringsChar = indexTableData.getTraceStringsChar();
			// ARM also reads the next entry's absolute time as the start of the next block, or
			// uses -1 when there is no next entry. That read overwrites the absolute time already
			// passed to the unpacker.
			if (indexTableEntry+1 < indexTable.entries()) {
				indexTable.fillAbsoluteTimeOnly(indexTableEntry+1);
				this.fieldUnpacker.cycleValueOfFirstRecordInNextBlock = indexTableData.getAbsoluteTime();
			} else {
				this.fieldUnpacker.cycleValueOfFirstRecordInNextBlock = -1L;
			}
		} else if(tds.isDSP) {
			indexTableData.setAbsoluteTimeStamps(0L, 0L, null);
			indexTableData.setTpos(tposFromIndexTable);
			indexTable.fillIndexTableData(indexTableEntry);
			this.fieldUnpacker.seedCycleValues(indexTableData.getAbsoluteTime(), null);
			this.fieldUnpacker.seedNextCycleValue(indexTableData.getNextAbsoluteTime());
			// The engine moves to the trace position that the read placed in tposFromIndexTable.
			this.engine.goToTracePosition(tposFromIndexTable, 0, TraceDataSource.Direction.Forward);
		}
		long indexedRecord = indexTableEntry*this.indexPageSize; // record at current index table entry
		recordsToSkip = (int)(requestedRecord - indexedRecord); 
		// While indexing is still running, decoding resumes from the indexed record so that
		// buildTable keeps counting from there.
		if (this.indexingEnabled && !this.indexingComplete) {
			this.currentRecord = indexedRecord;
		}
	}

	boolean isIndexingEnabled() {
		return this.indexingEnabled;
	}

	boolean isIndexingComplete() {
		return this.indexingComplete;
	}

	/**
	 * furthestDecodedRecord starts at -1, so the count is 0 before any record is decoded.
	 */
	long getRecordCount() {
		return this.furthestDecodedRecord + 1;
	}

	void disableIndexing() {
		this.indexingEnabled = false;
		deleteIndex();
	}

	void clearRecords() {
		clearIndex();
	}

	/**
	 * Keeps the table object and empties its files, whereas deleteIndex closes and drops the
	 * table. Both reset the progress state.
	 */
	void clearIndex() {
		if (this.indexTable != null) {
			try {
				this.indexTable.clear();
			} catch (IOException e) {
				Logger.error("Could not clear index table", e);
			} finally {
				resetIndexingStates();
			}
		}
	}

	void deleteIndex() {
		if (this.indexTable != null) {
			this.indexTable.delete();
			this.indexTable = null;
		}
		resetIndexingStates();
	}

	/**
	 * Calls into fieldUnpacker, so initialize must already have run.
	 */
	void resetIndexingStates() {
		this.currentRecord = 0;
		this.furthestDecodedRecord = -1;  // no record decoded yet
		this.furthestAbsoluteCycleValue  = 0;  // DSP, STM and ITM
		this.furthestNextAbsoluteCycleValue = 0; // DSP only
		this.furthestAbsoluteLocalCycleValue.clear(); // STM only
		this.recordsToSkip = 0;
		this.indexingComplete = false;
		this.fieldUnpacker.seedCycleValues(0L, null);
	}

}
