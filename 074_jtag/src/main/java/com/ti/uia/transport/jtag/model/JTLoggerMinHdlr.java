/*
 * Reads the LoggerMin ring buffer of a halted target over JTAG and checks the event packet headers
 * in it. Symbol addresses for the LoggerMin module state come first, via
 * getLoggerMinModuleStateAdrs, which isLoggerMinUsed also calls. After that, update() reads the
 * start and end pointers and splits the buffer into memory-server chunks. readInstanceState
 * samples the sequence number, write pointer and dropped count, and readBuffer copies every chunk
 * into one byte array. Each pointer read goes through eval(), which sends a debugger expression
 * and blocks until the result comes back. So update() does nothing until the state address has
 * been resolved to a nonzero value.
 */
package com.ti.uia.transport.jtag.model;

import com.ti.ccstudio.debug.memoryserver.MemoryServer;
import com.ti.ccstudio.debug.memoryserver.enums.EnumDspValueType;
import com.ti.ccstudio.debug.memoryserver.enums.EnumReasonForRefresh;
import com.ti.ccstudio.debug.memoryserver.enums.EnumTargetType;
import com.ti.ccstudio.debug.memoryserver.events.internal.IMemoryRefreshRequiredEventHandler;
import com.ti.ccstudio.debug.memoryserver.public_events.IClientRefreshRequiredEventHandler;
import com.ti.ccstudio.debug.memoryserver.public_events.RefreshRequiredEventArgs;
import com.ti.debug.engine.IDspTask;
import com.ti.debug.engine.IDspValue;
import com.ti.debug.engine.events.data.IExpressionEvaluationData;
import com.ti.debug.engine.events.data.IMemoryAccessEventData;
import com.ti.debug.engine.events.types.IObjectEventListener;
import com.ti.uia.host.decoder.TargetDecoder;
import com.ti.uia.host.decoder.TargetEncoder;
import com.ti.uia.host.decoder.TargetType;
import com.ti.uia.transport.jtag.IUIATransportMonitorItem;
import com.ti.uia.transport.jtag.JTAGTransport;
import com.ti.uia.transport.jtag.JTTrace;
import com.ti.uia.transport.jtag.enums.EnumQueuePriority;
import com.ti.uia.transport.jtag.enums.EnumQueueType;

import java.io.IOException;
import java.util.EventObject;

public class JTLoggerMinHdlr implements IUIATransportMonitorItem, IStopModeBufferOwner, IMemoryRefreshRequiredEventHandler, IClientRefreshRequiredEventHandler {
	
	@Override
	public JTAGTransport getJTAGTransport() { return jtagTransport; }
	private JTAGTransport jtagTransport;

	/**
	 * Returns null when there is no task item; callers such as eval() reach the task through this
	 * getter.
	 */
	protected IDspTask getDspTask() {
		IDspTask result = null;
		if (dspTaskItem != null) {
			result = dspTaskItem.getDspTask(); 
		}

		return result;
	}
	
	/**
	 * Masks to the low 32 bits so a value that sign-extends comes out unsigned: a toLongLong of -1
	 * gives 0xFFFFFFFF (4294967295).
	 */
	private long getTargetUInt32(IDspValue dspValue) {
		return 0x00000000FFFFFFFFL & dspValue.toLongLong();
	}

	/**
	 * Keeps the low 16 bits of the value; readInstanceState uses this for the dropped-event count.
	 */
	private long getTargetUInt16(IDspValue dspValue) {
		return 0X0000FFFFL & dspValue.toUnsignedInt();
	}
	
	/**
	 * Debugger expressions for the module state and its fields; getLoggerMinModuleStateAdrs
	 * resolves each one to an address.
	 */
	private String LOGGERMIN_MODULE_STATE_SYMBOL = "ti_uia_loggers_LoggerMin_Module__state__V";
	private String LOGGERMIN_WRITE_POINTER_SYMBOL = "ti_uia_loggers_LoggerMin_Module__state__V.write";
	private String LOGGERMIN_PACKET_START_SYMBOL = "ti_uia_loggers_LoggerMin_Module__state__V.start";
	private String LOGGERMIN_PACKET_END_SYMBOL = "ti_uia_loggers_LoggerMin_Module__state__V.end";
	private String LOGGERMIN_EVENT_SEQ_SYMBOL = "ti_uia_loggers_LoggerMin_Module__state__V.eventSequenceNum";
	private String LOGGERMIN_NUM_DROPPED_EVENTS_SYMBOL = "ti_uia_loggers_LoggerMin_Module__state__V.droppedEvents";
	/**
	 * Set after the first lookup that runs with symbols loaded, so the lookup is done once even if
	 * it found nothing.
	 */
	private boolean haveLoggerMinSymbolsBeenEvaluated = false;
	private long loggerMinModuleStateAdrs;
	/**
	 * The field addresses are resolved only when the state symbol gave a nonzero address;
	 * otherwise they stay 0. Before symbols load, this returns the stored value, which is 0 on a
	 * new handler.
	 */
	public long getLoggerMinModuleStateAdrs() {
		if (!haveLoggerMinSymbolsBeenEvaluated &&
			dspTaskItem.areSymbolsLoaded()) {
			loggerMinModuleStateAdrs = dspTaskItem.getUIASymbolMgr().getSymbolAdrs(LOGGERMIN_MODULE_STATE_SYMBOL);
			haveLoggerMinSymbolsBeenEvaluated = true;
			if (loggerMinModuleStateAdrs !=0L) {
				loggerWritePointerAdrs = dspTaskItem.getUIASymbolMgr().getSymbolAdrs(LOGGERMIN_WRITE_POINTER_SYMBOL);
				loggerPacketStartPointerAdrs = dspTaskItem.getUIASymbolMgr().getSymbolAdrs(LOGGERMIN_PACKET_START_SYMBOL);
				loggerPacketEndPointerAdrs = dspTaskItem.getUIASymbolMgr().getSymbolAdrs(LOGGERMIN_PACKET_END_SYMBOL);
				loggerEventSequenceNumberAdrs = dspTaskItem.getUIASymbolMgr().getSymbolAdrs(LOGGERMIN_EVENT_SEQ_SYMBOL);
				loggerNumDroppedEventsAdrs = dspTaskItem.getUIASymbolMgr().getSymbolAdrs(LOGGERMIN_NUM_DROPPED_EVENTS_SYMBOL);
			}
		}
		return loggerMinModuleStateAdrs;
	}
	
