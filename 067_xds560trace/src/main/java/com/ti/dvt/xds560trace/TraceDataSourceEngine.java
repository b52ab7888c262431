package com.ti.dvt.xds560trace;

import com.ti.dvt.datamodel.core.IDataField;
import com.ti.dvt.datamodel.core.IDataProcessor;
import com.ti.dvt.datamodel.core.Numeric;
import com.ti.dvt.datamodel.metadata.Level;
import com.ti.dvt.datamodel.metadata.StatusInfo;
import com.ti.dvt.datamodel.ui.Logger;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Worker thread that decodes trace samples in blocks of at most MAX_BLOCK_SIZE and pushes them to
 * output 0 of the data source. It runs one request per wake-up and then pauses itself, so pause()
 * and goOn() drive its progress.
 */
class TraceDataSourceEngine extends Thread {
	/** The maximum number of samples to send to the decoder in each processing loop. */
	final static int MAX_BLOCK_SIZE = 12000;

	final static int ALL_SAMPLES = 0;

	/** Flag to indicate the data source thread should be terminated. */
	boolean destroyRequested = false;

	/** Flag indicating that all trace data has been decoded. */
	boolean endOfData = false;

	/** Flag indicating a pause request. */
	boolean pauseRequested = false;
	/** Flag indicating that the thread is currently paused  */
	boolean paused = false;
	/** Flag to indicate we should notify the client that the request is complete.  */
	boolean fireRequestCompleteMessage = false;

	/** Flag to indicate we should notify the client that end of data has been reached.  */
	boolean handleEndOfData = false;

	IDataField[] tmpARMDataField;

	/** Buffers used by the Trace Decoding. */
	ByteBuffer dataBufferTD, validBufferTD, tposBufferTD;

	/** Decoder Strings. */
	char[] traceStringsChar;
	
	/** Indices used for decoding. */
	private int sampleDataIndexTD, sampleValidIndexTD, sampleTposIndexTD;
	private int recordStorageIndex;

	/** Defines if the pause message was already fired. */
	private boolean pausedMessageFired = false;

	/** Defines if the sample count per request should be reset the next time the decoder continues decoding. */
	private boolean resetSampleCountOnContinue = false;

	/** Trace Decoder parameters. */
	int sampleCountPerRequest = 0;
	/**
	 * Volatile because other threads set it. Together with sampleCountPerRequest it sets how many
	 * samples are left to decode for the current request.
	 */
	volatile int numberOfSamplesRequested = 0;
	int numberOfSamplesDecoded;
	int traceSeekMode = JTRACE.eTraceSeek.Start;
	/**
	 * Seek mode passed to the decoder after the first call of a request, so later blocks carry on
	 * from where the last one stopped.
	 */
	int traceSeekModeContinue = JTRACE.eTraceSeek.NextPage;
	int tracePercentage;
	byte[] traceTPos;
	private int traceOffset = 0;
	int traceDirection = TraceDataSource.Direction.Forward;

	boolean configureTraceSeekModeNeeded = false;

	long performanceSendTraceData = 0;

	private TraceDataSource tds;
	private TraceIndex traceIndex;
	private TraceDataStorage dataStorage;
	private TraceStmExport stmExport;	
	private TraceFieldSelector fieldSelector;
	

	TraceDataSourceEngine() {
		super("TraceDataSourceThread");
	}
	void initialize(TraceDataSource tds, TraceDataStorage dataStorage, TraceIndex traceIndex,
	                TraceFieldSelector fieldSelector, TraceStmExport stmExport) {
		this.tds = tds;
		this.traceIndex = traceIndex;
		this.stmExport = stmExport;
		this.dataStorage = dataStorage;
		this.fieldSelector = fieldSelector;
		
	}

	/**
	 * Pauses the thread processing loop.
	 */
	synchronized void pause() {
		pauseRequested = true;
	}

	/**
	 * Continues the thread processing loop, if it was paused.
	 */
	synchronized void goOn() {
		pauseRequested = false;
		paused = false;
		endOfData = false;
		notifyAll();
	}

