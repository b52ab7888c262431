/*
 * Keeps the host-side list of UIA queue descriptors for one target task, reading them through the
 * debugger's memory server. Target values come from eval(), which sends an expression to the
 * evaluator and blocks until its callback delivers the result. update() starts an UpdateThread.
 * When the target may be accessed, that thread checks the target's init flag and update counter,
 * and readListFromTarget() walks the target's linked chain of descriptors, reusing items by
 * address and creating and starting new ones. Cached symbol addresses, the item list, the status
 * text and the ready and in-progress flags are shared between callers and that thread;
 * invalidate() clears them so the next update looks the symbols up again.
 */
package com.ti.uia.transport.jtag.model;

import com.ti.ccstudio.debug.memoryserver.MemoryServer;
import com.ti.ccstudio.debug.memoryserver.configoptions.ClientConfigOptions;
import com.ti.ccstudio.debug.memoryserver.enums.EnumDspValueType;
import com.ti.ccstudio.debug.memoryserver.enums.EnumTargetType;
import com.ti.ccstudio.debug.memoryserver.public_events.IClientRefreshRequiredEventHandler;
import com.ti.ccstudio.debug.memoryserver.public_events.RefreshRequiredEventArgs;
import com.ti.debug.engine.IDspTask;
import com.ti.debug.engine.IDspUser;
import com.ti.debug.engine.IDspValue;
import com.ti.debug.engine.datastream.IStreamFactory;
import com.ti.debug.engine.events.data.IExpressionEvaluationData;
import com.ti.debug.engine.events.types.IObjectEventListener;
import com.ti.uia.transport.jtag.IDisposable;
import com.ti.uia.transport.jtag.IUIATransportMonitor;
import com.ti.uia.transport.jtag.IUIATransportMonitorItem;
import com.ti.uia.transport.jtag.IUIATransportMonitorItems;
import com.ti.uia.transport.jtag.JTAGTransport;
import com.ti.uia.transport.jtag.JTTrace;
import com.ti.uia.transport.jtag.events.QueueInfoReadyToDisplayEvent;
import com.ti.uia.transport.jtag.events.StatusChangedEvent;
import com.ti.uia.transport.jtag.symbols.JTSymbolMgr;
import com.ti.uia.transport.jtag.xml.JTXmlLoggerInfo;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EventObject;
import java.util.Iterator;

/**
 * Holds queue descriptors and, once it reports itself in use, one LoggerMin handler. The class is
 * its own Iterator over these items, so iteration state lives in this object rather than in a
 * separate iterator.
 */