	/**
	 * True only when the resolved module state address is nonzero; calling this also triggers the
	 * one-time symbol lookup.
	 */
	public boolean isLoggerMinUsed() {
		boolean result = false;
		if (getLoggerMinModuleStateAdrs() != 0L) {
			result = true;
		}
		return result;
	}
	
	@Override
	public long getWritePointer() { return loggerWritePointer; }

	/**
	 * The address of the write field and the write pointer last read from it; readInstanceState
	 * refreshes the value.
	 */
	private long loggerWritePointerAdrs = 0L;
	private long loggerWritePointer = 0L;
	
	@Override
	public long getBufferStartAddress() { return loggerPacketStartAdrs; }

	@Override
	public JTQueueDescriptor getQueueDescriptor() { return null; }
	
	/**
	 * Each pair holds the address of a state field and the target address read from that field.
	 * update() treats a value of 0 as "not read yet".
	 */
	private long loggerPacketStartPointerAdrs = 0L;
	private long loggerPacketStartAdrs = 0L;
	
	private long loggerPacketEndPointerAdrs = 0L;
	private long loggerPacketEndAdrs = 0L;
	
	/**
	 * Filled in by getEndOfPacketAdrsPlus1: the first packet word and the end address it derived.
	 */
	private long firstWordOfPacket = 0L;
	private long endOfPacketPointer = 0L;
	
	private long loggerEventSequenceNumberAdrs = 0L;
	
	private long loggerNumDroppedEventsAdrs = 0L;
	private long numDroppedEvents = 0L;
	
	/**
	 * One below the next sequence number, but it never goes under 1: next 5 gives 4, next 1 gives
	 * 1, next 0 gives 0.
	 */
	@Override
	public long getFirstEventSequenceNumber() {
		long result = getNextEventSequenceNumber();
		if (result > 1) {
			-- result;
		}
		return result;
	}
	
	/**
	 * Keeps the low 16 bits of the sampled value, so 0x12345 becomes 0x2345.
	 */
	public long getNextEventSequenceNumber() {
		return 0xFFFFL & eventSeqNumFromLoggerInstanceState;
	}

	/**
	 * readInstanceState compares these two to decide whether new events have arrived.
	 */
	private long eventSeqNumFromLoggerInstanceState = 0L;
	private long previousEventSeqNumFromLoggerInstanceState = 0L;
	
	@Override
	public TargetType.Endianess getEndianness() { return endianness; }
	/**
	 * Little-endian by default; the constructor switches it to BIG when the task reports
	 * big-endian.
	 */
	TargetType.Endianess endianness = TargetType.Endianess.LITTLE;
	
	private TargetDecoder targetDecoder;
	private TargetEncoder targetEncoder;
	private boolean isSimulator;
	
	@Override
	public TargetDecoder getTargetDecoder() {
		return targetDecoder;
	}
	
	
	@Override
	public TargetEncoder getTargetEncoder() {
		return targetEncoder;
	}
	
	private JTBufferReaderThread bufferReaderThread = null;
	
	
	/**
	 * Defaults that the constructor replaces with values from the memory server for the chosen
	 * memory page.
	 */
	private int numMAUsInAddress = 4;
	private long numBytesInWord = 4;
	int numBitsPerMAU = 8;
	private short numBytesPerMAU = 1;

	@Override
	public long getBufferLengthInBytes() { return this.bufferLengthInBytes; }
	/**
	 * Byte length of the copied buffer. update() sets it to (end - start) * numBytesPerMAU once
	 * both pointers are known.
	 */
	private int bufferLengthInBytes = 100;