	public void run() {
		performanceSendTraceData = 0;

		// Loop order matters: the completion and end-of-data messages fire only once the thread is
		// paused, and the one-second wait timeout means a missed notify costs at most one second.
		for (;;) {
			if (destroyRequested) {
				break;
			}
			if (pauseRequested) {
				paused = true;
				if (fireRequestCompleteMessage) {
					fireRequestCompleteMessage();
					fireRequestCompleteMessage = false;
				}
				if (handleEndOfData) {
					endOfData();
					handleEndOfData = false;
				}
				try { synchronized(this) { wait(1 * 1000); } }
				catch (InterruptedException e) { Logger.error("InterruptedException", e, getName()); }
			} else {
				pausedMessageFired = false;
				if (resetSampleCountOnContinue) {
					sampleCountPerRequest = 0;
					resetSampleCountOnContinue = false;
				}
				// A request decodes one block after another; once it is done or the data ends, the
				// loop parks itself until goOn() is called again.
				if (!sendRequestedSamples())
					pauseRequested = true;
			}
		}
		paused = true;
	}

	/**
	 * Decode the requested number of samples and send these decoded samples to the output.
	 * Returns true when a full block was decoded and samples of the request are still left.
	 */
	private boolean sendRequestedSamples() {
		int samplesToDecode = 0;
		try {
			if (tds.isDSP || tds.isARMIndexing || tds.isSTMIndexing || tds.isITMIndexing) {
				// Samples left in the request, capped at the buffer capacity. For example, with
				// 30000 requested and 24000 already decoded, 6000 are decoded now.
				if ((numberOfSamplesRequested - sampleCountPerRequest) < MAX_BLOCK_SIZE) {
					samplesToDecode = numberOfSamplesRequested - sampleCountPerRequest;
				} else {
					samplesToDecode = MAX_BLOCK_SIZE;
				}
				numberOfSamplesDecoded = JTRACE.DecodeTraceData(tds.traceClientHandle, 
				    traceSeekMode, tracePercentage, traceTPos, samplesToDecode,
					dataBufferTD, validBufferTD, tposBufferTD);
				traceStringsChar = JTRACE.GetStrings(tds.traceClientHandle).toCharArray();
				// Only the first call of a request uses the requested seek mode. Calls after that
				// continue from where the last one stopped.
				traceSeekMode = traceSeekModeContinue;
			}
			if (numberOfSamplesDecoded > 0) {
				sendTraceData();
				sampleCountPerRequest += numberOfSamplesDecoded;
				if (numberOfSamplesDecoded == samplesToDecode && sampleCountPerRequest < numberOfSamplesRequested)
					return true;
				// Clearing the request means the next goOn() decodes nothing new until a caller
				// asks again.
				numberOfSamplesRequested = 0;
				resetSampleCountOnContinue = true;
			}
		} catch (Exception e) {
			Logger.error("", e);
		} finally {
			fireRequestCompleteMessage = true;
			if (tds.isDSP || tds.isARMIndexing || tds.isSTMIndexing || tds.isITMIndexing) {
				// Fewer samples than asked for means the decoder ran out of data. If the decoder
				// throws, samplesToDecode may still exceed the stale count, which also marks end
				// of data.
				if (numberOfSamplesDecoded < samplesToDecode) {
					handleEndOfData = true; // handled in run loop
				}
			}
		}
		return false;
	}
	/** 
	 * Handle end-of-data conditions.
	 * <ul>
	 * <li>Flush the STM export thread.
	 * <li>Mark indexing as complete.
	 * <li>Send End of Data discontinuity to the processor
	 * <li>Set endOfData
	 * </ul>
	 */
	private void endOfData() {
		numberOfSamplesRequested = 0;
		resetSampleCountOnContinue = true;
		endOfData = true;
		// Runs before the discontinuity is sent, so exported STM data is written out first.
		stmExport.flush(); // Give the STM Exporter a chance to flush outstanding data.
		if (traceIndex.isIndexingEnabled()) {
			traceIndex.indexingComplete = true;
			tds.updateProgressDone();
		}
		try {
			tds.lock();
			if (tds.getOutput(0).getInput() != null) {
				tds.getOutput(0).getInput().processDiscontinuity("End of Data");
			}
			tds.fireDiscontinuityEvent("End of Data");
		} finally {
			tds.unlock();
		}
}
	private void fireRequestCompleteMessage() {
		try {
			tds.lock();
			tds.fireDiscontinuityEvent("Request Complete");
		} catch (Exception e) { e.printStackTrace();
		} finally {
			tds.unlock();
		}
	}
	/**
	 * Sends the trace data (numberOfSamplesDecoded)
	 */
	private void sendTraceData() {
		long startTimeNs = System.nanoTime();
		IDataProcessor.IInput input = tds.getOutput(0).getInput();
		recordStorageIndex = 0;

		// Offsets the increment at the top of the first pass, so currentRecord advances once per
		// sample starting from its current value.
		if (traceIndex.isIndexingEnabled() && !traceIndex.isIndexingComplete()) 
			traceIndex.currentRecord--;

		for (int sample = 0; sample < numberOfSamplesDecoded; sample++) {
			if (traceIndex.isIndexingEnabled() && !traceIndex.isIndexingComplete()) 
				traceIndex.currentRecord++;

			// All three buffers are packed per sample with a fixed stride. For example, sample 3
			// with an 8-byte sample size starts at byte 24.
			sampleValidIndexTD  = sample * tds.validByteSizeTD;
			sampleDataIndexTD   = sample * tds.sampleByteSizeTD;
			sampleTposIndexTD   = sample * tds.tPosByteSizeTD;
			for (int i : fieldSelector.selectedFieldsIndices) {
				int cellDataIndex = getCellDataIndex(tds.fields[i]);
				int cellValid     = getCellValid(tds.fields[i]);
				IDataField fieldStorage;
				if (tds.outputDisabled) {
					fieldStorage = null;
				} else { 
					fieldStorage = dataStorage.getFieldStorage(recordStorageIndex, i);
				}
				tds.fields[i].unpackMethod.unpackToField(
						            dataBufferTD, cellValid, cellDataIndex, i, fieldStorage);
			}

			for (int i = 0; i < tds.numberOfInternalFields; i++) {
				int cellDataIndex = getCellDataIndex(tds.internalFields[i]);
				int cellValid     = getCellValid(tds.internalFields[i]);
				tds.internalFields[i].unpackMethod.unpackToField(dataBufferTD, cellValid, cellDataIndex, i,
				    tds.internalDataField[i]);
			}

			// Records the index asks to skip are still unpacked above, because internal fields and
			// storage must stay in step, but they are not emitted.
			if (traceIndex.recordsToSkip > 0) {
				traceIndex.recordsToSkip--;
			} else { // USE THIS RECORD
				boolean skipRecord =  
				(tds.isSTM 
					&& stmExport.dataStreamOutput != null 
					&& stmExport.enableDataExport 
					&& stmExport.stmChannelNumberFieldIndex >= 0	
					&& stmExport.stmDataFieldIndex >= 0 
					&& stmExport.sendToUIA(recordStorageIndex));
				// STM records handed to the UIA exporter are not indexed or sent to the output.
				if (skipRecord)
					continue;

				if (traceIndex.isIndexingEnabled() && !traceIndex.isIndexingComplete()) {
					traceIndex.buildTable();
					if (tds.gapsAndErrorsFlagSupported) {
						// Bit 0 of the status flags marks a gap or error. Only records seen during
						// the first indexing pass are counted.
						long gapAndErrorFlag = ((Numeric)tds.internalDataField[tds.traceStatusFlagsFieldIndex]).longValue() & 1;
						tds.gapsAndErrorsCount += gapAndErrorFlag;
					}
				}
				if (tds.outputDisabled || input == null) {
					continue;
				}
				if (tds.blockProcessing) {
					// In block mode an ARM record reports the delta cycles of the record after it,
					// so each new value is copied back onto the previous slot.
					if (tds.isARM && recordStorageIndex > 0) {
						IDataField dataField = dataStorage.getFieldStorage(recordStorageIndex, tds.deltaCyclesFieldIndex);
						IDataField dataFieldPreviousRecord = dataStorage.getFieldStorage(recordStorageIndex - 1, tds.deltaCyclesFieldIndex);
						dataFieldPreviousRecord.copy(dataField);
					}
					recordStorageIndex += 1;
				} else {
					tds.lock();
					if (tds.isARM) {
						// In streaming mode ARM output lags one record behind, so each record can
						// carry the next one's delta cycles. The last record is flushed after the
						// loop.
						if (sample > 0) {
							// Send the previous record with the Delta Cycles value of the current one.
							tmpARMDataField[tds.deltaCyclesFieldIndex] = dataStorage.getFieldStorage(0, tds.deltaCyclesFieldIndex);
							input.processInput(tmpARMDataField);
						}
						for (int i = 0; i < dataStorage.getRecordStorage(0).length; i++) {
							tmpARMDataField[i].copy(dataStorage.getFieldStorage(0, i));
						}
					} else {
						input.processInput(dataStorage.getRecordStorage(0));
					}
					tds.unlock();
				}
			}
		}
		if (!tds.outputDisabled) {
			tds.lock();
			if (tds.blockProcessing) {
				// With no record stored (recordStorageIndex 0) there is no last record to complete.
				if (tds.isARM && recordStorageIndex > 0) { // For the last record of the block, unpack the Delta Cycles without data
					IDataField lastDeltaCyclesDataField = dataStorage.getFieldStorage(recordStorageIndex - 1, tds.deltaCyclesFieldIndex);
					tds.fields[tds.deltaCyclesFieldIndex].unpackMethod.unpackToField(null, 1, -1, -1, lastDeltaCyclesDataField);
				}
				dataStorage.getCurrentRecordStorageBlock().setLength(recordStorageIndex);
				input.processInputBlock(dataStorage.getCurrentRecordStorageBlock());
			} else if (tds.isARM) {
				((Numeric)tmpARMDataField[tds.deltaCyclesFieldIndex]).setUninitialized();
				input.processInput(tmpARMDataField);
			}
			tds.unlock();
		}

		if (tds.gapsAndErrorsFlagSupported) {
			if (tds.gapsAndErrorsCount == 0) {
				tds.sendMetadata(new StatusInfo(Level.INFO, "Trace data contains no gaps or data errors", tds.getName()));
			} else if (tds.gapsAndErrorsCount == 1) {
				tds.sendMetadata(new StatusInfo(Level.INFO, "Trace data contains 1 gap or data error",   tds.getName()));
			} else {
				tds.sendMetadata(new StatusInfo(Level.INFO, "Trace data contains " + tds.gapsAndErrorsCount + " gaps or data errors", tds.getName()));
			}
		}

		if (tposBufferTD != null)
			tposBufferTD.clear();

		// The decoder is asked for progress only when the furthest decoded record advanced. The
		// fraction from 0 to 1 is scaled to a 0–100 range.
		if (traceIndex.updateFurthestDecodedRecord()) {
			double progress = JTRACE.GetDecoderProgress(tds.traceClientHandle);
			tds.updateProgress((long)(progress * 100), (long)100);
			tds.furthestDecodedRecordUpdated = true;
		}

		traceStringsChar = null;

		long elapsedTimeNs = System.nanoTime() - startTimeNs;
		performanceSendTraceData += elapsedTimeNs;
	}