public class JTListOfQueues implements IUIATransportMonitorItems, IClientRefreshRequiredEventHandler, IDisposable,
    java.util.Iterator<IUIATransportMonitorItem> {

  /**
   * @param dspTaskItem
   * @param jtagTransport
   * @param listOfLoggers loggers matched against the instance ids of the queue descriptors
   */
  public JTListOfQueues(JTDspTaskItem dspTaskItem, JTAGTransport jtagTransport,
      ArrayList<LoggerDescriptor> listOfLoggers) {
    // Resolves the memory server, debugger user, client options and symbol manager from the task
    // item and clears cached state. Only when the task's symbols are loaded does it apply the
    // real-time setting and run init(), and init() runs only if the target may be accessed.
    this.jtagTransport = jtagTransport;

    // if the connected target doesn't support realtime, then we can't support realtime either.
    if (jtagTransport != null) {
      // Real-time mode starts off false and is turned on here only when the transport reports
      // support; with a null transport it stays false.
      isRealTimeModeSupported = jtagTransport.isRealTimeModeSupported();
    }

    list = new ArrayList<IUIATransportMonitorItem>();
    this.dspTaskItem = dspTaskItem;

    if (this.dspTaskItem != null && !this.dspTaskItem.isDisposed()) {
      JTTrace.logInfo("ListOfQueues constructor called for " + this.dspTaskItem.getName(), "update", null);

      // Endianness is read from the task once here; hasUpdateCountChanged() and
      // readListFromTarget() use it to also look for the init value in the upper 16 bits of the
      // flag.
      if (this.dspTaskItem.getDspTask().isBigEndian((short) 0)) {
        isBigEndian = true;
      }
    }

    memoryServer = dspTaskItem.getMemoryServer();

    // The memory server's target handler is also what isOKtoAccessTarget(), update() and
    // incrementNumTimesHaltedGlobalVariable() consult for connection, run state and memory read
    // and write permission.
    refDspUser = memoryServer.targetHdlr.getDspUser();

    clientConfigOptions = memoryServer.getClientConfigOptions();

    // Both events are created before init() at the end of this constructor, because update()
    // raises the display event without a null check.
    onQueueInfoReadyToDisplayEvent = new QueueInfoReadyToDisplayEvent(this);

    symbolMgr = new JTSymbolMgr(dspTaskItem);

    this.listOfLoggers = listOfLoggers;

    onStatusChangedEvent = new StatusChangedEvent(this);

    // The LoggerMin handler is created for every list; readListFromTarget() adds it to the list
    // only when it reports itself in use.
    loggerMinHdlr = new JTLoggerMinHdlr(jtagTransport, dspTaskItem);

    // Runs before any target access so every cached address starts at zero and is resolved lazily
    // by the first update.
    invalidate();

    if (this.dspTaskItem != null && !this.dspTaskItem.isDisposed() && this.dspTaskItem.areSymbolsLoaded()) {
      JTTrace.logInfo("about to check isOKtoAccessTarget for ListOfQueues " + this.dspTaskItem.getName(), "update",
          null);
      try {
        // Real-time is applied before isOKtoAccessTarget(), which lets a running target be read
        // only in real-time mode with memory reads allowed. A failure here is logged and
        // construction continues with the flag unchanged.
        dspTaskItem.enableRealtime(isRealTimeModeSupported);
      } catch (Exception ex) {
        JTTrace.logException("Exception trying to set realtime mode :" + ex.getLocalizedMessage(),
            "JTListOfQueues.enableRealTimeMode_GEL", ex, null);

      }
      if (isOKtoAccessTarget()) {
        init();
      }
    }
  }

  /**
   * Used by clone(): only the transport and an empty list are set, so the task item, memory
   * server, events and LoggerMin handler stay null and isOKtoAccessTarget() returns false for such
   * an instance.
   */
  public JTListOfQueues(JTAGTransport jtagTransport) {
    this.jtagTransport = jtagTransport;
    list = new ArrayList<IUIATransportMonitorItem>();
  }

  /**
   * Drops all items and cached addresses, then runs a forced update. Being synchronized like
   * update(), it cannot interleave with another update on this object.
   */
  public synchronized void init() {
    invalidate();
    update(true);
  }

  /**
   * Set to false to prevent further attempts to read queue information from the device
   */
  public static boolean isOK = true;

  /**
   * true if target is big endian
   */
  public boolean isBigEndian = false;

  public StatusChangedEvent onStatusChangedEvent;

  /**
   * Clears the list and resets the cached symbol addresses, lookup flags and counter so the next
   * update resolves them again. The halt-counter address and its lookup flag are not reset.
   */
  public void invalidate() {
    clear();
    adrsOfFirstDescriptor = 0;
    adrsOfPtrToFirstDescriptor = 0;
    adrsOfUpdateCount = 0;
    adrsOfIsInitFlag = 0;
    hasInitFlagSymbolBeenLookedUp = false;
    updateCount = 0;
    haveProbePointSymbolsBeenEvaluated = false;

  }

  /**
   * text to display in status area of display and in the tooltip of the status icon.
   * 
   * @param iconToDisplay
   * @return
   */
  public String getStatusMsg(IUIATransportMonitor.EnumStatusIcon[] iconToDisplay) {
    // The caller passes an array with at least one element; the icon comes back in element 0 and
    // the message as the return value.
    iconToDisplay[0] = statusIcon;
    return statusMsg;
  }

  /**
   * 
   * @param iconToDisplay
   * @param msg
   */
  public void setStatusMsg(IUIATransportMonitor.EnumStatusIcon iconToDisplay, String msg) {
    statusIcon = iconToDisplay;
    statusMsg = msg;
    // The event is null after dispose(), so a status change then only updates the two fields.
    if (onStatusChangedEvent != null) {
      onStatusChangedEvent.raise(statusIcon, statusMsg);
    }
  }

  private String statusMsg = "";

  IUIATransportMonitor.EnumStatusIcon statusIcon = IUIATransportMonitor.EnumStatusIcon.NONE; // Initial state

  /**
   * Only descriptors already reading their input stream are started, and only in real-time mode;
   * in stop mode this does nothing.
   */
  public void startTransfer() {
    for (IUIATransportMonitorItem item : list) {
      if (item instanceof JTQueueDescriptor) {
        JTQueueDescriptor qd = (JTQueueDescriptor) item;
        if (isRealTimeModeSupported && qd.isReadingInputStream()) {
          qd.startTransfer();
        }
      }
    }
  }

  /**
   * Mirrors startTransfer(): in stop mode, or for descriptors not reading their input stream,
   * nothing is stopped.
   */
  public void stopTransfer() {
    for (IUIATransportMonitorItem item : list) {
      if (item instanceof JTQueueDescriptor) {
        JTQueueDescriptor qd = (JTQueueDescriptor) item;
        if (isRealTimeModeSupported && qd.isReadingInputStream()) {
          qd.stopTransfer();
        }
      }
    }
  }

  /**
   * true if Real-time mode is supported.
   */
  public boolean isRealTimeModeSupported() {
    return isRealTimeModeSupported;
  }

  /**
   * @param value
   */
  public void setIsRealTimeModeSupported(boolean value) {
    // Nothing happens unless the value differs. The task is switched first, then each descriptor.
    // The field is assigned only at the end, so if enableRealtime() or an item throws, the
    // exception is logged and the field keeps its old value.
    try {
      if (value != isRealTimeModeSupported) {
        dspTaskItem.enableRealtime(value);
        for (IUIATransportMonitorItem item : list) {
          if (item instanceof JTQueueDescriptor) {
            JTQueueDescriptor qd = (JTQueueDescriptor) item;
            qd.setIsRealTimeModeSupported(value);
            if (isRealTimeModeSupported && !qd.isReadingInputStream()) {
              qd.startReading();
            }
          }
        }
        if (JTTrace.IsTraceInfoEnabled) {
          JTTrace.logInfo("setting Realtime Mode = " + Boolean.toString(isRealTimeModeSupported) + ",(value="
              + Boolean.toString(value) + ") for " + jtagTransport.getName(), "JTListOfQueues.setIsRealTimeModeSupported_GEL",
              null);
        }
        isRealTimeModeSupported = value;
      }
    } catch (Exception ex) {
      JTTrace.logException("Exception trying to set realtime mode :" + ex.getLocalizedMessage(),
          "JTListOfQueues.setIsRealTimeModeSupported", ex, null);

    }
  }

  /**
   * true while the target has not yet finished initializing its queue descriptors (or the update count could not
   * be read), so that a later update() reads the list again.
   * 
   * @return
   */
  public boolean isWaitingForTargetInitComplete() {
    return isWaitingForTargetInitComplete;
  }

  /**
   * Set by hasUpdateCountChanged() and readListFromTarget(); while it is true the UpdateThread
   * rereads the list on each pass.
   */
  private boolean isWaitingForTargetInitComplete = false;

  private boolean isRealTimeModeSupported = false;

  private int origAllowInterruptsWhenHalted = 0;

  private int origPoliteRealtimeMode = 0;

  private JTAGTransport jtagTransport;

  /**
   * @return the jtagTransport
   */
  public JTAGTransport getJTAGTransport() {
    return jtagTransport;
  }

  private ArrayList<LoggerDescriptor> listOfLoggers = null;

  /**
   * The legacy global names are used when the init flag address or value cannot be evaluated. The
   * module-state names are used once the init flag reads as ready.
   */
  public static String LEGACY_NAME_OF_QUEUE_LIST_SYMBOL = "ti_uia_runtime_QueueDescriptor_gPtrToFirstDescriptor";

  public static String LEGACY_NAME_OF_UPDATE_COUNT_SYMBOL = "ti_uia_runtime_QueueDescriptor_gUpdateCount";

  public static String NAME_OF_QUEUE_LIST_SYMBOL =
      "ti_uia_runtime_QueueDescriptor_Module__state__V.mPtrToFirstDescriptor";

  public static String NAME_OF_UPDATE_COUNT_SYMBOL =
      "ti_uia_runtime_QueueDescriptor_Module__state__V.mUpdateCount";

  public static String NAME_OF_IS_INIT_SYMBOL =
      "ti_uia_runtime_QueueDescriptor_Module__state__V.is5555ifInitialized";

  public static String NAME_OF_NUMTIMESHALTED_SYMBOL = "ti_uia_runtime_LogSync_gNumTimesHalted";

  /**
   * The init flag counts as set when its low 16 bits equal this value or, on big-endian targets
   * only, when the 16 bits above them do.
   */
  public static short IS_INIT_VALUE = 0x5555;

  public static int IS_INIT_MASK = 0xffff;

  /**
   * Target address of the variable that points to the first descriptor. Zero means unresolved;
   * once set it stays cached until invalidate().
   */
  private long adrsOfPtrToFirstDescriptor = 0;

  /**
   * Value read through adrsOfPtrToFirstDescriptor on the latest walk, masked to an unsigned 32-bit
   * address.
   */
  private long adrsOfFirstDescriptor = 0;

  private long adrsOfUpdateCount = 0;

  private long adrsOfIsInitFlag = 0;

  /**
   * Resolved at most once per object, since invalidate() does not reset
   * hasNumTimesHaltedSymbolBeenLookedUp.
   */
  private long adrsOfNumTimesHaltedCount = 0;

  private boolean hasInitFlagSymbolBeenLookedUp = false;

  private boolean hasNumTimesHaltedSymbolBeenLookedUp = false;

  private long structSize = 0;


  /**
   * @return the structSize
   */
  public long getStructSize() {
    return structSize;
  }

  /**
   * @return the updateCount
   */
  public long getSequenceCount() {
    return updateCount;
  }

  /**
   * Last counter value read from the target. hasUpdateCountChanged() reports a change only when a
   * new read differs, and a value of zero keeps the list waiting for target initialization.
   */
  private long updateCount = 0;

  private InputStream inputStream = null;

  private OutputStream outputStream = null;

  private JTXmlLoggerInfo xmlLoggerInfo;

  public QueueInfoReadyToDisplayEvent onQueueInfoReadyToDisplayEvent = null;

  private IDspUser refDspUser = null;

  private JTSymbolMgr symbolMgr = null;

  /**
   * Outcome of one evaluation. ok is true only when the evaluator reported no error message, and
   * dspValue stays null when no evaluation was requested.
   */
  class EvalResult {
    public IDspValue dspValue = null;
    public String errorMsg = "";
    public boolean ok = false;
  }

  /**
   * 
   * @param expression
   * @return
   */
  public EvalResult eval(String expression) {


    // Turns the evaluator's asynchronous callback into a blocking call. onEvent() stores the
    // result and notifies, and getResult() waits on the same monitor unless the event has already
    // arrived.
    class EvaluationCallback implements IObjectEventListener<IExpressionEvaluationData> {
      private boolean gotEvent = false;
      public String expression = "";
      public EvalResult result = new EvalResult();

      @Override
      public synchronized void onEvent(IExpressionEvaluationData data) {
        // The value is kept even on failure; success is judged only by a null or empty error
        // message.
        result.dspValue = data.getTargetData();
        result.errorMsg = data.getErrorMessage();
        result.ok = (result.errorMsg == null || result.errorMsg.length() == 0);
        if (JTTrace.IsTraceErrorsEnabled && !result.ok) {
          JTTrace.logError(
              "Evaluation failed. errorMsg = " + result.errorMsg,
              "JTListOfQueues.EvaluationCallback", null);
        }
        gotEvent = true;
        this.notify();
      }

      public synchronized EvalResult getResult() {
        if (!gotEvent) {
          try {
            // If this wait is interrupted, the result is returned as it stands, which is the
            // default with ok false when no event has come yet.
            this.wait();
          } catch (InterruptedException e) {
            // do nothing
          }
        }
        // Resetting gotEvent lets the same callback wait again, although eval() creates a new
        // callback on every call.
        gotEvent = false;
        return result;
      }

    }


    // A fresh callback per call keeps concurrent evaluations from sharing one result object.
    EvaluationCallback callback = new EvaluationCallback();

    // Evaluation needs a live task item and a memory server; otherwise the method falls through to
    // the callback's default result.
    if (dspTaskItem != null && !dspTaskItem.isDisposed() && dspTaskItem.getMemoryServer() != null) {
      // with 2-MAU pointers, dereference the address as a long
      if (dspTaskItem.getMemoryServer().getNumMAUsPerMemoryItem(EnumDspValueType.DSP_POINTER, (short) 0) == 2
          && expression.startsWith("*(")) {
        // Worked example: "*(0x1234)" becomes "*((long *)0x1234)". Only the first "*(" is
        // rewritten, and assignments such as "*(0x1234)=5" are rewritten the same way.
        expression = expression.replaceFirst("\\*\\(", "\\*\\(\\(long \\*\\)");
      }

      callback.expression = expression;
      // requestEvaluation() delivers the result to the callback, and getResult() blocks this
      // thread until it does.
      getDspTask().getExpressionEvaluator().requestEvaluation(expression, callback);
      return callback.getResult();
    }

    // no evaluation was requested, so no event will arrive
    return callback.result;
  }
  
  private void readSymbols() {
  }

  /**
   * 
   * @return
   */
  private boolean hasUpdateCountChanged() {
    // Resolves the update-counter address once, using the init flag to choose between the
    // module-state and legacy symbols. It then reads the counter and returns true only if the
    // value moved since the last read.
    boolean result = false;
    long newUpdateCount = updateCount;
    EvalResult evalResult = null;
    // Cleared first, so only the findings of this call decide whether the UpdateThread keeps
    // rereading the list.
    isWaitingForTargetInitComplete = false;
    if (adrsOfUpdateCount == 0L) {
      if (dspTaskItem.areSymbolsLoaded()) {
        // The init flag address is looked up only once until invalidate(), and this flag is shared
        // with readListFromTarget(). A failed lookup caches zero, which sends later calls to the
        // legacy symbol.
        if (!hasInitFlagSymbolBeenLookedUp) {
          hasInitFlagSymbolBeenLookedUp = true;
          evalResult = eval("&" + NAME_OF_IS_INIT_SYMBOL);
          if (evalResult != null && evalResult.ok) {
            adrsOfIsInitFlag = evalResult.dspValue.toLongLong();
          } else {
            adrsOfIsInitFlag = 0;
          }
        }
        if (adrsOfIsInitFlag != 0) {
          final String str = "*(0x" + Long.toHexString(adrsOfIsInitFlag) + ")";

          evalResult = eval(str);

          if (evalResult != null && evalResult.ok) {
            // the init flag holds IS_INIT_VALUE (in the upper half on big endian targets) once the target is ready
            boolean initComplete = ((evalResult.dspValue.toLong() & IS_INIT_MASK) == IS_INIT_VALUE);
            // Worked example on a big-endian target: a read of 0x55550000 gives 0 after masking,
            // so the value is shifted right by 16 and masked again, which gives 0x5555 and marks
            // init complete.
            if (!initComplete && isBigEndian) {
              initComplete = (((evalResult.dspValue.toLong() >> 16) & IS_INIT_MASK) == IS_INIT_VALUE);
            }
            if (initComplete) {
              if (adrsOfUpdateCount == 0L) {
                evalResult = eval("&" + NAME_OF_UPDATE_COUNT_SYMBOL);
              } else {
                evalResult = null;
              }
            } else {
              evalResult = null;
              // Target not ready: no counter address is resolved, so the next call repeats the
              // init flag read.
              isWaitingForTargetInitComplete = true;
            }

          } else if (adrsOfUpdateCount == 0L) {
            // The init flag value could not be read, so the legacy counter symbol is tried
            // instead.
            evalResult = eval("&" + LEGACY_NAME_OF_UPDATE_COUNT_SYMBOL);
          } else {
            evalResult = null;
          }
        } else if (adrsOfUpdateCount == 0L) {
          // No init flag address is known, so the legacy counter symbol is tried.
          evalResult = eval("&" + LEGACY_NAME_OF_UPDATE_COUNT_SYMBOL);
        } else {
          evalResult = null;
        }
      }
      if (evalResult != null && evalResult.ok) {
        try {
          // A resolved address is cached from here on. If the conversion throws, zero is kept and
          // the lookup is retried on the next call.
          adrsOfUpdateCount = evalResult.dspValue.toLongLong();
        } catch (Exception ex) {
          adrsOfUpdateCount = 0;
        }
      }
    } // if(adrsOfUpdateCount == 0)

    // The counter is read once per call; a failed read keeps the previous value and reports no
    // change.
    if (adrsOfUpdateCount != 0L) {
      final String str = "*(0x" + Long.toHexString(adrsOfUpdateCount) + ")";
      evalResult = eval(str);
      if (evalResult != null && evalResult.ok) {
        newUpdateCount = evalResult.dspValue.toLong();
        if (newUpdateCount != updateCount) {
          result = true;
          updateCount = newUpdateCount;
        }
      }
      // A counter still at zero is treated as a target that has not finished initializing, so the
      // list stays in the waiting state.
      if (updateCount == 0L) {
        isWaitingForTargetInitComplete = true;
      }
    } else {
      isWaitingForTargetInitComplete = true;
    }
    return result;
  }

  /**
   * @return the latestTargetQueueSequenceCount
   */
  public int getLatestTargetQueueSequenceCount() {
    return latestTargetQueueSequenceCount;
  }

  private int latestTargetQueueSequenceCount = -1;


  /**
   * 
   * @param value
   */
  public void setHaveProbePointSymbolsBeenEvaluated(boolean value) {
    haveProbePointSymbolsBeenEvaluated = value;
  }

  /**
   * 
   * @return
   */
  public boolean haveProbePointSymbolsBeenEvaluated() {
    return haveProbePointSymbolsBeenEvaluated;
  }

  private boolean haveProbePointSymbolsBeenEvaluated = false;

  private boolean areProbePointAddressesSet = false;

  /**
   * @return <code>true</code> - loggerMinSymbols have been evaluated - <code>false</code> - otherwise
   */
  public boolean haveLoggerMinSymbolsBeenEvaluated() {
    return haveLoggerMinSymbolsBeenEvaluated;
  }

  private boolean haveLoggerMinSymbolsBeenEvaluated = false;


  private long loggerMinModuleStateAdrs = 0;

  private JTLoggerMinHdlr loggerMinHdlr;

  /**
   * @return
   */
  private boolean isSimulator() {
    // True only when a memory server exists and reports a simulator target type.
    boolean result = false;

    if (memoryServer != null) {
      result = (memoryServer.targetHdlr.info.getTargetTypeId() == EnumTargetType.SIMULATOR);
    }
    return result;
  }

  /**
   * Resolves the pointer to the first descriptor, then follows each descriptor's next address
   * until it reaches zero. Items are reused by address, and new ones are created, configured and
   * started. Finally the status is updated and the display event is raised.
   */
  private void readListFromTarget() {
    JTQueueDescriptor item = null;
    boolean isNewQD = false;
    long descriptorAdrs = 0;

    // Returns without touching the status or raising the event when this object, the memory server
    // or the task item is missing or disposed.
    if (isDisposed() || memoryServer == null || memoryServer.isDisposed() || dspTaskItem == null
        || dspTaskItem.isDisposed()) {
      return;
    }

    // On a simulator, real-time mode is forced off for this object. That changes the status text,
    // and every descriptor configured on this walk gets the off setting.
    if (isSimulator()) {
      isRealTimeModeSupported = false;
    }

    EvalResult evalResult = null;

    isWaitingForTargetInitComplete = false;

    // strToEval starts as the module-state name and switches to the legacy name only when that
    // name is tried, so the log line below names the symbol actually evaluated.
    String strToEval = "&" + NAME_OF_QUEUE_LIST_SYMBOL;
    if (adrsOfPtrToFirstDescriptor == 0L) {
      if (dspTaskItem.areSymbolsLoaded()) {
        if (!hasInitFlagSymbolBeenLookedUp) {
          hasInitFlagSymbolBeenLookedUp = true;
          evalResult = eval("&" + NAME_OF_IS_INIT_SYMBOL);
          if (evalResult != null && evalResult.ok) {
            adrsOfIsInitFlag = evalResult.dspValue.toLongLong();
          } else {
            adrsOfIsInitFlag = 0;
          }
        }
        // With no init flag address, evalResult becomes null, which sends the code to the legacy
        // list symbol below.
        if (adrsOfIsInitFlag != 0) {
          final String str = "*(0x" + Long.toHexString(adrsOfIsInitFlag) + ")";
          evalResult = eval(str);
        } else {
          evalResult = null;
        }
        if (evalResult != null && evalResult.ok) {
          int initValue = evalResult.dspValue.toLong();
          boolean initComplete = ((initValue & IS_INIT_MASK) == IS_INIT_VALUE);
          if (!initComplete && isBigEndian) {
            initComplete = (((initValue >> 16) & IS_INIT_MASK) == IS_INIT_VALUE);
          }
          if (initComplete) {
            evalResult = eval("&" + NAME_OF_QUEUE_LIST_SYMBOL);
          } else {
            evalResult = null;
            // Not ready yet: the pointer stays unresolved, and this flag makes the UpdateThread
            // call this method again on its next pass.
            isWaitingForTargetInitComplete = true;
            try {
              JTTrace.logInfo(NAME_OF_QUEUE_LIST_SYMBOL + " not initialized yet for "
                  + dspTaskItem.getName() + " (=0x" + Integer.toHexString(initValue) + ")","readListFromTarget",null);
            } catch (Exception ex) {
              // ignore
            }
          }
        } else {
          strToEval = "&" + LEGACY_NAME_OF_QUEUE_LIST_SYMBOL;
          evalResult = eval(strToEval);
        }
        if (evalResult != null) {
          try {
            JTTrace
                .logInfo(strToEval + " evalResult.ok = " + Boolean.toString(evalResult.ok) + " for "
                    + dspTaskItem.getName(), "JTListOfQueues.readListFromTarget", null);
          } catch (Exception ex) {
            // ignore
          }
          if (evalResult.ok) {
            try {
              // toLong() yields an int here, so the mask turns it into an unsigned 32-bit address;
              // e.g. -2147483648 becomes 0x80000000 rather than a negative long.
              adrsOfPtrToFirstDescriptor = 0xffffffffL & evalResult.dspValue.toLong();
            } catch (Exception ex) {
              JTTrace.logException(ex.getMessage(), "JTListOfQueues.readListFromTarget", ex, null);
            }
          }
        }
      }
    }


    // The halt counter is looked up once, when symbols are loaded, and incremented on the target
    // as soon as it is found.
    if (!hasNumTimesHaltedSymbolBeenLookedUp && dspTaskItem.areSymbolsLoaded()) {
      hasNumTimesHaltedSymbolBeenLookedUp = true;
      evalResult = eval("&" + NAME_OF_NUMTIMESHALTED_SYMBOL);
      if (evalResult != null && evalResult.ok) {
        adrsOfNumTimesHaltedCount = evalResult.dspValue.toLongLong();
        incrementNumTimesHaltedGlobalVariable();
      }
    }


    
    // The LoggerMin handler is refreshed on each pass in which it reports itself in use, and the
    // contains() check keeps a single entry. clear() does not dispose it; dispose() does.
    if (loggerMinHdlr.isLoggerMinUsed() ) {
        loggerMinHdlr.update();
        synchronized (list) {
          if (!list.contains(loggerMinHdlr)) {
              list.add(loggerMinHdlr);
          }
        }
    }
    
    if (adrsOfPtrToFirstDescriptor != 0L) {
      try {
        

        // The pointer is dereferenced on every walk, so a new first descriptor on the target is
        // picked up without resolving the symbol again.
        strToEval = "*(0x" + Long.toHexString(adrsOfPtrToFirstDescriptor).toUpperCase() + ")";
        evalResult = eval(strToEval);
        if (evalResult.ok) {
          adrsOfFirstDescriptor = 0xffffffffL & evalResult.dspValue.toLong();
          descriptorAdrs = adrsOfFirstDescriptor;
          while (descriptorAdrs != 0L) {
            isNewQD = false;
            // Lookup and insertion run under the list's monitor, the same one update() holds while
            // scanning items for new data.
            synchronized (list) {
              item = findAdrsInList(descriptorAdrs);
              // A new descriptor is made only for an address with no item or a disposed one. It
              // gets the current real-time setting before it is added.
              if (!isDisposed() && dspTaskItem != null && !dspTaskItem.isDisposed() && !memoryServer.isDisposed()
                  && (item == null || item.isDisposed())) {
                item = new JTQueueDescriptor(jtagTransport, dspTaskItem, memoryServer,
                    descriptorAdrs);
                item.setIsRealTimeModeSupported(isRealTimeModeSupported);
                list.add(item);
                isNewQD = true;
              }
            }

            if (isDisposed || item == null || item.isDisposed()) {
              descriptorAdrs = item.nextDescriptorAdrs;

              if (!isDisposed && !item.isReadingInputStream() && !item.isDisposed()) {
                item.startReading();
              }

            } else {
              // Probe point addresses are gathered from the task once, and handed to the stream
              // factory only if at least one exists. The evaluated flag is set even when none are
              // found, so the task is not asked again until invalidate() resets it.
              if (!haveProbePointSymbolsBeenEvaluated() && !areProbePointAddressesSet) {
                ArrayList<IDspValue> listOfAddresses = new ArrayList<IDspValue>();
                if (dspTaskItem != null && !dspTaskItem.isDisposed()) {
                  dspTaskItem.getUIAProbePointAddresses(listOfAddresses);
                }
                if (listOfAddresses.size() > 0) {
                  boolean isFactoryOk = false;
                  IStreamFactory factory = null;
                  try {
                    factory = dspTaskItem.getDspTask().getStreamFactory();
                    isFactoryOk = true;
                  } catch (Exception ex) {
                    JTTrace.logException(ex.getMessage(),
                        "JTListOfQueues.readListFromTarget - this.dspTaskItem.getDspTask().getStreamFactory() exception.",
                        ex, null);
                  }
                  if (factory != null && isFactoryOk) {
                    factory.setJTAGStreamUpdateLocations(listOfAddresses);
                  }
                  areProbePointAddressesSet = true;

                }
                setHaveProbePointSymbolsBeenEvaluated(true);
              }
              // On every walk, each item, old or new, receives the current probe point and
              // real-time settings.
              item.setAreProbePointAddressesSet(areProbePointAddressesSet);

              item.setIsRealTimeModeSupported(isRealTimeModeSupported);

              // Streams are set up only for items created on this walk, and before reading starts
              // below.
              if (isNewQD && !isDisposed() && !item.isDisposed()) {
                item.setupQDStreams(descriptorAdrs);

              }

              // The logger is matched by instance id for new items and retried for items that
              // still have none; a miss stores null.
              if ((isNewQD || item.getLoggerDescriptor() == null) && !isDisposed() && !item.isDisposed()) {
                item.setLoggerDescriptor(findLoggerInstance(item.getInstanceId()));
              }

              if (!isDisposed && !item.isReadingInputStream() && !item.isDisposed()) {
                item.startReading();
              }

              // The next address comes from the item; a zero address ends the walk.
              descriptorAdrs = item.nextDescriptorAdrs;

            }

          } // while(address != 0)

        } else {// if(evalResult.ok)
          try {
            JTTrace.logInfo(strToEval + " evalResult.ok = " + Boolean.toString(evalResult.ok)
                + " for " + dspTaskItem.getName(), "JTListOfQueues.readListFromTarget", null);
          } catch (Exception ex) {
            // ignore
          }
        }
      } catch (Exception ex) {
        JTTrace.logException(ex.getMessage(), "JTListOfQueues.readListFromTarget", ex, null);
      }
    } else {// if(adrsOfPtrToFirstDescriptor != 0)

      // The status is cleared here, but the mode message below always replaces it.
      setStatusMsg(IUIATransportMonitor.EnumStatusIcon.NONE, "");

    }

    // Status precedence: probe point mode first, then real-time, then stop mode. update() and
    // setIsReady() use the same order.
    if (areProbePointAddressesSet) {
          setStatusMsg(IUIATransportMonitor.EnumStatusIcon.INFO_WITH_LABEL,
              "Probe point event monitoring enabled (intrusive).");
    } else if (isRealTimeModeSupported) {
      setStatusMsg(IUIATransportMonitor.EnumStatusIcon.INFO_WITH_LABEL,
          "Silicon Real-time event monitoring enabled.");
    } else {
      setStatusMsg(IUIATransportMonitor.EnumStatusIcon.INFO_WITH_LABEL,
          "Stop-mode event monitoring enabled.");
    }

    if (!isDisposed) {

      // The event is null after dispose(), hence the check.
      if (onQueueInfoReadyToDisplayEvent != null) {
        onQueueInfoReadyToDisplayEvent.raise();
      }
    }
  }

  /**
   * Finds the QD within <code>list</code> that matches the given memory address.
   * 
   * @param descriptorAdrs
   * @return
   */
  private JTQueueDescriptor findAdrsInList(long descriptorAdrs) {
    // Linear scan that returns the first descriptor at the address, or null. Non-descriptor items
    // such as the LoggerMin handler are skipped. readListFromTarget() calls it while holding the
    // list's monitor.
    JTQueueDescriptor result = null;

    for(IUIATransportMonitorItem item : list) {
      if (!(item instanceof JTQueueDescriptor)) {
        continue;
      }
      JTQueueDescriptor qd = (JTQueueDescriptor)item;
      if (qd.getDescriptorAdrs() == descriptorAdrs)
      {
        result = qd;
        break;
      }
    }

    return result;
  }

  /**
   * Increments the target's LogSync halt counter (wrapping at 0x7fff).
   */
  public void incrementNumTimesHaltedGlobalVariable() {
    if (isDisposed()) {
      return;
    }
    // Writes only when the address is known and the task is connected, and only if the target is
    // halted or allows memory writes while running.
    if (adrsOfNumTimesHaltedCount != 0 && !dspTaskItem.isDisconnected()
        && (memoryServer.targetHdlr.isMemoryWriteAllowed() || !dspTaskItem.isRunning())) {
      try {
        String str = "*(0x" + Long.toHexString(adrsOfNumTimesHaltedCount) + ")";
        EvalResult evalResult = eval(str);

        if (evalResult.ok) {
          long numTimesHaltedCount = evalResult.dspValue.toLong();

          // The new value is written by evaluating an assignment on the same address. Worked
          // example: a read of 5 writes 6, while a read of 0x7fff gives 0x8000 & 0x7fff, so 0 is
          // written.
          str +=
              ("=" + Integer.toString((int) (0x7fff & ((numTimesHaltedCount) + 1))));
          eval(str);
        }
      } catch (Exception e) {
        // ignore
      }
    }
  }


  /**
   * 
   * @param forceUpdate - true to run the update thread at raised priority when not in real-time mode
   * @return <code>true</code> - if there is new data to display - <code>false</code> - otherwise
   */
  public synchronized boolean update(boolean forceUpdate) {
    boolean result = false;

    // An overlapping update is tolerated only in real-time mode; in stop mode a second call while
    // one is in progress throws.
    if (isUpdateInProgress() && !isRealTimeModeSupported) {
      throw new RuntimeException("TODO - coding error");
    }
    // Set before the thread starts. run() clears the flag when it ends, and the end of this method
    // clears it only if no thread is alive.
    setIsUpdateInProgress(true);

    // With no usable task, memory server or connection, all descriptors are disposed, the list is
    // cleared and marked ready, and the result reports new data to display.
    if (dspTaskItem == null || dspTaskItem.isDisposed() || dspTaskItem.getMemoryServer() == null
        || dspTaskItem.getMemoryServer().isDisposed()
        || dspTaskItem.getMemoryServer().targetHdlr.isDisconnected()) {
      for (IUIATransportMonitorItem item : list) {
        if (item instanceof JTQueueDescriptor) {
          JTQueueDescriptor qd = (JTQueueDescriptor) item;
          qd.dispose();
        }
      }
      clear();

      setIsReady(true);
      setStatusMsg(IUIATransportMonitor.EnumStatusIcon.NONE, "");
      onQueueInfoReadyToDisplayEvent.raise();
      result = true;
    } else {
      if (JTTrace.IsTraceVerboseEnabled) {
        JTTrace.logVerbose("Update: about to check isOKtoAccessTarget for dspTask " + dspTaskItem.getName(),
            "update", null);
      }

      if (isOKtoAccessTarget()) {
        Object updateRefreshToken = null;

        memoryServer.targetHdlr.isRunning();
        // A new thread is created on every call and captures the current real-time setting. The
        // field keeps only the latest thread, which cancelUpdateThread() and dispose() act on.
        updateThread = new UpdateThread(this, forceUpdate, isRealTimeModeSupported(), updateRefreshToken);

        if (JTTrace.IsTraceVerboseEnabled) {
          JTTrace.logInfo("Update: about to call updateThread.start() for dspTask " + dspTaskItem.getName()
              + ", isWaitingForTargetInitComplete = " + Boolean.toString(isWaitingForTargetInitComplete()),
              "update", null);
        }

        updateThread.start();
      }
    }

    // Independently of the thread, the items are checked for bytes read since they were last
    // displayed. The first such item raises the display event once and ends the scan.
    if (!result) {

      synchronized (list) {
      for (IUIATransportMonitorItem item : list) {
        if (item instanceof JTQueueDescriptor) {
          JTQueueDescriptor qd = (JTQueueDescriptor) item;
          if (qd.getLastDisplayedNumBytesRead() != qd.getNumBytesRead()) {
            result = true;

            onQueueInfoReadyToDisplayEvent.raise();

            break;
          }
        } else if (item instanceof JTLoggerMinHdlr) {
          JTLoggerMinHdlr minHdlr = (JTLoggerMinHdlr) item;
          if (minHdlr.getLastDisplayedNumBytesRead() != minHdlr.getNumBytesRead()) {
            result = true;

            onQueueInfoReadyToDisplayEvent.raise();

            break;
          }
        }
      }
      }


      
    }

    if (result) {
      if (areProbePointAddressesSet) {
      
          setStatusMsg(IUIATransportMonitor.EnumStatusIcon.INFO_WITH_LABEL,
              "Probe point event monitoring enabled (intrusive).");
    } else if (isRealTimeModeSupported) {
          setStatusMsg(IUIATransportMonitor.EnumStatusIcon.INFO_WITH_LABEL,
              "Silicon Real-time event monitoring enabled.");
    } else {
          setStatusMsg(IUIATransportMonitor.EnumStatusIcon.INFO_WITH_LABEL,
              "Stop-mode event monitoring enabled.");
      }
    }

    // The flag is cleared here if the thread has already finished or none was started; otherwise
    // run() clears it.
    if (updateThread == null || !updateThread.isAlive()) {
      setIsUpdateInProgress(false);
    }
    return result;
  }
  

  private UpdateThread updateThread = null;

  /**
   * @return the clientConfigOptions
   */
  public ClientConfigOptions getClientConfigOptions() {
    return clientConfigOptions;
  }


  private ClientConfigOptions clientConfigOptions = null;

  /**
   * @return the list of queue items found
   */
  public ArrayList<IUIATransportMonitorItem> getList() {
    return list;
  }

  /**
   * Holds JTQueueDescriptor items and, when used, the LoggerMin handler. getList() hands out this
   * same list, not a copy.
   */
  private ArrayList<IUIATransportMonitorItem> list = null;

  private MemoryServer memoryServer = null;

  /**
   * @return
   */
  protected IDspTask getDspTask() {
    IDspTask result = null;

    if (dspTaskItem != null) {
      result = dspTaskItem.getDspTask();
    }

    return result;
  }

  private JTDspTaskItem dspTaskItem = null;

  /**
   * 
   * 
   * @param itemIndex
   */
  public JTQueueDescriptor get(int itemIndex) {
    // The result is cast to JTQueueDescriptor, so a caller must not pass the index of the
    // LoggerMin handler.
    if (itemIndex >= list.size() || itemIndex < 0) {
      throw new IndexOutOfBoundsException();
    }
    return (JTQueueDescriptor) list.get(itemIndex);

  }

  /**
   * 
   * @return
   */
  public int size() {
    return list.size();
  }

  /**
   * Descriptors added from outside receive the current real-time setting; other items are added
   * unchanged.
   */
  public void add(IUIATransportMonitorItem item) {
    if (item instanceof JTQueueDescriptor) {
      JTQueueDescriptor qd = (JTQueueDescriptor) item;
      qd.setIsRealTimeModeSupported(isRealTimeModeSupported);
    }
    list.add(item);

  }

  /**
   * 
   * @param listOfItems
   */
  public void addAll(IUIATransportMonitorItems listOfItems) {
    // Unlike add(), items are appended without applying the real-time setting. When the argument
    // is a JTListOfQueues, this loop resets that object's shared cursor.
    for(IUIATransportMonitorItem item : listOfItems) {
      list.add(item);
    }
  }

  /**
   * Disposes the descriptors but not the LoggerMin handler, then empties the list and marks it not
   * ready. The in-progress flag is cleared directly, without touching the update thread.
   */
  public void clear() {
    for (IUIATransportMonitorItem item : list) {
      if (item instanceof JTQueueDescriptor) {
        JTQueueDescriptor qd = (JTQueueDescriptor) item;
        qd.dispose();
      }
    }
    areProbePointAddressesSet = false;
    list.clear();

    setIsReady(false);
    isUpdateInProgress = false;
  }

  /**
   * One cursor shared by getCurrent(), moveNext(), hasNext(), next() and remove(); -1 means before
   * the first item.
   */
  private int currentIndex = -1;

  public void reset() {
    currentIndex = -1;
  }

  /**
   * 
   * @return
   */
  public JTQueueDescriptor getCurrent() {
    JTQueueDescriptor result = null;
    // Returns null when the cursor is past the end or rests on a non-descriptor item.
    if (list.size() > currentIndex && list.get(currentIndex) instanceof JTQueueDescriptor)
    {
      result = (JTQueueDescriptor) list.get(currentIndex);
    }
    return result;
  }

  /**
   * 
   * @return
   */
  public boolean moveNext() {
    boolean result = false;
    // Advances only while another item exists; e.g. with 3 items the cursor stops at index 2, and
    // a further call returns false.
    if (currentIndex + 1 < list.size()) {
      currentIndex++;
      result = true;
    }
    return result;
  }

  /**
   * 
   * @return
   */
  public Iterator<IUIATransportMonitorItem> iterator() {
    // Returns this object itself, so every for-each loop over an instance uses the one shared
    // cursor.
    reset();
    return this;
  }

  /**
   * 
   * @return
   */
  public boolean hasNext() {
    boolean result = false;
    // With an empty list, size() - 1 is -1 and the starting cursor of -1 is not below it, so there
    // is no next item.
    if (currentIndex < list.size() - 1)
    {
      result = true;
    }
    return result;
  }


  /**
   * 
   * @return
   */
  public IUIATransportMonitorItem next() {
    IUIATransportMonitorItem result = null;
    if (hasNext()) {
      currentIndex++;
      result = list.get(currentIndex);
    }
    return result;
  }


  /**
   * Refreshes the client config options from the factory.
   * 
   * @param sender
   */
  public void onMemoryHierarchyUpdatedEventHandler(EventObject sender) {
    // Pulls the client configuration options from their factory again when the memory hierarchy
    // changes.
    clientConfigOptions.getUpdatesFromFactory();
  }

  public void remove()
  {
    JTQueueDescriptor qd;
    if (currentIndex <= 0 || currentIndex >= list.size()) {
      throw new IndexOutOfBoundsException();
    }
    // The item at the cursor is cast to a descriptor and disposed before it leaves the list.
    qd = (JTQueueDescriptor) list.get(currentIndex);
    qd.dispose();
    list.remove(currentIndex);
    // step back, so next() returns the item that followed the removed one
    currentIndex--;

  }

  /**
   * @return the isReady
   */
  public boolean isReady() {
    return isReady;
  }

  /**
   * @param value the isReady to set
   */
  public void setIsReady(boolean value) {
    isReady = value;

    // Only a true value updates the status; setting false leaves the current message in place.
    if (isReady) {

      if (areProbePointAddressesSet) {
          setStatusMsg(IUIATransportMonitor.EnumStatusIcon.INFO_WITH_LABEL,
              "Probe point event monitoring enabled (intrusive).");
      } else if (isRealTimeModeSupported) {
        setStatusMsg(IUIATransportMonitor.EnumStatusIcon.INFO_WITH_LABEL,
            "Silicon Real-time event monitoring enabled.");
      } else {
        setStatusMsg(IUIATransportMonitor.EnumStatusIcon.INFO_WITH_LABEL,
            "Stop-mode event monitoring enabled.");
      }
    }
  }

  private boolean isReady = false;

  private boolean isUpdateInProgress;

  /**
   * @return the isUpdateInProgress
   */
  public boolean isUpdateInProgress() {
    // Set by update(), cleared by clear(), by update() when no thread is alive, and at the end of
    // UpdateThread.run(); dispose() polls it.
    return isUpdateInProgress;
  }

  /**
   * @param value the isUpdateInProgress to set
   */
  public void setIsUpdateInProgress(boolean value) {
    isUpdateInProgress = value;
  }

  /**
   * @param instanceId
   * @return
   */
  public LoggerDescriptor findLoggerInstance(long instanceId) {
    // Returns the first logger whose instance id equals the argument, or null when none matches.
    LoggerDescriptor result = null;

    for (LoggerDescriptor ld : listOfLoggers) {
      if (ld.instanceId == instanceId) {
        result = ld;
        break;
      }
    }

    return result;
  }


  /**
   * Background worker started by update(). It polls the target, rereads the descriptor list when
   * needed and marks the list ready; in real-time mode it repeats after pauses.
   */
  class UpdateThread extends Thread {

    private final JTListOfQueues listOfQueues;

    private final Object refreshToken;

    private final boolean forceUpdate;

    /**
     * priority the thread will run at
     */
    private final int threadPriority;

    private final boolean isRealTimeSupported;

    /**
     * 
     * @param listOfQueues
     * @param forceUpdate
     * @param isRealTimeSupported
     * @param refreshToken
     */
    public UpdateThread(JTListOfQueues listOfQueues, boolean forceUpdate, boolean isRealTimeSupported, Object refreshToken) {
      // The thread name carries the transport's endpoint name, so threads of different transports
      // can be told apart.
      super("JTListOfQueues UpdateThread_" + listOfQueues.jtagTransport.getEndpointName());

      this.listOfQueues = listOfQueues;
      this.forceUpdate = forceUpdate;
      this.refreshToken = refreshToken;
      this.isRealTimeSupported = isRealTimeSupported;

      // Each new thread clears the shared cancel flag, so a cancel made before update() creates a
      // new thread does not stop that new thread.
      JTListOfQueues.this.updateThreadisCanceled = false;
      int priority = 5;
      // A forced update in stop mode runs one step above Java's normal thread priority of 5; every
      // other case uses 5.
      if (forceUpdate && !isRealTimeSupported) {
        priority = 6;
        if (priority > 10) {
          priority = 10;
        }
        this.setPriority(priority);
      }
      else {
        this.setPriority(5);
      }
      threadPriority = priority;
    }

    @Override
    public void run() {
      // ok starts from the static isOK, and the loop clears it to end after a refresh ends or
      // after the last pass.
      boolean ok = isOK;
      int loopCtr = 0;
      try {
        if (JTTrace.IsTraceVerboseEnabled) {
          JTTrace.logVerbose(
              "running with forceUpdate = " + Boolean.toString(forceUpdate) + ", priority="
                  + Integer.toString(threadPriority) + " for " + listOfQueues.getDspTask().getName(),
              "UpdateThread.run", null);
        }
      } catch (Exception e) {
        // do nothing
      }
      while (ok && isOK && !JTListOfQueues.this.updateThreadisCanceled() && !listOfQueues.isDisposed()
          && listOfQueues.memoryServer != null && listOfQueues.getJTAGTransport() != null
          && !listOfQueues.getJTAGTransport().isDisposed()) {

        if (ok) {
          if (listOfQueues.isOKtoAccessTarget()) {
            // The list is reread when it is empty, when the target's counter changed, or while the
            // target is still initializing. The counter is checked before the waiting flag because
            // that check sets the flag.
            if (listOfQueues.getList().isEmpty() || listOfQueues.hasUpdateCountChanged()
                || listOfQueues.isWaitingForTargetInitComplete()) {
              listOfQueues.readListFromTarget();
            }
          }
          if (refreshToken != null && listOfQueues.memoryServer != null
              && !listOfQueues.memoryServer.isDisposed()) {
            listOfQueues.memoryServer.endRefresh(listOfQueues, refreshToken);
            ok = false; // exit while loop after refresh ends.
          }

        }
        // Ready is set after every pass, even when the target could not be accessed.
        listOfQueues.setIsReady(true);

        // Pass count, worked through: in stop mode the loop ends after one pass. In real-time mode
        // passes 0 and 1 pause and pass 2 ends the loop, so there are at most three passes with up
        // to two pauses.
        if (!isRealTimeSupported || JTListOfQueues.this.isDisposed() || loopCtr > 1) {
          ok = false; // exit while loop if not real-time, shutting down, or enough passes done.
        } else {
          if (ok && isOK && !JTListOfQueues.this.updateThreadisCanceled()) {
            pause();
          }
        }
        loopCtr++;

      }
      // Clears the in-progress flag of the outer list, which dispose() waits for before it
      // disposes the items.
      setIsUpdateInProgress(false);
    }

    public boolean pause = false;

    /**
     * Waits up to 10 seconds, releasing this thread's monitor; unpause() or an interrupt from
     * cancelUpdateThread() ends the wait early, and an interrupt marks the thread canceled.
     */
    private synchronized void pause() {

      try {
        // Waits on the thread object, the same monitor that unpause() notifies.
        wait(10000);
      } catch (InterruptedException e) {
        JTListOfQueues.this.cancelUpdateThread();
      }
      pause = false;
    }

    public synchronized void unpause() {
      // Wakes a pause() that is waiting. A call made when no pause is waiting does not shorten a
      // later one.
      notifyAll();
      pause = false;
    }

  };

  /**
   * 
   * @return
   */
  public boolean updateThreadisCanceled() {
    return updateThreadisCanceled;
  }

  /**
   * Shared between this object and its update thread: set by cancelUpdateThread() and cleared by
   * each new UpdateThread.
   */
  private boolean updateThreadisCanceled = false;

  public void cancelUpdateThread() {
    updateThreadisCanceled = true;
    // unpause() wakes the wait in pause(); interrupt() also ends it if the wake is missed.
    if (updateThread.isAlive()) {
      updateThread.unpause(); // must release thread from pause so it can terminate
      updateThread.interrupt();
    }

  }

  public void updateThreadDone() {
    // Ends the memory server refresh for this object with refreshToken, but only while the target
    // is halted.
    if (!memoryServer.targetHdlr.isRunning()) {
      memoryServer.endRefresh(this, refreshToken);
    }

  }


  private Object refreshToken = null;

  /**
   * 
   * @param sender
   * @param e
   */
  public void handleClientRefreshRequiredEvent(EventObject sender, RefreshRequiredEventArgs e) {
  }


  /**
   * @return <code>true</code> - if it is ok to access target - <code>false</code> - otherwise
   */
  public boolean isOKtoAccessTarget() {
    boolean result = false;
    // A live, connected memory server is required before any of the target conditions are checked.
    if (memoryServer != null && !memoryServer.isDisposed() && !memoryServer.targetHdlr.isDisconnected()) {
      // the target is accessible on a simulator, in real-time mode when memory reads are allowed, or when halted
    result = (memoryServer.targetHdlr.info.getTargetTypeId() == EnumTargetType.SIMULATOR
           || ((isRealTimeModeSupported && memoryServer.targetHdlr.isMemoryReadAllowed()) || !memoryServer.targetHdlr.isRunning()));
       }

    if (JTTrace.IsTraceVerboseEnabled) {
      String name = "(dspTask = null)";
      IDspTask dspTask = getDspTask();

      if (dspTask != null) {
        name = dspTask.getName();
      }

      JTTrace
          .logVerbose("isOK=" + Boolean.toString(isOK) + ", isOkToAccessTarget = " + Boolean.toString(result) + " for "
              + name, "JTListOfQueues.isOKtoAccessTarget()", null);
    }
    // The static isOK and the disposal flag override the computed result. They are applied after
    // the verbose trace, so the trace shows the value before that override.
    return (isOK && !isDisposed) ? result : false;
  }


  /**
   * @return
   */
  public Object[] toArray() {
    // Returns a new array holding the list's current items.
    return list.toArray();
  }

  public IUIATransportMonitorItems clone() {
    // Shallow copy: the same item objects in a new list, plus a new logger list, on an instance
    // built by the minimal constructor, which has no task or memory server.
    JTListOfQueues result = new JTListOfQueues(jtagTransport);
    result.list.addAll(list);
    result.listOfLoggers = new ArrayList<LoggerDescriptor>();
    if (listOfLoggers != null) {
      result.listOfLoggers.addAll(listOfLoggers);
    }
    return result;
  }

  /**
   * Sets the sort option on every item and then sorts the list.
   * 
   * @param value
   */
  public void setSortBy(IUIATransportMonitorItem.EnumSortOptions value) {
    // Every item receives the option first; then the whole list is sorted.
    for(IUIATransportMonitorItem item : list) {
      item.setSortBy(value);
    }
    
    sortBy = value;
    sort();
  }

  /**
   * use this to get the value you set with setSortBy().
   * 
   * @return
   */
  public IUIATransportMonitorItem.EnumSortOptions sortBy() {
    return sortBy;
  }

  private IUIATransportMonitorItem.EnumSortOptions sortBy = IUIATransportMonitorItem.defaultSortOption;

  /**
   * This makes a call the sort method of the private <code>list</code> object.
   */
  public void sort() {
    if (list.size() > 0) {
      // Collections.sort orders the items by their own compareTo().
      Collections.sort(list);
    }
  }

  public boolean isDisposed() {
    return isDisposed;
  }

  /**
   * Read by the update thread in its loop test and written by dispose(); volatile makes that write
   * visible to the thread.
   */
  private volatile boolean isDisposed = false;

  public synchronized void dispose() {
    // Only the first call disposes anything; later calls return at once.
    if (!isDisposed) {
      isDisposed = true;
      if (isUpdateInProgress) {
        cancelUpdateThread();
      }

      // Polls every 100 ms until the thread clears the in-progress flag. wait() releases this
      // object's monitor meanwhile, and an interrupt ends the polling early.
      while (isUpdateInProgress) {
        try {
          this.wait(100);
        } catch (InterruptedException ex) {
          break;
        }
      }

      if (updateThread != null && updateThread.isAlive() && !updateThreadisCanceled()) {
        cancelUpdateThread();
      }
      updateThread = null;

      IUIATransportMonitorItem item;
      // Items are removed from the front before being disposed. The LoggerMin handler is removed
      // here too and disposed separately below.
      while (list.size() > 0) {
        item = list.get(0);
        list.remove(0);
        if (item instanceof JTQueueDescriptor) {
          ((JTQueueDescriptor) item).dispose();
        }
      }
      if (loggerMinHdlr != null && !loggerMinHdlr.isDisposed()) {
        loggerMinHdlr.dispose();
      }



      // Listeners are cleared and both events nulled, so setStatusMsg() and readListFromTarget()
      // raise nothing afterwards.
      if (onQueueInfoReadyToDisplayEvent != null) {
        onQueueInfoReadyToDisplayEvent.clearEventListeners();
      }

      onQueueInfoReadyToDisplayEvent = null;
      if (onStatusChangedEvent != null) {
        onStatusChangedEvent.clearEventListeners();
      }
      onStatusChangedEvent = null;

    }

  }

}