	@Override
	public byte[] getByteArrayFromTarget() { return byteArrayFromTarget; }
	private byte[] byteArrayFromTarget = null;
	
	private int packetSeqNum = 1;
	
	@Override
	public int getPacketSequenceNumber() { return packetSeqNum; }
	
	@Override
	public int getTargetEndpointId() { return targetEndpointId; }
	private int targetEndpointId = 0;
	
	private JTDspTaskItem dspTaskItem;
	private JTBufferChunkObject[] bufferChunks = null;
	
	/**
	 * Largest chunk, in MAUs, used when createByteArray splits the buffer.
	 */
	static final int MAX_BUFFER_CHUNK_SIZE = 8 * 1024; 
	private short memoryPage;
	private Object refreshToken;
	MemoryServer memoryServer;

		
	/**
	 * The endpoint ID comes from the transport's endpoint when there is one, else from the task
	 * item. The handler registers for memory refresh events before reading the target's memory
	 * layout.
	 */
	public JTLoggerMinHdlr(JTAGTransport jtagTransport, JTDspTaskItem dspTaskItem) {
		
		this.jtagTransport = jtagTransport;
		
		this.dspTaskItem = dspTaskItem;

		if (this.dspTaskItem.getDspTask().isBigEndian((short)0)) {
			endianness = TargetType.Endianess.BIG;
		}
		
		if (jtagTransport != null 
			&& jtagTransport.getEndpoint() != null) {
			targetEndpointId = jtagTransport.getEndpoint().getDestID();
		}
		else {
			targetEndpointId = dspTaskItem.getEndpointNumber();
		}
				
		memoryServer = this.dspTaskItem.getMemoryServer();
		memoryServer.onMemoryRefreshRequiredEvent.addListener(this);
		// Page 0 when the target has a single memory page, otherwise page 1; update() repeats this
		// choice before it builds chunks.
		memoryPage = (memoryServer.targetHdlr.getDspUser().numberOfMemoryPages()==1 ? (short)0 : (short)1);
		isSimulator = memoryServer.targetHdlr.info.getTargetTypeId() == EnumTargetType.SIMULATOR;
		
		numMAUsInAddress = memoryServer.getNumMAUsPerMemoryItem(EnumDspValueType.DSP_POINTER, memoryPage);
		numBytesPerMAU = memoryServer.targetHdlr.info.getNumBytesPerMauInMemoryPage(memoryPage);
		// Bits per MAU come from the same bytes-per-MAU query times 8, so one byte per MAU gives 8
		// bits for the decoder and encoder.
		numBitsPerMAU = memoryServer.targetHdlr.info.getNumBytesPerMauInMemoryPage(memoryPage) * 8;
		
		targetDecoder = new TargetDecoder(endianness, numBitsPerMAU);
		targetEncoder = new TargetEncoder(endianness, numBitsPerMAU);

		
		loggerDescriptor = new LoggerDescriptor("LoggerMin", 0, EnumQueuePriority.STANDARD.getInt(), "ti.uia.loggers.LoggerMin");
		// update() only acts once loggerMinModuleStateAdrs is nonzero, which needs an earlier call
		// to getLoggerMinModuleStateAdrs.
		update();
	}

	/**
	 * Splits the buffer into MAU chunks of at most MAX_BUFFER_CHUNK_SIZE, each one an adjacent
	 * address range. Any exception makes it return false and leaves the state partly updated.
	 */
	private boolean createByteArray(long startAdrs, long bufferLengthInBytes) {
		boolean result = true;
		try {
			this.bufferLengthInBytes = (int) bufferLengthInBytes;
			byteArrayFromTarget = new byte[this.bufferLengthInBytes];
			int i;
			int numBufferChunks = 1;
			int chunkSize;
			// Example with 1 byte per MAU and 20000 bytes: the loop gives 3 chunks with 3616 MAUs
			// left. The chunks are 8192, 8192 and 3616 MAUs, starting at start, start+8192 and
			// start+16384. With exactly 8192 there is one chunk of 8192.
			long numMAUsLeft = bufferLengthInBytes / numBytesPerMAU;
			
			while (numMAUsLeft > MAX_BUFFER_CHUNK_SIZE) {
				++numBufferChunks;
				numMAUsLeft -= MAX_BUFFER_CHUNK_SIZE;
			}
			
			// dispose of any existing buffer objects
			if (bufferChunks != null) {
				for (i=0; i<bufferChunks.length; ++i) {
					if (!bufferChunks[i].isDisposed()) {
						bufferChunks[i].dispose();
					}
				}
			}
		
			// Only the last chunk takes the remainder; the others are full size.
			bufferChunks = new JTBufferChunkObject[numBufferChunks];
			
			long adrs = startAdrs;
			chunkSize = MAX_BUFFER_CHUNK_SIZE;
			for (i=0; i<numBufferChunks; ++i) {
				if (i == numBufferChunks-1) {
					chunkSize = (int) numMAUsLeft;
				}
				bufferChunks[i] = new JTBufferChunkObject(dspTaskItem, adrs, chunkSize, memoryPage, numBytesPerMAU);
				// The next chunk starts right after this one, counted in MAUs.
				adrs += chunkSize;
			}
		}

		catch (Exception ex) {
			// The message is fetched but not used; the failure shows up only in the false result.
			ex.getMessage();
			result = false;
		}
		
		return result;
	}