	private int getCellDataIndex(TraceDataSource.Field field) {
		return sampleDataIndexTD + field.offsetTD;
	}

	private int getCellValid(TraceDataSource.Field field) {
		// Validity is one bit per column, packed eight to a byte. For example, column 10 uses byte
		// 1 of the sample's valid bytes, masked by validMaskTD.
		int byteIndexTD = sampleValidIndexTD + (field.columnNumberTD / 8);
		return validBufferTD.get(byteIndexTD) & field.validMaskTD;
	}

	int getRecordStorageIndex() {
		return recordStorageIndex;
	}

	/**
	 * Returns the position of the last sample touched by sendTraceData. It moves the tpos buffer's
	 * position as a side effect.
	 */
	byte[] getCurrentTpos() {
		byte[] byteArray = new byte[tds.tPosByteSizeTD];
		tposBufferTD.position(sampleTposIndexTD);
		tposBufferTD.get(byteArray, 0, byteArray.length);
		return byteArray;
	}

	/**
	 * Works out the continue mode for the pending seek. It returns false, leaving
	 * configureTraceSeekModeNeeded set, when the combination is rejected. Only forward decoding
	 * with an offset of 0 or 1 is accepted.
	 */
	boolean configureTraceSeekMode() {
		if (traceSeekMode != JTRACE.eTraceSeek.End
	    &&  traceSeekMode != JTRACE.eTraceSeek.Start
	    &&  traceSeekMode != JTRACE.eTraceSeek.TPos
	    &&  traceSeekMode != JTRACE.eTraceSeek.Percentage
	    &&  traceSeekMode != JTRACE.eTraceSeek.NextPage
	    &&  traceSeekMode != JTRACE.eTraceSeek.PreviousPage) {
	  		Logger.error("Invlaid TraceSeekMode!");
	  		return false;
	  		
		}

		if (traceDirection == TraceDataSource.Direction.Forward) {
			// Forward
			if (traceSeekMode == JTRACE.eTraceSeek.NextPage) {
				traceSeekModeContinue = JTRACE.eTraceSeek.NextPage;
			} else if (traceOffset == 0) {
				// traceOffset == 0
				if (traceSeekMode == JTRACE.eTraceSeek.End) {
					return false; // Ignore this combination
				} else if (traceSeekMode == JTRACE.eTraceSeek.Start
						|| traceSeekMode == JTRACE.eTraceSeek.TPos
						|| traceSeekMode == JTRACE.eTraceSeek.Percentage) {
					traceSeekModeContinue = JTRACE.eTraceSeek.NextPage;
				} else {
					Logger.error("Unhandled traceSeekMode!");
					return false;
				}
			} else if (traceOffset == 1) {
				// traceOffset == 1
				if (traceSeekMode == JTRACE.eTraceSeek.End) {
					return false; // Ignore this combination
				} else if (traceSeekMode == JTRACE.eTraceSeek.Start
						|| traceSeekMode == JTRACE.eTraceSeek.TPos
						|| traceSeekMode == JTRACE.eTraceSeek.Percentage) {
					// Decode the first record separately, then continue.
					JTRACE.DecodeTraceData(
	 						tds.traceClientHandle,
	 						traceSeekMode,
	 						tracePercentage, traceTPos, traceOffset,
	 						dataBufferTD, validBufferTD, tposBufferTD);
					// The first record has already been consumed by the call above, so the main
					// decode simply continues.
					traceSeekMode = JTRACE.eTraceSeek.NextPage;
					traceSeekModeContinue = JTRACE.eTraceSeek.NextPage;
				} else {
					Logger.error("Unhandled traceSeekMode!");
					return false;
				}
	
			} else if (traceOffset < 0) {
				// traceOffset < 0
				// Invalid mode and parameter combination.
				Logger.error("Forward decoding with negative offset not yet supported by Trace Decoder");
				return false;
			}
		} else {
			Logger.error("Invalid decoding direction.");
			return false;
		}
		configureTraceSeekModeNeeded = false;
		return true;
	}

