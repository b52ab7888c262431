package com.ti.uia.transport.jtag.model;

import com.ti.ccstudio.debug.memoryserver.MemoryServer;
import com.ti.ccstudio.debug.memoryserver.enums.EnumDspValueType;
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
import com.ti.uia.transport.jtag.JTAGTransport;
import com.ti.uia.transport.jtag.JTTrace;

import java.io.IOException;
import java.util.EventObject;

public class JTLoggerStopModeHdlr
    implements IStopModeBufferOwner,
        IMemoryRefreshRequiredEventHandler, IClientRefreshRequiredEventHandler {
  /*
   *    **************** Interface implementation ****************
   */

  /**
   * Get the JTAGtransport object that is the owner of this handler. May return null under certain conditions
   */
  @Override
  public JTAGTransport getJTAGTransport() {
    return this.jtagTransport;
  }

  // **** JTAGTransport owner of this handler
  private JTAGTransport jtagTransport;

  private JTDspTaskItem dspTaskItem;

  protected IDspTask getDspTask() {
    IDspTask result = null;
    if (dspTaskItem != null) {
      result = dspTaskItem.getDspTask();
    }
    return result;
  }

  /**
   * Get the given target value as an unsigned 32-bit number.
   */
  private long getTargetUInt32(IDspValue dspValue) {

    // Masking to the low 32 bits keeps a sign-extended target value non-negative. For example, a
    // value read back as -1 becomes 0xFFFFFFFF (4294967295).
    return 0xFFFFFFFFL & (long) dspValue.toLongLong();
  }

  /**
   * The target's write pointer address. This address holds a 32 bit uint32 value which points to the byte address of the last word of the last event packet written by the logger into the queue or buffer.
   */
  private long loggerWritePointerAdrs = 0;

  /**
   * The target's write pointer Address.. This address holds a 32 bit uint32 value.
   *
   * @return 32 bit uint32 value which points to the byte address of the last word of the last event packet written by the logger into the queue or buffer.
   */
  @Override
  public long getWritePointer() {
    return loggerWritePointer;
  }

  /**
   * The target's write pointer value. This holds a 32 bit uint32 value which points to the byte address of the last word of the last event packet written by the logger into the queue or buffer.
   */
  private long loggerWritePointer = 0;

  /**
   * The buffer's start address.
   *
   * @return the byte address of the start of the queue or buffer.
   */
  @Override
  public long getBufferStartAddress() {
    return loggerPacketStartAdrs;
  }

  /**
   * The target's PacketStart Pointer Address. This address holds a 32 bit uint32 value.
   */
  private long loggerPacketStartPointerAdrs = 0;

  /**
   * The target's PacketStart Address. This address holds a 32 bit uint32 value. The queue buffer's start pointer value.
   */
  private long loggerPacketStartAdrs = 0;

  private long firstWordOfPacket = 0;
  private long firstEventSeqNum = 0;

  //*********** *********** *********** ***********
  @Override
  public long getFirstEventSequenceNumber() {
    return firstEventSeqNum;
  }

  /**
   * Set the first event's sequence number
   */
  public void setFirstEventSequenceNumber(long value) {
    this.firstEventSeqNum = value;
  }

  private long previousFirstEventSeqNum = 0;

  @Override
  public int getPacketSequenceNumber() {
    return packetSeqNum;
  }

  /**
   * Packet sequence numbers start at 1 until the first header is read.
   */
  private int packetSeqNum = 1;

  /**
   * The queue buffer's endianness.
   */
  @Override
  public TargetType.Endianess getEndianness() {
    return endianness;
  }

  TargetType.Endianess endianness = TargetType.Endianess.LITTLE;

  private TargetDecoder targetDecoder;
  private TargetEncoder targetEncoder;

  /**
   * Get the queue buffer's Decoder.
   */
  @Override
  public TargetDecoder getTargetDecoder() {
    return targetDecoder;
  }

  /**
   * @return the TargetEncoder
   */
  @Override
  public TargetEncoder getTargetEncoder() {
    return targetEncoder;
  }
  //********************************************************

  private JTBufferReaderThread bufferReaderThread = null;
  private short numBitsPerMAU = 8;
  private short numBytesPerMAU = 1;

  /**
   * Size of the buffer in bytes. Get the queue buffer's length.
   */
  @Override
  public long getBufferLengthInBytes() {
    return bufferLengthInBytes;
  }

  private int bufferLengthInBytes = 100;

  /**
   * Get the queue buffer's byte array from target.
   */
  @Override
  public byte[] getByteArrayFromTarget() {
    return byteArrayFromTarget;
  }

  private byte[] byteArrayFromTarget = null;

  /**
   * the endpoint number of the target enpoint from this endpoint.
   */
  @Override
  public int getTargetEndpointId() {
    return targetEndpointId;
  }

  private int targetEndpointId = 0;

  /**
   * The memory page that will be read
   */
  private short memoryPage;

  @Override
  public JTQueueDescriptor getQueueDescriptor() {
    return qd;
  }

  private JTQueueDescriptor qd;
  private String loggerName;


  //**************** The buffer is read in chunks because of memory limit ****************
  private JTBufferChunkObject[] bufferChunks = null;

  private JTEventPacketHeader pktHeader = null;

  /**
   * Maximum size, in MAUs, of a single buffer chunk read.
   */
  static final int MAX_BUFFER_CHUNK_SIZE = 8 * 1024;

  //************** memory server refresh-ability **************
  private Object refreshToken;
  MemoryServer memoryServer;

  /**
   * Constructor
   */
  public JTLoggerStopModeHdlr(JTQueueDescriptor qd, String loggerName, JTAGTransport jtagTransport, JTDspTaskItem dspTaskItem) {
    this.qd = qd;
    this.jtagTransport = jtagTransport;
    this.loggerName = loggerName;
    this.dspTaskItem = dspTaskItem;
    // The constructor dereferences dspTaskItem without a null check, so a non-null task item with
    // a task is a precondition. Endianness stays LITTLE unless page 0 reports big-endian.
    if (this.dspTaskItem.getDspTask().isBigEndian((short) 0) == true) {
      endianness = TargetType.Endianess.BIG;
    }

    // The transport endpoint's destination ID takes precedence. The task item's endpoint number is
    // used only when there is no transport or endpoint.
    if (jtagTransport != null && jtagTransport.getEndpoint() != null) {
      this.targetEndpointId = jtagTransport.getEndpoint().getDestID();
    } else {

      // Set the EndpointId
      this.targetEndpointId = dspTaskItem.getEndpointNumber();
    }

    // refresh-ability
    memoryServer = this.dspTaskItem.getMemoryServer();
    memoryServer.onMemoryRefreshRequiredEvent.addListener(this);

    // On a target with a single memory page, page 0 is read; otherwise page 1 is read. The MAU
    // width is taken from the chosen page, so the decoder, encoder and chunk reads all share that
    // page.
    memoryPage = (memoryServer.targetHdlr.getDspUser().numberOfMemoryPages() == 1) ? (short) 0 : (short) 1;
    numBytesPerMAU = memoryServer.targetHdlr.info.getNumBytesPerMauInMemoryPage(memoryPage);
    // Example: a target with 2 bytes per MAU gives 16 bits per MAU. This is the width handed to
    // the decoder and encoder.
    numBitsPerMAU = (short) (numBytesPerMAU * 8);

    this.targetDecoder = new TargetDecoder(this.endianness, numBitsPerMAU);
    this.targetEncoder = new TargetEncoder(this.endianness, numBitsPerMAU);

    // this variable holds the address of the queue/loggerEvents
    this.loggerWritePointerAdrs = qd.partialPacketWritePtrAdrs;
    this.loggerPacketStartPointerAdrs = qd.queuePtrStartAdrs;

    // A non-zero queue start address from the descriptor is used directly. Otherwise the start
    // pointer is dereferenced on the target. If that evaluation fails, the start address stays 0
    // and update() never starts a read.
    if (qd.queueStartAdrs != 0) {
      this.loggerPacketStartAdrs = qd.queueStartAdrs;
    } else {
      String str = "*(0x" + Long.toHexString(loggerPacketStartPointerAdrs) + ")";
      EvalResult evalResult = eval(str);
      if (evalResult.ok) {
        this.loggerPacketStartAdrs = this.getTargetUInt32(evalResult.dspValue);
      }
    }
    // The buffer length is MAUs times bytes per MAU. For example, 1000 MAUs of 16 bits give 2000
    // bytes. The byte array is sized once here and reused by every readBuffer().
    this.bufferLengthInBytes = (int) (qd.queueLengthInMAUs * (numBitsPerMAU / 8));
    this.byteArrayFromTarget = new byte[bufferLengthInBytes];

    // create an array of chunks
    int numBufferChunks = 1;
    // Splits the queue into reads of at most MAX_BUFFER_CHUNK_SIZE MAUs. For example, 20000 MAUs
    // give 3 chunks, with 3616 left for the last one. Exactly 16384 gives 2 full chunks. A length
    // of 0 still yields one chunk of size 0.
    long numMAUsLeft = qd.queueLengthInMAUs;
    while (numMAUsLeft > MAX_BUFFER_CHUNK_SIZE) {
      numBufferChunks++;
      numMAUsLeft -= MAX_BUFFER_CHUNK_SIZE;
    }

    this.bufferChunks = new JTBufferChunkObject[numBufferChunks];

    long adrs = loggerPacketStartAdrs;
    int chunkSize = MAX_BUFFER_CHUNK_SIZE;
    for (int i = 0; i < numBufferChunks; ++i) {
      if (i == (numBufferChunks - 1)) {
        chunkSize = (int) numMAUsLeft;
      }
      this.bufferChunks[i] = new JTBufferChunkObject(this.dspTaskItem, adrs, chunkSize, memoryPage, numBytesPerMAU);
      // Addresses advance in MAUs, not bytes, so each chunk starts right after the previous one in
      // target address units.
      adrs += chunkSize;
    }

    this.pktHeader = new JTEventPacketHeader(dspTaskItem, qd, this.getTargetEndpointId(), 0);
    // Reading begins at construction if the target is already halted and the start address is
    // known.
    this.update();
  }

  /**
   * Starts a buffer read if the buffer address is known and the target is halted.
   */
  public void update() {

    // If the queue's start address is known and the target is halted, scan this queue now
    if (loggerPacketStartAdrs != 0) {
      if (dspTaskItem.isRunning() == false) {
        // The refresh token from beginRefresh is handed to the reader thread, which owns that
        // refresh from then on.
        refreshToken = memoryServer.beginRefresh(this);
        // Start a new memory reader thread
        bufferReaderThread = new JTBufferReaderThread(this, dspTaskItem, refreshToken);
      }
    }
  }

  /**
   * simple class to the evaluation results
   */
  class EvalResult {
    public IDspValue dspValue = null;
    public String errorMsg = "";
    public boolean ok = false;
  }

  /**
   * This class is the callback for the evaluation
   */
  /*
   *    **************** class EvaluationCallback ****************
   */
  class EvaluationCallback
      implements IObjectEventListener<IExpressionEvaluationData> {

    @Override
    public synchronized void onEvent(IExpressionEvaluationData data) {

      // Evaluation is treated as successful exactly when the error message is null or empty.
      result.dspValue = data.getTargetData();
      result.errorMsg = data.getErrorMessage();
      result.ok = (result.errorMsg == null || result.errorMsg.length() == 0);

      if (JTTrace.IsTraceErrorsEnabled == true) {
        if (result.ok == false) {
          JTTrace.logError("Evaluation failed. errorMsg = " + result.errorMsg, traceComponent + ".EvaluationCallback", null);
        }
      }

      gotEvent = true;
      // notify() wakes a thread blocked in getResult(). Because both methods are synchronized on
      // the callback, the flag and the result are seen together.
      this.notify();
    }

    public synchronized EvalResult getResult() {
      // Wait for the evaluation results

      if (gotEvent == false) {
        try {
          this.wait(); // TBD: Should put timeout
        } catch (InterruptedException e) {
        }
      }
      // Clearing the flag lets the same callback wait for a later event.
      gotEvent = false;
      return result;

    }

    private boolean gotEvent = false;
    public String expression = "";
    public EvalResult result;

    EvaluationCallback() {
      result = new EvalResult();
    }
  }

  /*
   *    **************** class EvaluationCallback end ****************
   */

  /**
   * Evaluates the given expression on the target and waits for the result.
   */
  public EvalResult eval(String expression) {
    EvaluationCallback callback = new EvaluationCallback();

    if (dspTaskItem != null && !dspTaskItem.isDisposed()) {
      if (dspTaskItem.getMemoryServer() != null) {
        short ptrMemPage = 0;
        // For targets with 16-bit MAU pointers, dereference as a long so that a full 32-bit value is read
        if (dspTaskItem.getMemoryServer().getNumMAUsPerMemoryItem(EnumDspValueType.DSP_POINTER, ptrMemPage) == 2 && expression.startsWith("*(")) {
          expression = expression.replaceFirst("\\*\\(", "\\*\\(\\(long \\*\\)");
        }
        callback.expression = expression;
        this.getDspTask().getExpressionEvaluator().requestEvaluation(expression, callback);
        // This blocks the caller until the evaluation callback fires.
        return callback.getResult();
      }
    }
    return callback.result;
  }

  /*
   * (non-Javadoc)
   * @see com.ti.ccstudio.debug.memoryserver.events.internal.IMemoryRefreshRequiredEventHandler#handleMemoryRefreshRequiredEvent(java.util.EventObject,
   * com.ti.ccstudio.debug.memoryserver.public_events.RefreshRequiredEventArgs)
   */
  public synchronized void startReading() {
    // The sender and event arguments are ignored by the handler, so passing null is allowed here.
    handleMemoryRefreshRequiredEvent(null, null);
  }

  /*
   * (non-Javadoc)
   * @see com.ti.ccstudio.debug.memoryserver.events.internal.IMemoryRefreshRequiredEventHandler#handleMemoryRefreshRequiredEvent(java.util.EventObject,
   * com.ti.ccstudio.debug.memoryserver.public_events.RefreshRequiredEventArgs)
   */
  public void handleMemoryRefreshRequiredEvent(EventObject sender, RefreshRequiredEventArgs eventArgs) {
    // Reads run only while the target is halted. A refresh request that arrives while it is
    // running is dropped.
    if (dspTaskItem.isRunning() == false) {
      refreshToken = memoryServer.beginRefresh(this);
      // Start a new memory reader thread
      bufferReaderThread = new JTBufferReaderThread(this, dspTaskItem, refreshToken);
    }
  }

  public void handleClientRefreshRequiredEvent(EventObject sender, RefreshRequiredEventArgs eventArgs) {
  }

  public void startTransfer() {
  }

  public void stopTransfer() {
  }

  private volatile boolean isDisposed = false;

  @Override
  public boolean isDisposed() {
    return isDisposed;
  }

  // ************* ************* ************* ************* ************* ************* *************

  /*
   * Returns the size of the event at the given offset, or -1 if the event packet is invalid.
   */
  public long getEventSizeAndValidate(int firstMAUofPacket, boolean isFirstEventInRecord, int numMAUsRead) {

    final int TSTAMP_HI_WORD_LOCATION_IN_HEADER_IN_MAUS = 1;
    final int TSTAMP_LO_WORD_LOCATION_IN_HEADER_IN_MAUS = 2;
    final int HEADER_WORD_LOCATION_IN_HEADER_IN_MAUS = 3;

    long result = -1;
    int eventPktHdrLength = JTEventPacketHeader.length();
    int numMAUsPerWord = 4;

    // A start offset at or past the number of MAUs read yields -1 without touching the byte array.
    if (firstMAUofPacket < numMAUsRead) {
      long data1 = targetDecoder.decodeBytes(byteArrayFromTarget, (firstMAUofPacket), numMAUsPerWord, false);
      final long MASK11BITS = (long) ((1 << 11) - 1);
      final long MASK16BITS = (long) ((1 << 16) - 1);
      // The header word layout is: bits 0-15 hold the sequence number, bits 16-26 the length, and
      // bits 27-31 the type. For example, 0x08100005 gives type 1, length 16 and sequence number
      // 5.
      long eventLength = ((data1 >> 16) & MASK11BITS);
      long eventSeqNum = (data1 & MASK16BITS);

      long eventCode = 0;
      long tstamp1 = 0;
      long tstamp2 = 0;
      int numTstampWords = 0;

      /**
       * if data1 header word equals 0 then we consider it as empty word => return invalid event back
       */
      int eventType = (int) ((data1 >> 27) & 0x1F);

      int MAXEVENTSIZE = 256;
      long maxEstimatedEventSize = MAXEVENTSIZE;

      switch (eventType) {
        case 1:
        case 3:
        case 10:
        case 12:
          // The timestamp and code words are decoded only if the header word lies within the MAUs
          // read. Otherwise they stay 0 and only the header word is judged.
          if (firstMAUofPacket - eventPktHdrLength + (HEADER_WORD_LOCATION_IN_HEADER_IN_MAUS + 1) * numMAUsPerWord < numMAUsRead) {
            tstamp1 = targetDecoder.decodeBytes(byteArrayFromTarget, (firstMAUofPacket + TSTAMP_HI_WORD_LOCATION_IN_HEADER_IN_MAUS * numMAUsPerWord), numMAUsPerWord, false); //read TS high
            tstamp2 = targetDecoder.decodeBytes(byteArrayFromTarget, (firstMAUofPacket + TSTAMP_LO_WORD_LOCATION_IN_HEADER_IN_MAUS * numMAUsPerWord), numMAUsPerWord, false); //read TS Low
            eventCode = targetDecoder.decodeBytes(byteArrayFromTarget, (firstMAUofPacket + HEADER_WORD_LOCATION_IN_HEADER_IN_MAUS * numMAUsPerWord), numMAUsPerWord, false); //read LogCode
            numTstampWords = 2;
          }
          break;

        case 0:
        case 2:
        case 8:
        case 11:
          eventCode = targetDecoder.decodeBytes(byteArrayFromTarget, (firstMAUofPacket + numMAUsPerWord), numMAUsPerWord, false); //read LogCode
          break;

        case 9:
          // Type 9 carries a single timestamp word, so the code word sits in word 2 rather than
          // word 3.
          if (firstMAUofPacket - eventPktHdrLength + 3 * numMAUsPerWord < numMAUsRead) {
            tstamp1 = targetDecoder.decodeBytes(byteArrayFromTarget, (firstMAUofPacket + numMAUsPerWord), numMAUsPerWord, false); //read TS low
            eventCode = targetDecoder.decodeBytes(byteArrayFromTarget, (firstMAUofPacket + 2 * numMAUsPerWord), numMAUsPerWord, false); //read LogCode
            numTstampWords = 1;
          }
          break;

        default: {
        }
      }

      boolean discardDuplicate = false;

      // An event can never be longer than the whole buffer, so the size limit is capped at the
      // buffer length.
      if (maxEstimatedEventSize > bufferLengthInBytes) {
        maxEstimatedEventSize = bufferLengthInBytes;
      }

      if (isFirstEventInRecord) {
        // The first event's sequence number is kept for comparison with later events.
        previousFirstEventSeqNum = (int) eventSeqNum;
      }

      result = eventLength;

      // compare the event size with max estimated size and test if result is 0. If it is bigger/equal than max estimated event size in out queue or 0 or last u32 is 0 we consider it as a garbage
      // event
      if ((discardDuplicate) || (eventLength > maxEstimatedEventSize) || (eventLength == 0) || (eventLength >= bufferLengthInBytes) || (eventType > 4) || (data1 == 0)
          || (isFirstEventInRecord && JTTrace.IsTraceVerboseEnabled)) {
        String firstEvent = "0x" + Long.toHexString(data1);
        String strTimestamps = "";
        if (numTstampWords > 0) {
          strTimestamps = " 0x" + Long.toHexString(tstamp1) + " 0x" + Long.toHexString(tstamp2);
        }
        firstEvent += strTimestamps + " 0x" + Long.toHexString(eventCode);
        String strEventType = Long.toString(eventType);
        String strEventLength = Long.toString(eventLength);
        String strEventSeqNum = Long.toString(eventSeqNum);

        // This re-check decides between logging and discarding. Types 5 to 12 with a valid length
        // and a non-zero header word keep their length, and only types above 12 or bad lengths
        // fall to -1.
        if (((eventLength <= maxEstimatedEventSize) && (eventLength != 0) && (eventLength < (bufferLengthInBytes)) && (eventType <= 12) && (data1 != 0))) {
          // Duplicates ARE being skipped. This event is a duplicate.
          if (discardDuplicate) {
            JTTrace.logWarning("LoggerStopMode: DUPLICATE UIA EVENT PACKET FROM OVERFLOW BUFFER DISCARDED! - numRead=" + Long.toString(numMAUsRead) + " #" + strEventSeqNum + ": eventType=" + strEventType
                + ", length=" + strEventLength + "[" + firstEvent + ']' + ", queueLengthInMAUs = " + Long.toString(bufferLengthInBytes), "JTQueueDescriptor.getEventSizeAndValidate", null);
            result = -1;
          }
          // Single trace statement for typical success case
          else if (isFirstEventInRecord && JTTrace.IsTraceVerboseEnabled) {
            JTTrace.logVerbose("LoggerStopMode: UIA Event Packet - numRead=" + Long.toString(numMAUsRead) + " #" + strEventSeqNum + ": eventType=" + strEventType
                + ", length=" + strEventLength + "[" + firstEvent + ']' + ", queueLengthInMAUs = " + Long.toString(bufferLengthInBytes), "JTQueueDescriptor.getEventSizeAndValidate", null);
          }
        }
        // Only remaining case is bad event packet
        else {
          JTTrace.logError("LoggerStopMode: BAD UIA EVENT PACKET DISCARDED! - numRead=" + Long.toString(numMAUsRead) + " #" + strEventSeqNum + ": eventType=" + strEventType + ", length=" + strEventLength + "["
              + firstEvent + ']' +

              ", queueLengthInMAUs = " + Long.toString(bufferLengthInBytes), "JTQueueDescriptor.getEventSizeAndValidate", null);
          result = -1;
        }
      }
    }
    return result;
  }

  @Override
  public boolean isLoggerMin() {
    return false;
  }

  /*
   * (non-Javadoc)
   * @see com.ti.uia.transport.jtag.model.IStopModeBufferOwner#getTargetEventPktHdrLength()
   */
  @Override
  public int getTargetEventPktHdrLength() {
    return JTEventPacketHeader.length();
  }

  /**
   * Constant for get string
   */
  private static final String traceComponent = "JTLoggerStopModeHdlr";

  /**
   * Releases the buffer chunks, the memory server listener and the reader thread.
   */
  public synchronized void dispose() {
    // The flag makes dispose() run its body only once, so repeated calls do nothing.
    if (!isDisposed) {
      loggerPacketStartPointerAdrs = 0;
      loggerPacketStartAdrs = 0;
      if (bufferChunks != null) {
        for (int i = 0; i < bufferChunks.length; ++i) {
          if (!bufferChunks[i].isDisposed()) {
            bufferChunks[i].dispose();
          }
        }
      }

      bufferChunks = null;
      JTTrace.logInfo("Disposing LoggerStopModeHdlr", traceComponent + ".dispose()", null);
      if (memoryServer != null && !memoryServer.isDisposed()) {
        memoryServer.onMemoryRefreshRequiredEvent.removeListener(this);
      }
      memoryServer = null;

      // The reader thread is cancelled only if it is still live, so a thread that already finished
      // or was cancelled is left alone.
      if (bufferReaderThread != null && !bufferReaderThread.isDisposed() && !bufferReaderThread.isCanceled()) {
        bufferReaderThread.cancel();
      }
      bufferReaderThread = null;
      isDisposed = true;
    }
  }

  @Override
  public String getName() {
    return dspTaskItem.getName() + "_LoggerStopMode_" + this.loggerName;
  }

  /*
   * (non-Javadoc)
   * @see com.ti.uia.transport.jtag.model.IStopModeBufferOwner#readBuffer()
   */
  @Override
  public boolean readBuffer() throws IOException {
    boolean retVal = true;

    /*
     *    **************** class MemoryReadCallback ****************
     */
    class MemoryReadCallback
        implements IObjectEventListener<IMemoryAccessEventData> {
      private boolean gotEvent = false;
      public EvalResult result;

      MemoryReadCallback() {
        result = new EvalResult();
      }

      @Override
      public synchronized void onEvent(IMemoryAccessEventData data) {

        this.result.ok = !data.wasRequestAborted();
        gotEvent = true;

        if (JTTrace.IsTraceErrorsEnabled && !this.result.ok) {
          String errorMsg = "Buffer memory read failed. Request was aborted";
          JTTrace.logError(errorMsg, traceComponent + ".EvaluationCallback", null);
        }

        this.notify();
      }

      public synchronized EvalResult getResult() {
        // Wait for the evaluation results
        if (gotEvent == false) {
          try {
            this.wait();
          } catch (InterruptedException e) {
            if (JTTrace.IsTraceErrorsEnabled) {
              JTTrace.logException(e.getMessage(), traceComponent + ".getResult", e, null);
            }
          }
        }
        gotEvent = false;
        return result;
      }
    }//MemoryReadCallback

    /*
     *    **************** class MemoryReadCallback end ****************
     */

    MemoryReadCallback callback = new MemoryReadCallback();

    if (dspTaskItem != null && !dspTaskItem.isDisposed() && bufferChunks != null) {
      int numChunks = bufferChunks.length;
      int offset = 0;
      int[] errors = null;

      try {
        for (int n = 0; n < numChunks; ++n) {
          // dispose() can run on another thread between chunk reads. Re-checking before each chunk
          // stops reading from released chunks.
          if (this.isDisposed || this.bufferChunks == null || dspTaskItem.isDisposed()) {
            retVal = false;
            break;
          }
          // Chunk 1 sets retVal back to true; a failed read ends the loop before this point is
          // reached.
          if (n == 1) {
            retVal = true;
          }

          // Call DspMemoryAccess to get memory
          getDspTask().getMemoryAccess().requestMemoryRead(this.bufferChunks[n].dspMemoryObject, callback);
          // Each chunk read is synchronous. The next request is issued only after this one's
          // callback fires.
          EvalResult result = callback.getResult();

          if (result.ok == false) {
            retVal = false;
            break;
          } else {
            errors = this.bufferChunks[n].update();
          }
          // A null error array, or any entry in it, counts as a failed read and ends the whole
          // buffer read with an IOException. That exception is caught below and reported as false.
          if (retVal && (errors == null || errors.length != 0)) {
            String errorMsg = this.bufferChunks[n].dspMemoryObject.getErrorString(errors[0], false);
            if (JTTrace.IsTraceErrorsEnabled) {
              JTTrace.logError("Buffer memory read failed: errorMsg=" + errorMsg, traceComponent + ".EvaluationCallback", null);
            }
            retVal = false;

            throw new IOException(errorMsg);
          } else {
            // copy chunk to byte array on PC side
            int indexInBytes = 0;
            final int numBytesPerMAU = numBitsPerMAU / 8;
            // The offset is kept in MAUs, so it is converted to a byte index into the host array.
            final int offsetFromStartInBytes = offset * numBytesPerMAU;
            final int numMAUsInChunk = this.bufferChunks[n].lengthInMAUs;
            int byteCtr = 0;
            long value = 0;

            // Each MAU is stored least significant byte first, regardless of target endianness.
            // For example, a 16-bit MAU 0x1234 becomes bytes 0x34, 0x12. The decoder applies
            // target endianness later.
            final boolean bigEndianByteOrder = false;
            for (int i = 0; i < numMAUsInChunk; ++i) {
              value = this.bufferChunks[n].values[0][i];
              if (numBytesPerMAU != 1) {
                indexInBytes = offsetFromStartInBytes + (i * numBytesPerMAU);
                if (bigEndianByteOrder) {
                  indexInBytes += (numBytesPerMAU - 1);
                }
                for (byteCtr = 0; byteCtr < numBytesPerMAU; ++byteCtr) {
                  if (bigEndianByteOrder == false) {
                    byteArrayFromTarget[indexInBytes++] = (byte) (0xFF & value);
                  } else {
                    byteArrayFromTarget[indexInBytes--] = (byte) (0xFF & value);
                  }
                  value = value >> 8;
                }
              } else {
                byteArrayFromTarget[offsetFromStartInBytes + i] = (byte) (0xFF & value);
              }
            }

            offset += this.bufferChunks[n].lengthInMAUs;
          }
        } // for all buffer chunks..
      } catch (Exception e) {
        retVal = false;
      }
    } else {
      retVal = false;
    }

    if (retVal) {
      try {
        // The packet header is parsed from byte 0 of the buffer, only after every chunk has been
        // copied.
        pktHeader.read(this.byteArrayFromTarget, 0);
        this.packetSeqNum = pktHeader.getPacketSeqNum();

        // The old first-event sequence number must be saved before it is overwritten by the new
        // header.
        previousFirstEventSeqNum = this.firstEventSeqNum;

        this.firstEventSeqNum = pktHeader.getFirstEventSeqNum();
        firstWordOfPacket = pktHeader.getFirstWordOfHeader();
      } catch (UIAPacket.IllegalPacketException ex) {
        ex.printStackTrace();
      }

    }

    return retVal;
  }

  /**
   * read the buffer state. Must determine the end of queue/log address.
   */
  private long getEndOfPacketAdrsPlus1() {
    long length = 0;
    long result = 0;

    String str = "*(0x" + Long.toHexString(loggerPacketStartAdrs) + ")";

    EvalResult evalResult = eval(str);
    if (evalResult.ok) {
      firstWordOfPacket = this.getTargetUInt32(evalResult.dspValue);        // this is the first word of this packet.
      final int SIZE_BIT_WITHIN_HEADER = 27;
      // The packet length is taken from the low 27 bits of the first word. For example, 0x08000040
      // gives 0x40 bytes.
      length = (firstWordOfPacket & (((long) 1 << SIZE_BIT_WITHIN_HEADER) - 1));

      result = loggerPacketStartAdrs + length;

      // The end is never before the write pointer and never past the end of the buffer. For
      // example, with start 0x1000, length 0x40, write pointer 0x1080 and buffer 0x100, the end is
      // 0x1080.
      if (result < loggerWritePointer) {
        result = loggerWritePointer;
      }

      if (result > (loggerPacketStartAdrs + bufferLengthInBytes)) {
        result = loggerPacketStartAdrs + bufferLengthInBytes;
      }

    }

    return result;
  }

  /**
   * We read the write pointer and the PacketStart address plus packet size here.
   *
   * @return always true.
   */
  @Override
  public boolean readInstanceState() {

    String str = "*(0x" + Long.toHexString(loggerWritePointerAdrs) + ")";

    EvalResult evalResult = this.eval(str);
    if (evalResult.ok) {
      this.loggerWritePointer = this.getTargetUInt32(evalResult.dspValue);
    }

    // Only the side effect matters here: it refreshes firstWordOfPacket, and the computed end
    // address is not kept.
    this.getEndOfPacketAdrsPlus1();

    return true;
  }

}