	/**
	 * Runs each step once per pointer. The start pointer is read until it is nonzero, then the end
	 * pointer once. After that it sizes the buffer, builds the chunks and, if the target is
	 * halted, starts a refresh with a reader thread.
	 */
	public void update() {
		if (loggerMinModuleStateAdrs != 0L) {
			String str = "";

			// The "start" pointer is only read until a valid value has been found.
			if (loggerPacketStartAdrs == 0L) {
				// Get "start" pointer.
				str = "*(0x" + Long.toHexString(loggerPacketStartPointerAdrs) + ")";
				EvalResult evalResult = eval(str);
				if (evalResult.ok) {
					loggerPacketStartAdrs = getTargetUInt32(evalResult.dspValue);
				}
			}
			
			if (loggerPacketStartAdrs != 0L) {
				if (loggerPacketEndAdrs == 0L) {
					// Get "end" pointer.
					str = "*(0x" + Long.toHexString(loggerPacketEndPointerAdrs) + ")";
					EvalResult evalResult = eval(str);
					if (evalResult.ok) {
						loggerPacketEndAdrs = getTargetUInt32(evalResult.dspValue);
					} else {
						// Leaves the end address at 0 so a later call tries again.
						return;
					}
					
					int currentBufferLength = bufferLengthInBytes;
					// LoggerMin buffer length is based on packet start and end.
					bufferLengthInBytes = (int) (loggerPacketEndAdrs - loggerPacketStartAdrs) * numBytesPerMAU;
					
					// Only create new array if the length changed.
					if (bufferLengthInBytes != currentBufferLength) {
						byteArrayFromTarget = new byte[bufferLengthInBytes];
					}
					memoryPage = (memoryServer.targetHdlr.getDspUser().numberOfMemoryPages()==1 ? (short)0 : (short)1);
					createByteArray(loggerPacketStartAdrs, bufferLengthInBytes);
					
					// start buffer reader thread if target is not running
					if (!dspTaskItem.isRunning()) {
						// A reader thread is created only while the target is halted; the refresh
						// token from beginRefresh goes with it.
						refreshToken = memoryServer.beginRefresh(this);
						bufferReaderThread = new JTBufferReaderThread(this, dspTaskItem, refreshToken);
					}
				}
			}
		}
	}


	/**
	 * Works out where the current packet ends. The low 16 bits of its first word give the length,
	 * which is added to the start address. The result is raised to the write pointer if that is
	 * higher, then capped at the end pointer. Example: first word 0x40, start 0x1000, write
	 * 0x1080, end 0x1400 gives 0x1080.
	 */
	private long getEndOfPacketAdrsPlus1() {
		long result = 0;
		long length = 0;
		if (loggerMinModuleStateAdrs != 0L) {
			String str = "*(0x" + Long.toHexString(loggerPacketStartAdrs) + ")";
			EvalResult evalResult = eval(str);
			if (evalResult.ok) {
				firstWordOfPacket = getTargetUInt32(evalResult.dspValue);
				length = firstWordOfPacket & 0x0000FFFF;
				result = loggerPacketStartAdrs + length;
				
				if (result < loggerWritePointer) {
					result = loggerWritePointer;
				}
				
				if (result > loggerPacketEndAdrs) {
					result = loggerPacketEndAdrs;
				}
			}
		}
		
		// Stored even when evaluation fails or the logger is unused, in which case it is 0.
		endOfPacketPointer = result;
		return result;
	}
	

	/**
	 * Result of one evaluation or memory read. ok stays false until a callback reports success.
	 */
	class EvalResult {
		public IDspValue dspValue = null;
		public String errorMsg = "";
		public boolean ok = false;
	}
	