	void goToTracePosition(byte[] traceTPos, int traceOffset, int direction) {
		if (traceTPos != null) {
			this.traceTPos =  traceTPos;
			traceSeekMode = JTRACE.eTraceSeek.TPos;
		} else {
			// With no position given, the seek goes to the start, using a zeroed position of the
			// expected size.
			this.traceTPos = new byte[tds.tPosByteSizeTD];
			traceSeekMode = JTRACE.eTraceSeek.Start;
			Logger.warn("TPos is null. Going to Start instead.");
		}
		this.traceOffset = traceOffset;
		configureTraceSeekModeNeeded = true;

		setDirection(direction);
	}

	void setDirection(int direction) {
		traceDirection = direction;
		configureTraceSeekModeNeeded = true;
	}

	/**
	 * Allocates the buffers used for decoding.
	 */
	void allocateDecoderBuffers() {
		// Sized for one full block, so every decode must request at most MAX_BLOCK_SIZE samples.
		dataBufferTD  = ByteBuffer.allocateDirect(MAX_BLOCK_SIZE * tds.sampleByteSizeTD);
		validBufferTD = ByteBuffer.allocateDirect(MAX_BLOCK_SIZE * tds.validByteSizeTD);
		tposBufferTD  = ByteBuffer.allocateDirect(MAX_BLOCK_SIZE * tds.tPosByteSizeTD);
		dataBufferTD.order(ByteOrder.LITTLE_ENDIAN);
		tposBufferTD.order(ByteOrder.LITTLE_ENDIAN);
	}

	/**
	 * Releases the buffers used for decoding.
	 */
	void resetDecoderBuffers() {
		dataBufferTD = null;
		validBufferTD = null;
		tposBufferTD = null;
	}

	void resetTraceSeekMode() {
		traceSeekMode = JTRACE.eTraceSeek.Start;
		traceSeekModeContinue = JTRACE.eTraceSeek.NextPage;
		traceOffset = 0;
		traceDirection = TraceDataSource.Direction.Forward;
		configureTraceSeekModeNeeded = false;
	}
}