	/**
	 * Sends the expression to the task's evaluator and blocks the caller until the callback fires.
	 * It returns a result with ok false at once when the task item is missing, disposed or has no
	 * memory server.
	 */
	public EvalResult eval(String expression) {

		class EvaluationCallback implements IObjectEventListener <IExpressionEvaluationData> {

			// Completion flag.
			private boolean gotEvent = false;
			
			public String expression = "";
			public EvalResult result;
			
			/**
			 * Each call makes a fresh callback, so one call's result never mixes with another's.
			 */
			EvaluationCallback() {
				result = new EvalResult();
			}

			@Override
			public synchronized void onEvent(IExpressionEvaluationData data) {
				result.dspValue = data.getTargetData();
				result.errorMsg = data.getErrorMessage();
				// Success means an empty or null error message; the value is kept either way.
				result.ok = result.errorMsg == null 
						|| result.errorMsg.length() == 0;
				
				if (JTTrace.IsTraceErrorsEnabled 
					&& !result.ok) {
					JTTrace.logError(
						"Evaluation failed. errorMsg = " + result.errorMsg,
						"JTLoggerMinHdlr.EvaluationCallback",
						null
					);
				}
				
				gotEvent = true;
				this.notify();  // Wake up the thread waiting in getResult().
			}
		
			public synchronized EvalResult getResult() {
				// Waits only if the event has not come yet, so an event that arrives before this
				// call is not missed. If interrupted, it returns the result as it stands, with ok
				// false when no event arrived.
				if (!gotEvent) {	
					try {
						this.wait();  // Block until the evaluation result arrives.
					}
					catch (InterruptedException e) {
						/* Ignore the interruption. */
					}
				}
		
				gotEvent = false;
				return result;
			}
		}
		
		EvaluationCallback callback = new EvaluationCallback();
		boolean requested = false;
		if (dspTaskItem != null && !dspTaskItem.isDisposed()) {
			if (dspTaskItem.getMemoryServer() != null) {

				// The pointer size is read from memory page 0, whatever page the buffer uses.
				if (dspTaskItem.getMemoryServer().getNumMAUsPerMemoryItem(EnumDspValueType.DSP_POINTER, (short) 0) == 2
						// with 2-MAU pointers the dereferenced address is cast to a long pointer
					&& expression.startsWith("*(")) {
					// Example: "*(0x1000)" becomes "*((long *)0x1000)".
					expression = expression.replaceFirst("\\*\\(", "\\*\\(\\(long \\*\\)");
				}
				callback.expression = expression;
				getDspTask().getExpressionEvaluator().requestEvaluation(expression, callback);
				requested = true;
			}
		}
		if (!requested) {
			return callback.result;
		}
		return callback.getResult();
	}


	/**
	 * Handles a call from outside like a halt event: the null arguments pass the reason check, so
	 * only the running state is tested.
	 */
	public synchronized void startReading() {
		handleMemoryRefreshRequiredEvent(null, null);
	}
	
	@Override
	public void handleMemoryRefreshRequiredEvent(EventObject arg0, RefreshRequiredEventArgs refreshArgs) {
		// start buffer reader thread if target is halted
		if ((refreshArgs == null || refreshArgs.getReason() == EnumReasonForRefresh.TARGET_HALTED) 
			&& !dspTaskItem.isRunning()) {
			refreshToken = memoryServer.beginRefresh(this);
			bufferReaderThread = new JTBufferReaderThread(this, dspTaskItem, refreshToken);
		}
	}

	/**
	 * No work for client refresh events.
	 */
	@Override
	public void handleClientRefreshRequiredEvent(EventObject arg0, RefreshRequiredEventArgs arg1) {
	}

	/**
	 * No work is done here.
	 */
	public void startTransfer() {
	}
	
	public void stopTransfer() {
	}
	
	@Override
	public String getName() { return "LoggerMin"; }

	@Override
	public boolean readBuffer() throws IOException {
		boolean retVal = true;
		
		int[] errors = null;
		// One callback serves every chunk; getResult clears its flag so the next read waits again.
		class MemoryReadCallback implements IObjectEventListener <IMemoryAccessEventData> {

			// Completion flag.
			private boolean gotEvent = false;
			
			public EvalResult result;
			
			MemoryReadCallback() {
				result = new EvalResult();
			}

			@Override
			public synchronized void onEvent(IMemoryAccessEventData eventData) {
				// An aborted request counts as failure; otherwise ok is true.
				result.ok = !eventData.wasRequestAborted();
				gotEvent = true;
				if (JTTrace.IsTraceErrorsEnabled 
					&& !result.ok) {
					JTTrace.logError(
						"Buffer memory read failed. Request was aborted", 
						"JTLoggerMinHdlr.EvaluationCallback",
						null
					);
				}
				
				this.notify();  // Wake up the thread waiting in getResult().
			}
		
			public synchronized EvalResult getResult() {
				if (!gotEvent) {	
					try {
						this.wait();  // Block until the memory read completes.
					}
					catch (InterruptedException e) {
						/* Ignore the interruption. */
					}
				}
		
				gotEvent = false;
				return result;
			}
		}

		MemoryReadCallback callback = new MemoryReadCallback();
		
		if (dspTaskItem == null 
			|| dspTaskItem.isDisposed() 
			|| bufferChunks == null
			|| !isLoggerMinUsed()) {
			retVal = false;
		}
		else {
			int numChunks = bufferChunks.length;
			
			int n;
    		int numBytesPerWord;
    		int indexInBytes;
    		int offsetFromStartInBytes;
    		long value;
    		int numMAUsInChunk;
    		int offset = 0;
    		boolean bigEndianByteOrder = false;
    		
			try {
				int byteCtr;

				// The disposal checks run before each chunk because dispose() can run on another
				// thread during a read.
				for (n=0; n<numChunks; ++n) {
					if (isDisposed() 
						|| bufferChunks == null
						|| dspTaskItem.isDisposed()) {
						retVal = false;
						break;
					}

					// Chunk 1 sets retVal back to true; a failed read ends the loop before this
					// point is reached.
					if (n==1) {
						retVal = true;
					}
					
					getDspTask().getMemoryAccess().requestMemoryRead(bufferChunks[n].dspMemoryObject, callback);
					EvalResult result = callback.getResult();
					if (!result.ok) {
						retVal = false;
						break;
					}
					else {
						// Moves the freshly read memory into the chunk's values and collects its
						// error codes.
						errors = bufferChunks[n].update();
					}

					if (retVal && (errors == null 
						||  errors.length != 0)) {
						String errorMsg = bufferChunks[n].dspMemoryObject.getErrorString(errors[0], false);
						if (JTTrace.IsTraceErrorsEnabled) {
							JTTrace.logError(
								"Buffer memory read failed: errorMsg=" + errorMsg,
								"JTLoggerMinHdlr.EvaluationCallback",
								null
							);
						}
						retVal = false;
						// The catch below also handles this IOException, so the caller gets false,
						// not a thrown exception.
						throw (new IOException(errorMsg));
					}

					// copy batches of target buffer to byte array
					indexInBytes = 0;
					numBytesPerWord = numBitsPerMAU / 8;
					// offset counts MAUs already copied; times bytes per word it gives this
					// chunk's first byte.
					offsetFromStartInBytes = offset * numBytesPerWord;
					numMAUsInChunk = bufferChunks[n].lengthInMAUs;
					byteCtr = 0;
					value = 0L;

					for (int i=0; i<numMAUsInChunk; ++i) {
						value = bufferChunks[n].values[0][i];
						// With one byte per MAU each value maps to a single byte at the same
						// index.
						if (numBytesPerWord == 1) {
							byteArrayFromTarget[offsetFromStartInBytes + i] = (byte) (0xFFL & value);
						}
						else {
							indexInBytes = offsetFromStartInBytes + i * numBytesPerWord;
							// bigEndianByteOrder stays false in this method, so each word is
							// written low byte first. Example: 2 bytes per word, value 0xABCD at
							// i=3, chunk offset 0 gives bytes[6]=0xCD and bytes[7]=0xAB.
							if (bigEndianByteOrder) {
								indexInBytes += numBytesPerWord - 1;
							}
							for (byteCtr = 0; byteCtr < numBytesPerWord; ++byteCtr) { 
								if (!bigEndianByteOrder) {
									byteArrayFromTarget[indexInBytes++] = (byte) (0xFFL & value); // copy byte to array
								} else {
									byteArrayFromTarget[indexInBytes--] = (byte) (0xFFL & value); // copy byte to array
								}
								
								value >>= 8; // shift to next byte
							}
						}
					}
					offset += bufferChunks[n].lengthInMAUs;
				}
			}

			catch (Exception ex) {
				retVal = false;
				JTTrace.logException(ex.getMessage(), "JTLoggerMinHdlr.readBuffer", ex, null);
				ex.printStackTrace();
			}
			
		}
		
		return retVal;
	}

	/**
	 * Read the event packet size, validate that it is reasonable
	 *  and if OK, return the value.
	 * 
	 * @param offset the offset in the byteArrayFromTarget of this event packet
	 * @param isFirstEventInRecord is true if this is the first event in the current
	 * ring buffer read operation.
	 * @return return the validated event packet size if OK, returns -1L if not OK.
	 */
	public long getEventSizeAndValidate(int offset, boolean isFirstEventInRecord, int numRead) {
		long result = -1L;

		// Event header fields come from the first 32-bit word: the type is bits 27-31, the length
		// bits 16-26 and the sequence number the low 16 bits. Example: 0x08140003 decodes to type
		// 1, length 20, sequence 3.
		int eventPktHdrLength = JTMinEventPacketHeader.length();
		long eventLength = 0;
		long eventSeqNum = 0;
		long data1;
		long tstamp1 = 0;
		long tstamp2 = 0;
		long eventCode = 0;
		int numTstampWords = 0;
		int numMAUsPerWord = 4;
		long MAXEVENTSIZE = 256;
		// Capped below at the buffer length, so a short buffer gives a smaller limit than 256.
		long maxEventLength = MAXEVENTSIZE;
		
		// Only decode if the offset lies within the data read
		if (offset < numRead) {
			data1 = targetDecoder.decodeBytes(byteArrayFromTarget, offset, numMAUsPerWord, false);
			eventLength = (data1 >> 16)&0x7FFL;
			eventSeqNum = data1 & 0x0000FFFFL;
			int eventType = (int) (data1 >> 27) & 0x001F; // bit field eventType; get bits 27-31
			// Never set to true in this method, so the duplicate branch below does not run.
			boolean discardDuplicate = false;
	
			switch (eventType) {
			
				case 0: // Normal - no timestamp
				case 2:
				case 8:
				case 11:
					eventCode = targetDecoder.decodeBytes(byteArrayFromTarget, offset + numMAUsPerWord, numMAUsPerWord, false);
					break;
				
					
				case 1:
				case 3:
				case 10:
				case 12:
					// two timestamp words followed by the event code
					if (offset - eventPktHdrLength + 4 * numMAUsPerWord < numRead) { // Make sure we have enough event data to read
						tstamp1 = targetDecoder.decodeBytes(byteArrayFromTarget, offset + numMAUsPerWord, numMAUsPerWord, false);
						tstamp2 = targetDecoder.decodeBytes(byteArrayFromTarget, offset + 2 * numMAUsPerWord, numMAUsPerWord, false);
						eventCode = targetDecoder.decodeBytes(byteArrayFromTarget, offset + 3 * numMAUsPerWord, numMAUsPerWord, false);
						numTstampWords = 2;
					}
					break;
				
					
				case 9:
					// one timestamp word followed by the event code
					if (offset - eventPktHdrLength + 3 * numMAUsPerWord < numRead) { // Make sure we have enough event data to read
						tstamp1 = targetDecoder.decodeBytes(byteArrayFromTarget, offset + numMAUsPerWord, numMAUsPerWord, false);
						eventCode = targetDecoder.decodeBytes(byteArrayFromTarget, offset + 2 * numMAUsPerWord, numMAUsPerWord, false);
						numTstampWords = 1;
					}
					break;

				// Other types leave the event code and timestamps at 0, which only affects the log
				// text.
				default:
					break;
			} // end switch

			if (maxEventLength > bufferLengthInBytes) {
				maxEventLength = bufferLengthInBytes;
			}

			// The decoded length is returned unless the checks below replace it with -1.
			result = eventLength;

			// Validate the event size; also log the first event when verbose tracing is on
			if (discardDuplicate || eventLength > maxEventLength || eventLength == 0
				|| eventLength >= bufferLengthInBytes || eventType > 4 || data1 == 0
				|| (isFirstEventInRecord && JTTrace.IsTraceVerboseEnabled)) {
				String firstEvent = "0x" + Long.toHexString(data1);
				String strTimestamps = "";
				if (numTstampWords > 0) {
					strTimestamps = " 0x" + Long.toHexString(tstamp1) + " 0x" + Long.toHexString(tstamp2);
				} 
				firstEvent += strTimestamps
							+ " 0x" + Long.toHexString(eventCode);
				String strEventType = Long.toString(eventType); 
				String strEventLength = Long.toString(eventLength);
				String strEventSeqNum = Long.toString(eventSeqNum);

				if (eventLength <= maxEventLength
					&& eventLength != 0
					&& eventLength < bufferLengthInBytes 
					&& eventType <= 12 
					&& data1 != 0) {
					if (discardDuplicate) {
						JTTrace.logWarning(
							"LoggerMin: DUPLICATE UIA EVENT PACKET FROM OVERFLOW BUFFER DISCARDED! - numRead=" + Long.toString(numRead)
							+ " #" + strEventSeqNum + ": eventType=" + strEventType + ", length=" + strEventLength
							+ "[" + firstEvent + "], queueLengthInMAUs = " + Long.toString(bufferLengthInBytes),
							"JTQueueDescriptor.getEventSizeAndValidate", 
							null
						);
						result = -1L;
					}
					else if (isFirstEventInRecord
							&& JTTrace.IsTraceVerboseEnabled) {
						JTTrace.logVerbose(
							"LoggerMin: UIA Event Packet - numRead=" + Long.toString(numRead)
							+ " #" + strEventSeqNum + ": eventType=" + strEventType + ", length=" + strEventLength
							+ "[" + firstEvent + "], queueLengthInMAUs = " + Long.toString(bufferLengthInBytes),
							"JTQueueDescriptor.getEventSizeAndValidate",
							null
						);
					}
				}
				else {
					JTTrace.logError(
						"LoggerMin: BAD UIA EVENT PACKET DISCARDED! - numRead=" + Long.toString(numRead)
						+ " #" + strEventSeqNum + ": eventType=" + strEventType + ", length=" + strEventLength
						+ "[" + firstEvent + "], queueLengthInMAUs = " + Long.toString(bufferLengthInBytes), 
						"JTQueueDescriptor.getEventSizeAndValidate", 
						null
					);
					result = -1L;
				}
			}
			
		} // end if there is enough to read
		
		return result;
	}

	@Override
	public boolean readInstanceState() {
		
		boolean newEventsFound = false;
		
		previousEventSeqNumFromLoggerInstanceState = eventSeqNumFromLoggerInstanceState;

		String str = "";
		str = "*(0x" + Long.toHexString(loggerEventSequenceNumberAdrs) + ")";
		EvalResult evalResult = eval(str);
		if (evalResult.ok) {
			eventSeqNumFromLoggerInstanceState = getTargetUInt32(evalResult.dspValue);
		}
		str = "*(0x" + Long.toHexString(loggerWritePointerAdrs) + ")";
		evalResult = eval(str);
		if (evalResult.ok) {
			loggerWritePointer = getTargetUInt32(evalResult.dspValue);
		}
		str = "*(0x" + Long.toHexString(loggerNumDroppedEventsAdrs) + ")";
		evalResult = eval(str);
		if (evalResult.ok) {
			numDroppedEvents = getTargetUInt16(evalResult.dspValue);
		}
		
		// Called for its side effect of updating firstWordOfPacket and endOfPacketPointer.
		getEndOfPacketAdrsPlus1();
		
		if (eventSeqNumFromLoggerInstanceState != previousEventSeqNumFromLoggerInstanceState) {
			newEventsFound = true;
			
		}
		
		return newEventsFound;
	}
	
	
	/**
	 * A difference of target addresses, so it is in MAUs, not bytes, when a MAU is wider than one
	 * byte.
	 */
	public long getNumBytesInBuffer() {
		return loggerPacketEndAdrs - loggerPacketStartAdrs;
	}
	
	
	@Override
	public int getTargetEventPktHdrLength() { return JTMinEventPacketHeader.length(); }
	
	@Override
	public boolean isDisposed() { return isDisposed; }
	private volatile boolean isDisposed = false;
	
	/**
	 * Dispose of any resources being maintained.
	 */	
	public synchronized void dispose() {

		if (!isDisposed) {
			loggerMinModuleStateAdrs = 0;
			
			JTTrace.logInfo("Disposing LoggerMinHdlr", "JTLoggerMinHdlr.dispose()", null);

			// dispose of any existing buffer objects
			if (bufferChunks != null) {
				for (int i=0; i<bufferChunks.length; ++i) {
					if (!bufferChunks[i].isDisposed()) {
						bufferChunks[i].dispose();
					}
				}
			}
			
			// dispose of memory server reference
			if (memoryServer != null
				&& !memoryServer.isDisposed()) {
				memoryServer.onMemoryRefreshRequiredEvent.removeListener(this);
			}
			memoryServer = null;
			
			if (bufferReaderThread != null
				&& !bufferReaderThread.isDisposed()) {
				if (!bufferReaderThread.isCanceled()) {
					bufferReaderThread.cancel();
				}
			}
			bufferReaderThread = null;
			// Set last; the field is volatile so readBuffer's loop on another thread sees it.
			isDisposed = true;
		}
	}


	@Override
	public boolean isLoggerMin() {
		return true;
	}

	@Override
	public int compareTo(IUIATransportMonitorItem o) {
		return 0;
	}

	@Override
	public long getInstanceId() {
		return 0L;
	}

	@Override
	public EnumQueuePriority getQueuePriority() { 
		return EnumQueuePriority.STANDARD; 
	}
	

	/**
	 * Valid only while the task item and its memory server exist and are not disposed.
	 */
	@Override
	public boolean isValid() {
		boolean result = true;
		if (dspTaskItem == null 
			|| dspTaskItem.isDisposed()
			|| dspTaskItem.getMemoryServer() == null 
			|| dspTaskItem.getMemoryServer().isDisposed()) {
			result = false;
		}
		return result;
	}
	

	
	@Override
	public boolean isTargetRunning() { 
		boolean result = false;
		if (jtagTransport != null 
			&& jtagTransport.debugCtx != null 
			&& jtagTransport.debugCtx.getDspTaskItem() != null) {
			result = jtagTransport.debugCtx.getDspTaskItem().isRunning(); 
		}
		return result;
	}

	@Override
	public EnumQueueType getQueueType() { return queueType; }
	private EnumQueueType queueType = EnumQueueType.EVENTPACKET_STOPMODE_TOHOST;
	
	
	@Override
	public LoggerDescriptor getLoggerDescriptor() { return loggerDescriptor; }
	private LoggerDescriptor loggerDescriptor = null;
	
	@Override
	public int getNumBytesRead() {
		int result = (int) (0xFFFFL & getNextEventSequenceNumber());
		if (result < 0) {
			result = 0;
		}
		return result;
	}
	private int numBytesRead = 0;
	
	public int getLastDisplayedNumBytesRead() { return lastDisplayedNumBytesRead; }
	@Override
	public void setLastDisplayedNumBytesRead(int value) { this.lastDisplayedNumBytesRead = value; }
	private int lastDisplayedNumBytesRead = 0;
	
	@Override
	public long getNumDropped() { return numDroppedEvents; }

	/**
	 * Returns false even though readInstanceState collects a dropped-event count.
	 */
	@Override
	public boolean isNumDroppedSupported() { return false; }

	@Override
	public long getDescriptorAdrs() {
		return loggerMinModuleStateAdrs;
	}

	@Override
	public void setSortBy(com.ti.uia.transport.jtag.IUIATransportMonitorItem.EnumSortOptions value) {
		sortBy = value;
	}

	@Override
	public IUIATransportMonitorItem.EnumSortOptions sortBy() {
		return sortBy;
	}
	
	private IUIATransportMonitorItem.EnumSortOptions sortBy = IUIATransportMonitorItem.defaultSortOption;

	@Override
	public boolean isSortDescending() {
		return isSortDescending;
	}

	@Override
	public void setIsSortDescending(boolean value) {
		isSortDescending = value;		
	}
	
	private boolean isSortDescending = false;
}
