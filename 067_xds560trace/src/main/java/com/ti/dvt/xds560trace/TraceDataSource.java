/*
 * Decodes trace data, read either from a trace data file or streamed from a connected CPU through
 * the native JTRACE client, and publishes decoded rows as records on one output channel of a
 * data-model block. The constructor creates six helpers (field selector, record storage, index,
 * field unpacker, engine, STM export), links them to this instance and to each other, and sets up
 * a "Trace Log" output with no fields yet. createTraceDecoder opens the native client and decoder
 * and turns each decoder column into one or more visible fields, each with an unpack method. It
 * then rebuilds the channel descriptor and allocates storage and decoder buffers. setFlow starts
 * or resumes the engine. reset and the file-name setters tear the decoder down again, so the next
 * configure or flow request decodes afresh.
 */
package com.ti.dvt.xds560trace;

import com.ti.dvt.datamodel.core.ChannelDescriptor;
import com.ti.dvt.datamodel.core.DataFlowException;
import com.ti.dvt.datamodel.core.DataModel;
import com.ti.dvt.datamodel.core.DataProcessor;
import com.ti.dvt.datamodel.core.FloatingPoint;
import com.ti.dvt.datamodel.core.IBuffer;
import com.ti.dvt.datamodel.core.IChannelDescriptor;
import com.ti.dvt.datamodel.core.IDataField;
import com.ti.dvt.datamodel.core.IDataProcessor;
import com.ti.dvt.datamodel.core.IFlowControl;
import com.ti.dvt.datamodel.core.IProgress;
import com.ti.dvt.datamodel.core.Label;
import com.ti.dvt.datamodel.core.LongInt;
import com.ti.dvt.datamodel.core.UByte;
import com.ti.dvt.datamodel.core.UInteger;
import com.ti.dvt.datamodel.core.ULong;
import com.ti.dvt.datamodel.core.UShort;
import com.ti.dvt.datamodel.core.proxybuffer.IRandomAccessDataSource;
import com.ti.dvt.datamodel.metadata.IMetadata;
import com.ti.dvt.datamodel.metadata.Level;
import com.ti.dvt.datamodel.metadata.StatusInfo;
import com.ti.dvt.datamodel.metadata.Variable;
import com.ti.dvt.datamodel.metadata.target.EndpointInfo;
import com.ti.dvt.datamodel.metadata.time.TimeInfo;
import com.ti.dvt.datamodel.metadata.time.TimeUnit;
import com.ti.dvt.datamodel.solution.SolutionManager;
import com.ti.dvt.datamodel.streamingchannel.DataStreamOutput;
import com.ti.dvt.datamodel.ui.Logger;
import com.ti.dvt.datamodel.ui.PropertyInfo;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

/**
 * A flow-control source with no inputs that also answers random-access requests: goToRecord,
 * getRecordCount and the indexing calls all pass through to the TraceIndex helper.
 */
public class TraceDataSource extends DataProcessor implements IFlowControl.ISource2,
                                                              DataModel.IDetachEvent,
                                                              IRandomAccessDataSource
{
  public static final boolean DEBUG = false;
  
  public static final String FIELD_PROPERTY_CATEGORY = "Columns";
  public static final String STATUS_PROPERTY_CATEGORY = "Status";

  // Handle that links this Java class to the native trace client
  int traceClientHandle = -1;
  
  // Number of fields we keep internal storage for
  private final int maxNumberOfFields = 99;
  
  /**
   * Becomes true only as the last step of a successful createTraceDecoder, so every early return
   * there leaves it false; setFlow and configureForIndexing check it to decide whether to create
   * the decoder first.
   */
  boolean decoderCreated = false;
  /**
   * When true, reset keeps the native client and decoder and only clears the index instead of
   * deleting it; onDetached forces it back to false so detaching always tears everything down.
   */
  private boolean keepDecoderAlive = false;
  /**
   * -1 means no mode has been saved; reset stores the decoder's overlay analysis mode here, and
   * createTraceDecoder restores it only in CPU mode.
   */
  private int overlayAnalysisMode = -1;
  
  //========================== Properties =============================
  // Name of the TDF file to be decoded
  private transient String fileNameTDF = null;
  
  // Name of the program file to be used for decoder configuration
  private transient String fileNameProgram = null;
  
  // Trace data file size
  private long tdfFileSize = 0;

  // These fields represent the fields that are visible in the output of this block
  int numberOfFields; // Number of visible fields
  /**
   * Holds maxNumberOfFields slots; only the first numberOfFields are visible, in channel order.
   * Slots past that count may still hold Field objects from an earlier decoder, which
   * createTraceDecoder reuses and overwrites.
   */
  Field []fields;
  // These internal fields represent fields that are required in other parts in the TDS.
  // i.e. trace status flags
  int numberOfInternalFields; // Number of internal fields
  /**
   * Receives columns that leave the visible channel; the Trace Status Flag column is the only one
   * moved here, and numberOfInternalFields counts the used slots.
   */
  Field []internalFields;
  /**
   * One record built from the "tds_internal" descriptor; it is recreated on each decoder creation
   * and stays unset if creating the record fails.
   */
  IDataField[] internalDataField;
  
  private int numberOfColumnsTD; // Number of columns found in a single trace row
  /**
   * Computed as the sum of all column sizes; for example, columns of 4, 4 and 8 bytes give 16.
   */
  int sampleByteSizeTD;          // Size in bytes of a single trace row without trace position
  /**
   * Computed as one bit per column rounded up to whole bytes; for example, 10 columns need (10 +
   * 7) / 8 = 2 bytes.
   */
  int validByteSizeTD;           // Size in bytes of valid bits of a single trace row
  int tPosByteSizeTD;            // Size in bytes of trace position

  /**
   * Architecture flags read from the native client after the TDF header or CPU info is loaded;
   * they choose column renaming, extra computed fields and the indexing field set.
   */
  boolean isSTM = false;
  boolean isITM = false;
  boolean isARM = false;
  boolean isDSP = false;
  /**
   * Left at 0 when the frequency is unknown; the four seconds-based time fields are added only
   * when it is non-zero. For STM/ITM it is also stored in the TimeInfo metadata as the tick
   * frequency.
   */
  double cpuHzFrequency = 0;     // CPU clock frequency in Hz
  
  /**
   * Mirrors the last value passed to setFlow; it becomes true only after the engine has been
   * started or resumed.
   */
  private boolean flow = false;
  
  // The name of the CPU from which the trace is streaming from (if there is any)
  // It is populated by a public setConnectedCPU() function and used internally.
  private String connectedCPUName;
  
  
  /**
   * Starts as the empty "Trace Log" descriptor and is replaced with a fully populated one each
   * time a decoder is created.
   */
  ChannelDescriptor traceChannelDescriptor;
  /**
   * Inserted at output index 0, so getOutput(0) elsewhere in this class refers to this trace log
   * output.
   */
  private Output traceLogOutput;
  
  public static String TRACE_SOURCE_MODE_FILE = "File";
  public static String TRACE_SOURCE_MODE_CPU = "CPU";
  /**
   * Compared by string equality with the two mode constants; any other value makes
   * createTraceDecoder log "Illegal trace source mode" and stop.
   */
  private String traceSourceMode = TRACE_SOURCE_MODE_FILE;
  
  public boolean sampleHasDeltaCyclesValue;
  /**
   * Each of these indices is reset to -1 on decoder creation and stays -1 when the named field is
   * absent from the channel.
   */
  int deltaCyclesFieldIndex;            // Index of the (delta) cycle field in the channel
  int cycleFieldIndex;                  // Index of the cycle field in the channel
  int classFieldIndex;                  // Index of the class field in the channel
  /**
   * Set true only when a Trace Status Flag column exists and bit 0 of its valid-bits mask from the
   * decoder is set.
   */
  boolean gapsAndErrorsFlagSupported;
  /**
   * Index into the internal "tds_internal" descriptor, not into the visible trace channel.
   */
  int traceStatusFlagsFieldIndex;
  /**
   * Cleared by reset whenever a decoder existed.
   */
  long gapsAndErrorsCount = 0;

  // Flag indicating whether the channel format should be kept when the decoder is created.
  private boolean keepChannelFormat = false;
  
  /**
   * Consumed by isFurthestDecodedRecordUpdated, which returns the flag and clears it in the same
   * call.
   */
  boolean furthestDecodedRecordUpdated = false;
  
  /**
   * Helpers created with each instance and cross-wired in the constructor; this class mostly
   * forwards public calls to them.
   */
  private TraceFieldSelector fieldSelector = new TraceFieldSelector();
  private TraceDataStorage dataStorage = new TraceDataStorage();
  private TraceIndex traceIndex = new TraceIndex();
  private TraceFieldUnpacker fieldUnpacker = new TraceFieldUnpacker();
  private TraceDataSourceEngine engine = new TraceDataSourceEngine();
  private TraceStmExport stmExport = new TraceStmExport();
  
  // TDS general column names
  public static final String BINARY = " binary";
  /**
   * Visible channel field names; createTraceDecoder maps the decoder's own column names, including
   * short and space-padded forms, onto these constants.
   */
  public static final String PROGRAM_ADDRESS = "Program Address";
  public static final String PROGRAM_DATA = "Code";
  public static final String READ_ADDRESS = "Read Address";
  public static final String READ_DATA = "Read Data";
  public static final String READ_SIZE_IN_BITS = "Read Size in Bits";
  public static final String READ_TYPE_BINARY = "Read Type" + BINARY;
  public static final String READ_TYPE = "Read Type";
  public static final String WRITE_ADDRESS = "Write Address";
  public static final String WRITE_DATA = "Write Data";
  public static final String WRITE_SIZE_IN_BITS = "Write Size in Bits";
  public static final String WRITE_TYPE_BINARY = "Write Type" + BINARY;
  public static final String WRITE_TYPE = "Write Type";
  public static final String DELTA_CYCLES = "Delta Cycles";
  /**
   * Cycle and Time are not columns of the trace data; they are extra fields accumulated from the
   * delta columns during decoding.
   */
  public static final String CYCLE = "Cycle";
  public static final String DELTA_TIME = "Delta Time";
  public static final String TIME = "Time";
  /**
   * The four time fields are computed from cycles and the CPU frequency and are added only when
   * cpuHzFrequency is non-zero.
   */
  public static final String NANOSECS = "Nano Secs";
  public static final String MICROSECS = "Micro Secs";
  public static final String MILLISECS = "Milli Secs";
  public static final String SECS = "Secs";

  // STM specific column names
  public static final String STM_MASTER_ID = "Master ID";
  /**
   * STM local timestamps follow the same scheme: the local delta column and an accumulated Local
   * Timestamp field.
   */
  public static final String LOCAL_DELTA_TIME = "Local Delta Timestamp";
  public static final String LOCAL_TIME = "Local Timestamp";
  
  // F2838x specific column names
  public static final String TRACE_STATUS_BINARY = "Trace Status" + BINARY;
  public static final String TRACE_STATUS = "Trace Status";
  public static final String XDS560T_STATUS_BINARY = "XDS560T Status" + BINARY;
  public static final String XDS560T_STATUS = "XDS560T Status";
  public static final String LOAD_ADDRESS = "Load Address";
  public static final String STALL_CYCLE_DATA = "Stall Cycle Data";
  public static final String STALL_CYCLE_DATA_BINARY = "Stall Cycle Data" + BINARY;
  public static final String MEMORY_CACHE_EVENT = "Memory Event";
  public static final String MEMORY_CACHE_EVENT_BINARY = "Memory Event" + BINARY;
  public static final String EXTERNAL_EVENT = "External Event";
  public static final String TARGET_STATE_DESCRIPTOR = "Target State Descriptor";

  // Other names
  public static final String TRACE_POSITION_FIELD = "Trace Position Data";
  public static final String DATA = "Data";
  public static final String CLASS = "Class";
  public static final String TRACE_STATUS_FLAGS = "Trace Status Flag";

  // Status Info
  public static final String TDS_STATUS_NO_PROGRAM_LOADED = "TDS_STATUS_NO_PROGRAM_LOADED";
  /**
   * Key attached to every StatusInfo metadata item this block sends about decoder creation.
   */
  public static final String TDS_STATUS = "TDS_STATUS";

  /**
   * Direction value passed to engine.goToTracePosition when indexing resumes at a saved trace
   * position.
   */
  public static class Direction {
    public static int Forward = 1;
  }
  
  /**
   * Set by configureForIndexing for the matching architecture and cleared by restoreFromIndexing;
   * DSP indexing has no such flag.
   */
  boolean isSTMIndexing = false;
  boolean isITMIndexing = false;
  boolean isARMIndexing = false;
  /**
   * Smallest field sets selected while indexing, so that only the values needed to rebuild the
   * index are unpacked.
   */
  private final String[] fieldSelectionForIndexingDSP = new String[] { CYCLE };
  private final String[] fieldSelectionForIndexingSTM = new String[] { TIME, STM_MASTER_ID, LOCAL_TIME };
  private final String[] fieldSelectionForIndexingITM = new String[] { TIME };
  private final String[] fieldSelectionForIndexingARM = new String[] { CYCLE };
  /**
   * Selection saved by configureForIndexing and put back by restoreFromIndexing.
   */
  String[] savedFieldSelection;
  
  // =========================================================================

  public synchronized void setFlow(boolean value)
  {
    // Any pending seek-mode configuration is applied before flow changes, in both directions; a
    // failure aborts the call with DataFlowException.
    if (engine.configureTraceSeekModeNeeded) {
      if (!engine.configureTraceSeekMode()) {
        throw new DataFlowException();
      }
    }

    // Turning flow on creates the decoder lazily, with errors reported. A DataFlowException is
    // thrown if the decoder still could not be created.
    if (value) {
      if (!decoderCreated)
        createTraceDecoder(false);
      if (!decoderCreated) {
        throw new DataFlowException();
      }

      // The engine thread is started on first use and only resumed afterwards; goOn is called
      // while holding the engine's monitor.
      if (!engine.isAlive())
        engine.start();
      else
        synchronized(engine) {
          engine.goOn();
        }
    
      flow = true;
    }
    else {
      // flow is cleared and the engine paused inside the same monitor, so the engine does not see
      // one change without the other.
      synchronized(engine) {
        flow = false;
        engine.pause();
      }
    }

  }
  
  /**
   * lock and unlock do nothing while the block is not attached to a model.
   */
  void lock() {
    if (model != null)
      model.lock();
  }
  
  void unlock() {
    if (model != null)
      model.unLock();
  }

  /**
   * Always reports not stopped or halted.
   */
  public boolean isStoppedOrHalted() {
    return false;
  }
  
  public boolean isPaused() {
    return engine.paused;
  }
  
  public boolean isEndOfData() {
    return engine.endOfData;
  }
  
  /**
   * Returns the flag and clears it; a second call returns false until the flag is set again.
   */
  public boolean isFurthestDecodedRecordUpdated() {
    boolean updated = furthestDecodedRecordUpdated;
    furthestDecodedRecordUpdated = false;
    return updated;
  }
  
  /**
   * Returns the engine's per-request counter, which runAndStopAfter resets to 0 before each run.
   */
  public int getSampleCount() {
    return engine.sampleCountPerRequest;
  }  
  
  /**
   * Listeners are kept in registration order; the list allows duplicates, so a listener added
   * twice is called twice.
   */
  private ArrayList<IBuffer.IDiscontinuityEvent> discontinuityEventHandlers =
      new ArrayList<IBuffer.IDiscontinuityEvent>();
  
  public boolean addDiscontinuityEventListener(IBuffer.IDiscontinuityEvent discontinuityEvent) {
    return discontinuityEventHandlers.add(discontinuityEvent);
  }
  
  public boolean removeDiscontinuityEventListener(IBuffer.IDiscontinuityEvent discontinuityEvent) {
    return discontinuityEventHandlers.remove(discontinuityEvent);
  }

  /**
   * Calls each registered listener in turn with the same info string.
   */
  public void fireDiscontinuityEvent(String infoString) {
    for (int i = 0; i < discontinuityEventHandlers.size(); i++) {
      discontinuityEventHandlers.get(i).onDiscontinuity(infoString);
    }
  }

  /**
   * Set by disableOutput and by configureForIndexing, and cleared by restoreFromIndexing and
   * reset.
   */
  boolean outputDisabled = false;
  
  /**
   * Chooses record storage in createTraceDecoder: false uses a single record, true configures
   * storage block 0. When false, runAndStopAfter also adds the records to skip to the requested
   * count.
   */
  boolean blockProcessing = false;
  
  // -----------------------------------------------------------------------------
  
  class Field {
    String name;
    Class type;
    /**
     * The TD suffix marks values copied from the decoder's column description.
     */
    int byteSizeTD; // length of this field in the trace row
    int offsetTD;  // offset of this field in the trace row
    /**
     * Copied from the decoder's per-column inputs array.
     */
    int inputTD;
    int columnNumberTD;  // column number in the trace decoder
    /**
     * String length limit for the column, copied from the decoder's per-column data.
     */
    int maxStringSizeTD;
    boolean canReturnStringTD;
    /**
     * Single bit selecting this column inside its byte of the row's valid bits, computed as 1 <<
     * (column % 8); for example, column 9 gives 0x02 in the second valid byte.
     */
    byte validMaskTD; // valid mask
    IChannelDescriptor.DisplayFormat displayFormat;
    /**
     * Channel metadata for the field, such as TimeInfo; every existing slot gets a fresh list at
     * the start of each decoder creation.
     */
    ArrayList<IMetadata> metadata = new ArrayList<IMetadata>();
    
    /**
     * Strategy object that converts this field's bytes in a decoded row into the channel record
     * value.
     */
    TraceFieldUnpacker.IUnpackToFieldMethod unpackMethod;

    /**
     * -1 marks a field that is not yet tied to a decoder column.
     */
    Field(String name, Class type) {
      this.name = name;
      this.type = type;
      columnNumberTD  = -1;
    }

    /**
     * Used for slots filled by createTraceDecoder, which sets every attribute itself.
     */
    Field() {
    }
    /**
     * Returns true for every field.
     */
    boolean isStringLookup(){ // is field a string lookup access
      return (true);
    }
  }

  // -----------------------------------------------------------------------------
  
  private EndpointInfo endpointInfo;
  
  DataModel getDataModel() {
    return model;
  }
  
  /**
   * Default constructor. Registers all fields.
   */
  public TraceDataSource()
  {
    // Each helper gets this instance plus the helpers it calls. The engine receives storage,
    // index, selector and export, and the index receives the unpacker and engine.
    fieldSelector.initialize(this);
    dataStorage.initialize(this);
    engine.initialize(this, dataStorage, traceIndex, fieldSelector, stmExport);
    fieldUnpacker.initialize(this, engine, dataStorage);
    traceIndex.initialize(this, fieldUnpacker, engine);
    stmExport.initialize(this, dataStorage);

    // Creates the placeholder channel and output before the bean properties are adjusted.
    setupChannels();

    BeanInfo bInfo = null;
    try {
      // Marks the file names, connected CPU and CPU frequency properties as transient through
      // their bean descriptors, so they are left out when the block's properties are persisted.
      bInfo = Introspector.getBeanInfo(TraceDataSource.class);
    } catch (IntrospectionException e) {
      e.printStackTrace();
    }
    PropertyDescriptor[] pProperties = bInfo.getPropertyDescriptors();
    for (int i = 0; i < pProperties.length; i++) {
      PropertyDescriptor pProperty = pProperties[i];
      if (pProperty.getName().equals("traceDataFileName")) {
        pProperty.setValue("transient", Boolean.TRUE); // Exclude property from persistance
      }
      if (pProperty.getName().equals("programFileName")) {
        pProperty.setValue("transient", Boolean.TRUE); // Exclude property from persistance
      }
      if (pProperty.getName().equals("connectedCPU")) {
        pProperty.setValue("transient", Boolean.TRUE); // Exclude property from persistance
      }
      if (pProperty.getName().equals("cpuHzFrequency")) {
        pProperty.setValue("transient", Boolean.TRUE); // Exclude property from persistance
      }
    }
  }

  // Defines a static channel. Fields must be registered manually to it.
  private void setupChannels() {
    // numberOfFields is reset to 0 by initializeDefaultFieldDefinition, so the loop below adds no
    // fields at construction; real fields arrive with createTraceDecoder.
    traceChannelDescriptor = new ChannelDescriptor("Trace Log");

    initializeDefaultFieldDefinition();

    // Add fields to the channel descriptor
    for (int i = 0; i < numberOfFields; i++) {
      traceChannelDescriptor.addField(fields[i].name, fields[i].type);
    }
    
    // Static output initialization
    traceLogOutput = new Output();
    traceLogOutput.setFormat(traceChannelDescriptor);
    // Placed at index 0 ahead of any existing outputs, which getOutput(0) relies on.
    outputs.add(0, traceLogOutput);
    
  }

  
  /**
   * Allocates fresh 99-slot arrays for visible and internal fields; all slots start null and are
   * filled by createTraceDecoder.
   */
  private void initializeDefaultFieldDefinition() {
    numberOfFields = 0; // Number of fields that have valid data
    
    fields = new Field[maxNumberOfFields];
    internalFields = new Field[maxNumberOfFields];    
  }

  
  /**
   * Checks that the tdf file can be opened and read.
   * 
   * @param name
   *            - name of tdf file
   * @param report
   *            - when set, no error is logged for a missing file name
   * @return 'true' if file exists and allows reading;
   *         'false' otherwise
   */
  public static boolean checkTDFFile(String name, boolean report)
  {
    // A missing or empty name is logged only when report is false. The extension, open and read
    // errors that follow are logged in either case.
    if (name == null || name.equals("")) {
      if (!report)
        Logger.error("No TDF filename specified!");
      return false;
    }

    // Check all parameters and restrictions for tdf file name
    if (!name.endsWith(".tdf")) {
      // Only names ending exactly in ".tdf" are accepted; the check is case-sensitive.
      Logger.error("TDF filename has invalid extension!");
      return false;
    }

    // Check existence of a tdf file
    FileInputStream tdFile;
    try {
      // The name is opened as given, without resolving it through the solution manager.
      tdFile = new FileInputStream(name);
    }
    catch (FileNotFoundException e) {
      Logger.error("TDF file not found: " + name, e);
      return false;
    }

    // Try reading the start of the file
    try {
      // Reads at most the first four bytes, and only if that many are available; the bytes are not
      // examined, so success means the file opens and reading did not throw.
      byte[] readBuffer = new byte[4];
      if (tdFile.available() >= 4)
        tdFile.read(readBuffer);
    }
    catch (IOException e) {
      Logger.error("Unable to determine type of TDF file: " + name, e);
      return false;
    }
    finally {
      try {
        // Errors while closing are ignored and do not change the result.
        tdFile.close();
      }
      catch (IOException e) {
      }
    }
    return true;
  }

  public boolean isKeepChannelFormat() {
    return keepChannelFormat;
  }

  public void setKeepChannelFormat(boolean keepChannelFormat) {
    this.keepChannelFormat = keepChannelFormat;
  }

  /**
   * In CPU mode the decoder is not built at configure time. In file mode it is built with report
   * set to true, so a missing file name is not logged here.
   */
  @Override
  public void configure(DataModel model) throws DataModel.ConfigurationException
  {
    super.configure(model);
    if (traceSourceMode.equals(TRACE_SOURCE_MODE_CPU))
      return;
    if (!decoderCreated)
      createTraceDecoder(true);
  }

  public boolean getFlow()
  {
    return flow;
  }

  /**
   * Progress reporting is not supported: the setter does nothing and the getter returns null.
   */
  public synchronized void setProgress(IProgress.ISource progress)
  {
  }

  public IProgress.ISource getProgress()
  {
    return null;
  }

  /**
   * A pure source block with no inputs.
   */
  public int getNumInputs()
  {
    return 0;
  }

  public IDataProcessor.IInput getInput(int index)
  {
    return null;
  }
  
  /**
   * Teardown order: the index is deleted or cleared first, then the overlay mode is saved, then
   * the decoder and finally the trace client are destroyed.
   */
  public synchronized void reset()
  {
    // If the decoder is kept alive, the index is only cleared so that
    // the trace stream doesn't have to be decoded from the beginning again.
    if (!keepDecoderAlive) {
      traceIndex.deleteIndex();
    } else {
      traceIndex.clearIndex();
    }

    // Reset internal data
    outputDisabled = false;

    // Nothing native is touched when no client exists, handle -1.
    if (traceClientHandle != -1) {
      if (decoderCreated) {
        // Keep last overlay mode so that it can be restored on decoder creation.
        if (JTRACE.AreOverlaysSupported(traceClientHandle)) {
          // The overlay mode is read before the decoder is destroyed so createTraceDecoder can
          // restore it later.
          overlayAnalysisMode = JTRACE.GetOverlayAnalysisMode(traceClientHandle);
        }
        // Now destroy decoder
        if (!keepDecoderAlive) {
          JTRACE.DestroyDecoder(traceClientHandle);
          decoderCreated = false;
        }
        // Seek mode, STM export, the cycle seed and the gaps count are reset even when the decoder
        // is kept alive.
        engine.resetTraceSeekMode();
        stmExport.reset();
        fieldUnpacker.seedCycleValues(0, null);
        gapsAndErrorsCount = 0;

        if (!keepDecoderAlive)
          engine.resetDecoderBuffers();
      }
      // Destroying the client returns the handle to -1, so the next createTraceDecoder creates a
      // new client.
      if (!keepDecoderAlive) {
        // Now destroy trace client
        JTRACE.DestroyTraceClient(traceClientHandle);
        traceClientHandle = -1;
      }
    }
  }
  
  // Sets number of samples the user wants to receive and activates data flow.
  public void runAndStopAfter(int numberOfSamplesRequested) {
    // This doesn't make sense if no value is specified.
    if (numberOfSamplesRequested > 0) {
      // Values of 0 or below leave everything unchanged and do not start the flow.
      engine.numberOfSamplesRequested = numberOfSamplesRequested;
      
      // In single-stream mode the records to skip are decoded as part of the same run; for
      // example, 100 requested with 20 to skip sets the engine target to 120.
      if (!blockProcessing) {
        // Skipped records are taken as well, so we don't have to seek twice
        engine.numberOfSamplesRequested += traceIndex.recordsToSkip;
      }
      
      engine.sampleCountPerRequest = 0;
      // Can throw DataFlowException from setFlow if seek configuration or decoder creation fails.
      setFlow(true);
    }
  }
  
  // =========================================================================

  // On detach the trace decoder is destroyed and the record storage is released.
  public void onDetached() {
    // Forces a full teardown of decoder and client, whatever setKeepDecoderAlive set earlier.
    keepDecoderAlive = false;
    reset();
    
    // Flags the engine to end after the native state is released, then frees the stored records.
    engine.destroyRequested = true;
    dataStorage.clear();
  }

  public static Object getProgressInfo() {
    return new PropertyInfo(7);
  }

  public void setTraceSourceMode(String traceSourceMode) {
    this.traceSourceMode = traceSourceMode;
  }

  public String getTraceSourceMode() {
    return traceSourceMode;
  }

  /**
   * Lists the two accepted modes for the property editor.
   */
  public Object getTraceSourceModeInfo() {
    String[] traceSourceModes = new String[2];
    traceSourceModes[0] = TRACE_SOURCE_MODE_FILE;
    traceSourceModes[1] = TRACE_SOURCE_MODE_CPU;
    return new PropertyInfo(traceSourceModes);
  }

  public void setConnectedCPU(String connectedCPUName) {
    this.connectedCPUName = connectedCPUName;
  }

  public String getConnectedCPU() {
    return connectedCPUName;
  }

  public void setTraceDataFileName(String name) {
    // if name is the same, then do nothing
    if (fileNameTDF != null && name != null)
      if (name.compareTo(fileNameTDF) == 0)
        return;
    
    // Old and new names are captured before reset so the change event carries both.
    String oldName = fileNameTDF;
    String newName = name;
    
    try {      
      // The model lock is held across the teardown and the field update; unlock runs in finally
      // even if reset throws.
      lock();
      reset();

      fileNameTDF = name;

      // File.length() returns 0 when the file does not exist; a cleared name has size 0 too.
      tdfFileSize = 0;
      // The name is resolved to an absolute path through the solution manager before its length is
      // read.
      if (fileNameTDF != null)
        tdfFileSize = new File(SolutionManager.getDefault().findAbsoluteFileName(fileNameTDF)).length();
      
      // The change event is fired only while the block is attached to a model.
      if (model != null)
        model.firePropertyChangeEvent(this, "TraceDataFileName", oldName, newName);
    }
    finally {
      unlock();
    }
  }

  public String getTraceDataFileName() {
    return fileNameTDF;
  }

  public static Object getTraceDataFileNameInfo() {
    return new PropertyInfo(1);
  }

  /**
   * Passing null clears the name, tears down the decoder and sets the file size to 0.
   */
  public void resetTraceDataFileName() {
    setTraceDataFileName(null);
  }

  /**
   * Mirrors setTraceDataFileName: the same name is ignored, otherwise the decoder is torn down
   * under the model lock and a change event is fired.
   */
  public void setProgramFileName(String name) {
    // if name is the same, then do nothing
    if (fileNameProgram != null && name != null)
      if (name.compareTo(fileNameProgram) == 0)
        return;

    String oldName = fileNameProgram;
    String newName = name;

    try {
      lock();
      reset();
      fileNameProgram = name;
      if (model != null)
        model.firePropertyChangeEvent(this, "ProgramFileName", oldName, newName);
    }
    finally {
      unlock();
    }
  }

  public String getProgramFileName() {
    return fileNameProgram;
  }

  public static Object getProgramFileNameInfo() {
    return new PropertyInfo(1);
  }

  public void resetProgramFileName() {
    setProgramFileName(null);
  }

  /**
   * createTraceDecoder overwrites this with the client's value unless the receiver name is "ETB".
   */
  public void setCpuHzFrequency(double cpuHzFrequency) {
    this.cpuHzFrequency = cpuHzFrequency;
  }

  public double getCpuHzFrequency() {
    return cpuHzFrequency;
  }

  public static Object getCpuHzFrequencyInfo() {
    PropertyInfo propInfo = new PropertyInfo(6);
    propInfo.setCategory(STATUS_PROPERTY_CATEGORY);
    return propInfo;
  }

  /**
   * Returns -1 while no native client exists.
   */
  public int GetTraceClientHandle() {
    return traceClientHandle;
  }

  /**
   * Returns 0 when there is no client.
   */
  public double GetSeekReadSeconds() {
    if (traceClientHandle >= 0)
      return JTRACE.GetSeekReadSeconds(traceClientHandle);
    else
      return 0;
  }

  /**
   * Converts the engine's nanosecond total to seconds; for example, 2,500,000,000 becomes 2.5.
   */
  public double getSendTraceDataSeconds() {
    return engine.performanceSendTraceData / 1000000000.0;
  }

  /**
   * Takes effect at the next reset, which decides whether the decoder and client survive.
   */
  public void setKeepDecoderAlive(boolean keepDecoderAlive) {
    this.keepDecoderAlive = keepDecoderAlive;
  }

  /**
   * The flag is stored on the field unpacker.
   */
  public void setRepeatCycleFieldValue(boolean repeatCycleFieldValue) {
    fieldUnpacker.repeatCycleFieldValue = repeatCycleFieldValue;
  }

  public long getTdfFileSize() {
    return tdfFileSize;
  }

  /**
   * These three calls pass through to the STM export helper.
   */
  public void enableDataExport(boolean enable) {
    stmExport.enableDataExport(enable);
  }

  public void setStmDataExportChannelRange(int startChannel, int stopChannel) {
    stmExport.setStmDataExportChannelRange(startChannel, stopChannel);
  }

  public DataStreamOutput getDataStreamOutput() {
    return stmExport.getDataStreamOutput();
  }

  /**
   * Stores the flag in outputDisabled.
   */
  public void disableOutput(boolean disable) {
    this.outputDisabled = disable;
  }
  
  public void enableBlockProcessing(boolean enable) {
    this.blockProcessing = enable;
  }
  
  /**
   * Creates the decoder if needed and returns quietly if that fails. Otherwise it disables output,
   * saves the current selection and switches to the minimal fields for the first matching
   * architecture, checked in the order STM, ITM, ARM, DSP.
   */
  public void configureForIndexing() {
    if (!decoderCreated) {
      createTraceDecoder(false);
    }
    if (!decoderCreated)
      return;

    // Disable output
    disableOutput(true);
    
    // Change field selection
    savedFieldSelection = getSelectedFields();
    
    if (isSTM) {
      selectFields(fieldSelectionForIndexingSTM);
      // Indexing continues from the record after the furthest one already decoded. The saved
      // absolute and local cycle values are seeded so the accumulated Time fields continue from
      // there instead of from 0.
      traceIndex.currentRecord = traceIndex.furthestDecodedRecord+1;
      fieldUnpacker.seedCycleValues(traceIndex.furthestAbsoluteCycleValue, traceIndex.furthestAbsoluteLocalCycleValue);
      isSTMIndexing = true;
    }
    else if (isITM) {
      selectFields(fieldSelectionForIndexingITM);
      traceIndex.currentRecord = traceIndex.furthestDecodedRecord+1;
      fieldUnpacker.seedCycleValues(traceIndex.furthestAbsoluteCycleValue, traceIndex.furthestAbsoluteLocalCycleValue);
      isITMIndexing = true;
    }
    else if (isARM) {
      // ARM resumes after the furthest decoded record but seeds no cycle values.
      traceIndex.currentRecord = traceIndex.furthestDecodedRecord+1;
      selectFields(fieldSelectionForIndexingARM);
      isARMIndexing = true;
    }
    else if (isDSP) {
      selectFields(fieldSelectionForIndexingDSP);
      
      // DSP resumes only if records exist. It restarts at the furthest decoded record itself,
      // restores the current and next absolute cycle values, and seeks the engine forward to that
      // record's saved trace position.
      if (getRecordCount() > 0) {
        traceIndex.currentRecord = traceIndex.furthestDecodedRecord;
        fieldUnpacker.seedCycleValues(traceIndex.furthestAbsoluteCycleValue, null);
        fieldUnpacker.seedNextCycleValue(traceIndex.furthestNextAbsoluteCycleValue);
        engine.goToTracePosition(traceIndex.furthestTpos, 0, Direction.Forward);
      }
    }
  }
  
  /**
   * Meant to follow configureForIndexing: it reinstates the saved selection, re-enables output and
   * clears all indexing flags.
   */
  public void restoreFromIndexing() {
    selectFields(savedFieldSelection);
    disableOutput(false);

    isARMIndexing = false;
    isSTMIndexing = false;
    isITMIndexing = false;
  }

  public String[] getSelectedFields() {
    return fieldSelector.getSelectedFields();
  }
  
  /* UI: setter for block capacity. */  
  public void configureRecordStorageBlockCapacity(int capacity) {
    dataStorage.configureRecordStorageBlockCapacity(capacity);
  }
  
  public void configureRecordStorageBlock(int recordStorageBlockNumber) {
    dataStorage.configureRecordStorageBlock(recordStorageBlockNumber);
  }
  
  public int getRecordStorageBlockCapacity() {
    return dataStorage.getRecordStorageBlockCapacity();
  }

// -----------------------------------------------------------------------------
  
  public void goToRecord(long recordNumber) {
    // Record navigation and indexing control are passed to the TraceIndex helper.
    traceIndex.goToRecord(recordNumber);
  }

  public long getRecordCount() {
    return traceIndex.getRecordCount();
  }

  public void clearRecords() {
    traceIndex.clearRecords();
  }
  
  public  void selectFields(String[] fieldsToSelect) {
    fieldSelector.selectFields(fieldsToSelect);
  }

  public void enableIndexing(int indexingLevel) {
    traceIndex.enableIndexing(indexingLevel);
  }

  public boolean isIndexingComplete() {
    return traceIndex.isIndexingComplete();
  }

  public void disableIndexing() {
    traceIndex.disableIndexing();
  }
  
  
  // =======================================================================


  public void setEndpointInfo(EndpointInfo endpointInfo) {
    // Stored here and sent as metadata each time a decoder is created.
    this.endpointInfo = endpointInfo;
  }
  
  public EndpointInfo getEndpointInfo() {
    return endpointInfo;
  }
  

  // ---------------------------------------------------------------------

  public void createTraceDecoder(boolean report) {
    // Cleared first so that every early return below leaves the block marked as having no decoder.
    decoderCreated = false;

    // An existing client is reused; a new one is created only when the handle is -1, and failure
    // is reported as an error status.
    if (traceClientHandle == -1) {
      // Create client resource for trace receiver
      traceClientHandle = JTRACE.CreateTraceClient();
      if (traceClientHandle == -1) {
        sendMetadata(new StatusInfo(Level.ERROR,
                                    "Fatal Error: Failed to create Trace Client.",
                                    TDS_STATUS));
        return;
      }
    }
    
    String decoderError = null;
    
    // Create Trace Decoder
    if (traceSourceMode.equals(TRACE_SOURCE_MODE_FILE)) {
      // The report flag is passed through, so only callers passing false get a log entry for a
      // missing name.
      if (!checkTDFFile(fileNameTDF, report)) {
        return; 
      }
      // The header must be read before the architecture flags are queried, since the flags come
      // from the client after loading it.
      if (!JTRACE.ReadTDFHeader(traceClientHandle, fileNameTDF)) {
        sendMetadata(new StatusInfo(Level.ERROR,
                                    "Fatal Error: Failed to read TDF header.",
                                    TDS_STATUS));
        return;
      }

      isSTM = JTRACE.isSTM(traceClientHandle);
      isITM = JTRACE.isITM(traceClientHandle);
      isARM = JTRACE.isARM(traceClientHandle);
      isDSP = JTRACE.isDSP(traceClientHandle);

      // The decoder returns an error string; null or empty means success.
      decoderError = JTRACE.CreateDecoder(traceClientHandle,
                                          fileNameTDF,
                                          fileNameProgram);
    }
    else {
      // CPU mode loads CPU info and then the CPU clock from the channel server before the flags
      // are read and the decoder is created; a failure at either step stops with an error status.
      if (traceSourceMode.equals(TRACE_SOURCE_MODE_CPU)) {
        // With no CPU name, no decoder is created and creation stops here.
        if (connectedCPUName != null) {

          if (!JTRACE.FillCPUInfoFromChannelServer(traceClientHandle,
                                                   connectedCPUName)) {
            sendMetadata(new StatusInfo(Level.ERROR,
                                        "Fatal Error: Failed to fill CPU Info from Channel Server.",
                                        TDS_STATUS));
            return;
          }

          if (!JTRACE.FillCPUClockFromChannelServer(traceClientHandle,
                                                    connectedCPUName)) {
            sendMetadata(new StatusInfo(Level.ERROR,
                                        "Fatal Error: Failed to fill CPU Clock from Channel Server.",
                                        TDS_STATUS));
            return;
          }

          isSTM = JTRACE.isSTM(traceClientHandle);
          isITM = JTRACE.isITM(traceClientHandle);
          isARM = JTRACE.isARM(traceClientHandle);
          isDSP = JTRACE.isDSP(traceClientHandle);
          decoderError = JTRACE.CreateDecoder(traceClientHandle,
                                              connectedCPUName);
        } else {
          if (!report)
            Logger.error("No CPU specified!", getName());
          return;
        }
      } else {
        // Any mode other than File or CPU is logged as an error and nothing is created.
        Logger.error("Illegal trace source mode.", getName());
        return;
      }
    }

    // A non-empty error string stops creation with an error status; the client stays open.
    if (decoderError != null && !decoderError.equals("")) {
      sendMetadata(new StatusInfo(Level.ERROR,
                                  "Fatal Error: Failed to create Trace Decoder (" +
                                  decoderError + ")", TDS_STATUS));
      return;
    }
    
    // Get header info
    numberOfColumnsTD = JTRACE.GetNumOfColumns(traceClientHandle);
    // Parallel arrays with one slot per decoder column, filled by GetColumnNames.
    String[] columnNames = new String[numberOfColumnsTD];
    int[] columnSizes = new int[numberOfColumnsTD];
    int[] maxStringSizes = new int[numberOfColumnsTD];
    boolean[] canReturnStrings = new boolean[numberOfColumnsTD];
    int[] offsets = new int[numberOfColumnsTD];
    int[] inputs = new int[numberOfColumnsTD];
    
    JTRACE.GetColumnNames(traceClientHandle,
                          columnNames,
                          columnSizes,
                          canReturnStrings,
                          offsets,
                          inputs);

    // The ETB receiver provides no clock frequency
    if (!JTRACE.GetReceiverName(traceClientHandle).equals("ETB"))
      cpuHzFrequency = JTRACE.GetCPUHzFrequency(traceClientHandle);
    // Only DSP and ARM warn about a missing frequency; STM and ITM still record it in TimeInfo,
    // even when it is 0.
    if ((isDSP || isARM) && cpuHzFrequency == 0) {
      sendMetadata(new StatusInfo(Level.WARNING,
                                  "Clock frequency not available. Cannot provide time in seconds.",
                                  TDS_STATUS, false));
    }

    // Row size is the sum of all column byte sizes.
    sampleByteSizeTD = 0;
    for (int i = 0; i < numberOfColumnsTD; i++)
      sampleByteSizeTD += columnSizes[i];

    // Cleared before the scan and set again only if a Trace Status Flag column is found.
    gapsAndErrorsFlagSupported = false;
    
    // Next free visible slot. One column can yield no field, one field, or several, such as raw
    // plus string, or delta plus accumulated plus four time fields.
    int fieldNumber = 0;
   
    // i - loop for TD column numbers
    int numberOfInternalFieldsTemp = 0;
    // The local alias shadows this.fields. Each existing slot, including leftovers past the old
    // count, gets a new metadata list so that TimeInfo from a previous decoder does not pile up.
    Field fields[] = this.fields;
    for (int i = 0; i < maxNumberOfFields; i++)
      if (fields[i] != null)
        fields[i].metadata = new ArrayList<IMetadata>();
    String columnName;
    for (int i = 0; i < numberOfColumnsTD; i++) {
      columnName = "";
      // Name of the string field that accompanies a binary column
      String columnNameBinary = "";
      
      // Translates the decoder's column names, short and space-padded forms included, into this
      // block's names; unmatched names pass through unchanged. "Cycles" becomes Cycle on ARM and
      // Delta Cycles elsewhere, and STM/ITM "Timestamp" becomes Delta Time.
      String traceSourceName = "";
      if (columnNames[i].equals(PROGRAM_ADDRESS))
        traceSourceName = PROGRAM_ADDRESS;
      else if (columnNames[i].equals("Program Data"))
          traceSourceName = PROGRAM_DATA;
      else if (columnNames[i].equals("Read Size (In Bits)"))
        traceSourceName = READ_SIZE_IN_BITS;
      else if (columnNames[i].equals("Write Size (In Bits)"))
        traceSourceName = WRITE_SIZE_IN_BITS;
      else if (columnNames[i].equals("Trace Status"))
        traceSourceName = TRACE_STATUS;
      else if (columnNames[i].equals("TI 560T Status"))
        traceSourceName = XDS560T_STATUS;
      else if (!isARM && columnNames[i].equals("Cycles"))
        traceSourceName = DELTA_CYCLES;
      else if (isARM && columnNames[i].equals("Cycles"))
        traceSourceName = CYCLE;
      else if (columnNames[i].equals("Cycles"))
        traceSourceName = DELTA_CYCLES;
      else if ((isSTM || isITM) && columnNames[i].equals("Timestamp"))
        traceSourceName = DELTA_TIME;
      else if (isSTM && columnNames[i].equals("Local Timestamp"))
        traceSourceName = LOCAL_DELTA_TIME;
      else if (isSTM && columnNames[i].equals("Local TS"))
        traceSourceName = LOCAL_DELTA_TIME;
      else if (columnNames[i].equals("Cycle_Count"))
        traceSourceName = DELTA_CYCLES;
      else if (columnNames[i].equals("Target State Data"))
          traceSourceName = TARGET_STATE_DESCRIPTOR;
      else if (columnNames[i].equals("Memory/Cache Event"))
          traceSourceName = MEMORY_CACHE_EVENT;
      else if (columnNames[i].equals("Prg_Addr"))
          traceSourceName = PROGRAM_ADDRESS;
      else if (columnNames[i].equals("LoadAddr"))
          traceSourceName = LOAD_ADDRESS;
      else if (columnNames[i].equals("Prg_Data"))
          traceSourceName = PROGRAM_DATA;
      else if (columnNames[i].equals("Rd_Addr "))
          traceSourceName = READ_ADDRESS;
      else if (columnNames[i].equals("    Rd_Data     "))
          traceSourceName = READ_DATA;
      else if (columnNames[i].equals("RS"))
          traceSourceName = READ_SIZE_IN_BITS;
      else if (columnNames[i].equals("Wrt_Addr"))
          traceSourceName = WRITE_ADDRESS;
      else if (columnNames[i].equals("    Wrt_Data    "))
          traceSourceName = WRITE_DATA;
      else if (columnNames[i].equals("WS"))
          traceSourceName = WRITE_SIZE_IN_BITS;
      else if (columnNames[i].equals("Dcdr"))
          traceSourceName = TRACE_STATUS;
      else if (columnNames[i].equals("PE"))
          traceSourceName = MEMORY_CACHE_EVENT;
      else if (columnNames[i].equals("LS"))
          traceSourceName = STALL_CYCLE_DATA;
      else if (columnNames[i].equals("EE"))
          traceSourceName = EXTERNAL_EVENT;
      else if (columnNames[i].equals("TSD"))
          traceSourceName = TARGET_STATE_DESCRIPTOR;
      else
        traceSourceName = columnNames[i];
      
      // Init canReturnString and binary names
      boolean canReturnString = canReturnStrings[i];
      // Memory-event and stall columns are always given the binary suffix, even when the decoder
      // reports no string form; they are decoded to text by dedicated unpackers further down.
      if (!canReturnString &&
          (traceSourceName.equals(MEMORY_CACHE_EVENT) ||
           traceSourceName.equals(STALL_CYCLE_DATA))) {
        canReturnString = true;
      }
      if (canReturnString) {
        columnNameBinary = traceSourceName;
        traceSourceName += BINARY;
      }

      // With several columns per byte, each column checks its own bit; for example, column 12 gets
      // 1 << 4 = 0x10 in the second valid byte.
      short validMask = (short)(1 << (i % 8));
      // Intermediate storage
      columnName = traceSourceName;      
      
      // Existing slot objects are reused and overwritten attribute by attribute; type and unpack
      // method are set below according to byte size.
      if (fields[fieldNumber] == null) {
        fields[fieldNumber] = new Field();        
      }
      fields[fieldNumber].name = columnName;
      fields[fieldNumber].columnNumberTD = i;
      fields[fieldNumber].byteSizeTD = columnSizes[i];
      fields[fieldNumber].maxStringSizeTD = maxStringSizes[i];
      // Stores the decoder's original string flag, not the value forced for memory and stall
      // columns.
      fields[fieldNumber].canReturnStringTD = canReturnStrings[i];
      fields[fieldNumber].offsetTD = offsets[i];
      fields[fieldNumber].inputTD = inputs[i];
      fields[fieldNumber].validMaskTD = (byte)validMask;
      // Delta counters are shown in decimal, everything else in hex.
      if (columnName.equals(LOCAL_DELTA_TIME) ||
          columnName.equals(DELTA_TIME) ||
          columnName.equals(DELTA_CYCLES))
        fields[fieldNumber].displayFormat = IChannelDescriptor.DisplayFormat.Decimal;
      else
        fields[fieldNumber].displayFormat = IChannelDescriptor.DisplayFormat.Hex;

      // An STM/ITM delta time is tagged as ticks at the current CPU frequency.
      if ((isSTM || isITM) && columnName.equals(DELTA_TIME)) {
        TimeInfo timeInfo = new TimeInfo();
        timeInfo.setUnit(TimeUnit.TICKS);
        timeInfo.setFrequencyInHz(cpuHzFrequency);
        fields[fieldNumber].metadata.add(timeInfo);
      }
      
      // Add correct unpack method. type and display format from the underlying column
      int fieldFound = 1;
      // Byte size chooses type and unpacker. A 1-byte Master ID gets its own unpacker, sizes 1, 2,
      // 4 and 8 map to unsigned types, and anything above 8 becomes a Label. Other sizes such as 3
      // or 6 leave fieldNumber unchanged, so the next field overwrites the slot.
      if (fields[fieldNumber].byteSizeTD == 1 && columnName.equals(STM_MASTER_ID)) {
        fields[fieldNumber].type = UByte.class;
        fields[fieldNumber].unpackMethod = fieldUnpacker.new unpackToFieldStmMasterId();
      } else if (fields[fieldNumber].byteSizeTD == 1) {
        fields[fieldNumber].type = UByte.class;
        fields[fieldNumber].unpackMethod = fieldUnpacker.new unpackToFieldUByte();
      } else if (fields[fieldNumber].byteSizeTD == 2) {
        fields[fieldNumber].type = UShort.class;
        fields[fieldNumber].unpackMethod = fieldUnpacker.new unpackToFieldUShort();
      } else if (fields[fieldNumber].byteSizeTD == 4) {
        fields[fieldNumber].type = UInteger.class;
        fields[fieldNumber].unpackMethod = fieldUnpacker.new unpackToFieldUInteger();
      } else if (fields[fieldNumber].byteSizeTD == 8) {
        fields[fieldNumber].type = ULong.class;
        fields[fieldNumber].unpackMethod = fieldUnpacker.new unpackToFieldULong();
      } else if (fields[fieldNumber].byteSizeTD > 8) {
        fields[fieldNumber].type = Label.class;
        fields[fieldNumber].unpackMethod = fieldUnpacker.new unpackToFieldGT8();
      } else {
        fieldFound = 0;
      }
      if (fieldFound == 1) {
        fieldNumber++;
        
        // The Trace Status Flag column is moved out of the visible fields. After the decrement,
        // the slot's object goes to the internal array and the slot is nulled, so the next visible
        // field gets a new Field.
        if (columnName.equals(TRACE_STATUS_FLAGS)) {          
          // The trace status flags become a TDS internal field
          fieldNumber--; // take that field out of visible fields
          
          // Add that field to the internal field array
          internalFields[numberOfInternalFieldsTemp] = fields[fieldNumber];
          fields[fieldNumber] = null;

          // Gaps/errors detection is supported if bit 0 of the column is valid
          gapsAndErrorsFlagSupported = ((JTRACE.GetColumnValidBits(traceClientHandle, i) & 0x1) != 0) ? true : false;
          numberOfInternalFieldsTemp++;
          
        }
      }
      
      // For a binary column, add another field holding its string format
      if (canReturnStrings[i]) {
        // Tests the decoder's own flag, so columns forced to string form above skip this branch
        // and reach the memory or stall branches with their dedicated decoders.
        if (fields[fieldNumber] == null) {
          fields[fieldNumber] = new Field();        
        }
        fields[fieldNumber].name = columnNameBinary;
        fields[fieldNumber].type = Label.class;
        fields[fieldNumber].unpackMethod = fieldUnpacker.new unpackToFieldLabel();
        fields[fieldNumber].columnNumberTD = i;
        fields[fieldNumber].byteSizeTD = columnSizes[i];
        fields[fieldNumber].maxStringSizeTD = maxStringSizes[i];
        fields[fieldNumber].canReturnStringTD = canReturnStrings[i];
        fields[fieldNumber].offsetTD = offsets[i];
        fields[fieldNumber].inputTD = inputs[i];
        fields[fieldNumber].validMaskTD = (byte)validMask;
        fields[fieldNumber].displayFormat = null;
        fieldNumber++;
      }
      else if (columnNameBinary.equals(MEMORY_CACHE_EVENT)) {
        if (fields[fieldNumber] == null) {
          fields[fieldNumber] = new Field();        
        }
        fields[fieldNumber].name = columnNameBinary;
        fields[fieldNumber].type = Label.class;
        fields[fieldNumber].unpackMethod = fieldUnpacker.new unpackToFieldMemoryCacheEvent();
        fields[fieldNumber].columnNumberTD = i;
        fields[fieldNumber].byteSizeTD = columnSizes[i];
        fields[fieldNumber].maxStringSizeTD = maxStringSizes[i];
        fields[fieldNumber].canReturnStringTD = canReturnStrings[i];
        fields[fieldNumber].offsetTD = offsets[i];
        fields[fieldNumber].inputTD = inputs[i];
        fields[fieldNumber].validMaskTD = (byte)validMask;
        fields[fieldNumber].displayFormat = null;
        fieldNumber++;
      }
      else if (columnNameBinary.equals(STALL_CYCLE_DATA)) {
        if (fields[fieldNumber] == null) {
          fields[fieldNumber] = new Field();        
        }
        fields[fieldNumber].name = columnNameBinary;
        fields[fieldNumber].type = Label.class;
        fields[fieldNumber].unpackMethod = fieldUnpacker.new unpackToFieldStallCycleData();
        fields[fieldNumber].columnNumberTD = i;
        fields[fieldNumber].byteSizeTD = columnSizes[i];
        fields[fieldNumber].maxStringSizeTD = maxStringSizes[i];
        fields[fieldNumber].canReturnStringTD = canReturnStrings[i];
        fields[fieldNumber].offsetTD = offsets[i];
        fields[fieldNumber].inputTD = inputs[i];
        fields[fieldNumber].validMaskTD = (byte)validMask;
        fields[fieldNumber].displayFormat = null;
        fieldNumber++;
      }

      // An STM local delta column also gets an accumulated Local Timestamp field that reads the
      // same bytes.
      if (columnName.equals(LOCAL_DELTA_TIME)) {
        if (fields[fieldNumber] == null) {
          fields[fieldNumber] = new Field();        
        }
        fields[fieldNumber].name = LOCAL_TIME;
        // The local timestamp is accumulated from the local delta timestamps.
        fields[fieldNumber].type = LongInt.class;
        fields[fieldNumber].unpackMethod = fieldUnpacker.new unpackToFieldLocalCycle();
        fields[fieldNumber].columnNumberTD = i;
        fields[fieldNumber].byteSizeTD = columnSizes[i];
        fields[fieldNumber].maxStringSizeTD = maxStringSizes[i];
        fields[fieldNumber].canReturnStringTD = canReturnStrings[i];
        fields[fieldNumber].offsetTD = offsets[i];
        fields[fieldNumber].inputTD = inputs[i];
        fields[fieldNumber].validMaskTD = (byte)validMask;
        fields[fieldNumber].displayFormat = IChannelDescriptor.DisplayFormat.Decimal;
        fieldNumber++;
      }

      // Dsp specific, add a field nominated Cycle
      // Cycle is not really part of the TDF. But it is computed during decoding
      if (isDSP) {
        // A DSP delta column gets a Cycle field right after it, accumulated by the unpacker from
        // the same column bytes.
        if (columnName.equals(DELTA_CYCLES)) {
          if (fields[fieldNumber] == null) {
            fields[fieldNumber] = new Field();        
          }
          fields[fieldNumber].name = CYCLE;
          // The Cycle is virtual. It is built up by adding the Delta Cycle
          fields[fieldNumber].type = LongInt.class;
          fields[fieldNumber].unpackMethod = fieldUnpacker.new unpackToFieldCycle();
          fields[fieldNumber].columnNumberTD = i;
          fields[fieldNumber].byteSizeTD = columnSizes[i];
          fields[fieldNumber].maxStringSizeTD = maxStringSizes[i];
          fields[fieldNumber].canReturnStringTD = canReturnStrings[i];
          fields[fieldNumber].offsetTD = offsets[i];
          fields[fieldNumber].inputTD = inputs[i];
          fields[fieldNumber].validMaskTD = (byte)validMask;
          fields[fieldNumber].displayFormat = IChannelDescriptor.DisplayFormat.Decimal;
          fieldNumber++;
        }
      }
      // STM/ITM specific, add a field nominated Time
      // Time is not really part of the TDF. But it is computed during decoding
      if ((isSTM || isITM) && traceSourceName.equals(DELTA_TIME)) {
        if (fields[fieldNumber] == null) {
          fields[fieldNumber] = new Field();        
        }
        fields[fieldNumber].name = TIME;

        TimeInfo timeInfo = new TimeInfo();
        timeInfo.setUnit(TimeUnit.TICKS);
        timeInfo.setFrequencyInHz(cpuHzFrequency);
        fields[fieldNumber].metadata.add(timeInfo);
        
        // The Time is virtual. It is built up by adding the Delta Time
        fields[fieldNumber].type = LongInt.class;
        fields[fieldNumber].unpackMethod = fieldUnpacker.new unpackToFieldCycleStmItm();
        fields[fieldNumber].columnNumberTD = i;
        fields[fieldNumber].byteSizeTD = columnSizes[i];
        fields[fieldNumber].maxStringSizeTD = maxStringSizes[i];
        fields[fieldNumber].canReturnStringTD = canReturnStrings[i];
        fields[fieldNumber].offsetTD = offsets[i];
        fields[fieldNumber].inputTD = inputs[i];
        fields[fieldNumber].validMaskTD = (byte)validMask;
        fields[fieldNumber].displayFormat = IChannelDescriptor.DisplayFormat.Decimal;
        fieldNumber++;
      }
      
      // ARM specific: the column named "Cycles" is replaced by a Cycle field
      // followed by a Delta Cycles field
      if (isARM && traceSourceName.equals(CYCLE)) {
        // Steps back so the plain field just created for the ARM Cycle column is replaced: ARM
        // ends up with Cycle followed by Delta Cycles, both read from the same column.
        fieldNumber--; // overwrite the field just added for this column
        if (fields[fieldNumber] == null) {
          fields[fieldNumber] = new Field();        
        }
        fields[fieldNumber].name = CYCLE;
        fields[fieldNumber].type = LongInt.class;
        fields[fieldNumber].unpackMethod = fieldUnpacker.new unpackToFieldCycleARM();
        fields[fieldNumber].columnNumberTD = i;
        fields[fieldNumber].byteSizeTD = columnSizes[i];
        fields[fieldNumber].maxStringSizeTD = maxStringSizes[i];
        fields[fieldNumber].canReturnStringTD = canReturnStrings[i];
        fields[fieldNumber].offsetTD = offsets[i];
        fields[fieldNumber].inputTD = inputs[i];
        fields[fieldNumber].validMaskTD = (byte)validMask;
        fields[fieldNumber].displayFormat = IChannelDescriptor.DisplayFormat.Decimal;
        fieldNumber++;
        
        if (fields[fieldNumber] == null) {
          fields[fieldNumber] = new Field();        
        }
        fields[fieldNumber].name = DELTA_CYCLES;
        fields[fieldNumber].type = ULong.class;
        fields[fieldNumber].unpackMethod = fieldUnpacker.new unpackToFieldDeltaCyclesARM();
        fields[fieldNumber].columnNumberTD = i;
        fields[fieldNumber].byteSizeTD = columnSizes[i];
        fields[fieldNumber].maxStringSizeTD = maxStringSizes[i];
        fields[fieldNumber].canReturnStringTD = canReturnStrings[i];
        fields[fieldNumber].offsetTD = offsets[i];
        fields[fieldNumber].inputTD = inputs[i];
        fields[fieldNumber].validMaskTD = (byte)validMask;
        fields[fieldNumber].displayFormat = IChannelDescriptor.DisplayFormat.Decimal;
        fieldNumber++;
      }
      
      // Time fields follow the column that carries cycles: Delta Cycles for non-ARM, Cycle for
      // ARM. For example, a DSP "Cycles" column with a known frequency yields Delta Cycles, Cycle,
      // Nano Secs, Micro Secs, Milli Secs and Secs, which is six slots.
      if ((!isARM && columnName.equals(DELTA_CYCLES)) || (isARM && columnName.equals(CYCLE))) {
        // Computes the time on the fly
        // 4 different fields
        if (cpuHzFrequency != 0) {
          // Each time field is added only when the frequency is known, since the unpackers need it
          // to convert cycles to time.
          if (fields[fieldNumber] == null) {
            fields[fieldNumber] = new Field();        
          }
          fields[fieldNumber].name = NANOSECS;
          fields[fieldNumber].type = FloatingPoint.class;
          fields[fieldNumber].unpackMethod = fieldUnpacker.new unpackToFieldNsecTime();
          fields[fieldNumber].columnNumberTD = i;
          fields[fieldNumber].byteSizeTD = columnSizes[i];
          fields[fieldNumber].maxStringSizeTD = maxStringSizes[i];
          fields[fieldNumber].canReturnStringTD = canReturnStrings[i];
          fields[fieldNumber].offsetTD = offsets[i];
          fields[fieldNumber].inputTD = inputs[i];
          fields[fieldNumber].validMaskTD = (byte)validMask;
          fields[fieldNumber].displayFormat = IChannelDescriptor.DisplayFormat.Decimal;
          fieldNumber++;
        }
        if (cpuHzFrequency != 0) {
          if (fields[fieldNumber] == null) {
            fields[fieldNumber] = new Field();        
          }
          fields[fieldNumber].name = MICROSECS;
          fields[fieldNumber].type = FloatingPoint.class;
          fields[fieldNumber].unpackMethod = fieldUnpacker.new unpackToFieldUsecTime();
          fields[fieldNumber].columnNumberTD = i;
          fields[fieldNumber].byteSizeTD = columnSizes[i];
          fields[fieldNumber].maxStringSizeTD = maxStringSizes[i];
          fields[fieldNumber].canReturnStringTD = canReturnStrings[i];
          fields[fieldNumber].offsetTD = offsets[i];
          fields[fieldNumber].inputTD = inputs[i];
          fields[fieldNumber].validMaskTD = (byte)validMask;
          fields[fieldNumber].displayFormat = IChannelDescriptor.DisplayFormat.Decimal;
          fieldNumber++;
        }
        if (cpuHzFrequency != 0) {
          if (fields[fieldNumber] == null) {
            fields[fieldNumber] = new Field();
          }
          fields[fieldNumber].name = MILLISECS;
          fields[fieldNumber].type = FloatingPoint.class;
          fields[fieldNumber].unpackMethod = fieldUnpacker.new unpackToFieldMsecTime();
          fields[fieldNumber].columnNumberTD = i;
          fields[fieldNumber].byteSizeTD = columnSizes[i];
          fields[fieldNumber].maxStringSizeTD = maxStringSizes[i];
          fields[fieldNumber].canReturnStringTD = canReturnStrings[i];
          fields[fieldNumber].offsetTD = offsets[i];
          fields[fieldNumber].inputTD = inputs[i];
          fields[fieldNumber].validMaskTD = (byte)validMask;
          fields[fieldNumber].displayFormat = IChannelDescriptor.DisplayFormat.Decimal;
          fieldNumber++;
        }
        if (cpuHzFrequency != 0) {
          if (fields[fieldNumber] == null) {
            fields[fieldNumber] = new Field();        
          }
          fields[fieldNumber].name = SECS;
          fields[fieldNumber].type = FloatingPoint.class;
          fields[fieldNumber].unpackMethod = fieldUnpacker.new unpackToFieldSecTime();
          fields[fieldNumber].columnNumberTD = i;
          fields[fieldNumber].byteSizeTD = columnSizes[i];
          fields[fieldNumber].maxStringSizeTD = maxStringSizes[i];
          fields[fieldNumber].canReturnStringTD = canReturnStrings[i];
          fields[fieldNumber].offsetTD = offsets[i];
          fields[fieldNumber].inputTD = inputs[i];
          fields[fieldNumber].validMaskTD = (byte)validMask;
          fields[fieldNumber].displayFormat = IChannelDescriptor.DisplayFormat.Decimal;
          fieldNumber++;
        }
      }
    }

    // ITM specific, add a field nominated Program Address
    if (isITM)
    {
      // For ITM, a Program Address field is derived from the column behind the last visible field
      // named Data, read by its own unpacker.
      int dataIndex = -1;
      
      // loop for TD column numbers
      for (int i = 0; i < fieldNumber; i++) {
        if (fields[i].name.equals(DATA)) {
          dataIndex = i;
        }
      }

      if (dataIndex != -1) {
        if (fields[fieldNumber] == null) {
          fields[fieldNumber] = new Field();
        }
        fields[fieldNumber].name = PROGRAM_ADDRESS;
        fields[fieldNumber].type = UInteger.class;
        fields[fieldNumber].unpackMethod = fieldUnpacker.new unpackToFieldProgramAddressITM();
        fields[fieldNumber].columnNumberTD = fields[dataIndex].columnNumberTD;
        fields[fieldNumber].byteSizeTD = fields[dataIndex].byteSizeTD;
        fields[fieldNumber].maxStringSizeTD = fields[dataIndex].maxStringSizeTD;
        fields[fieldNumber].canReturnStringTD = fields[dataIndex].canReturnStringTD;
        fields[fieldNumber].offsetTD = fields[dataIndex].offsetTD;
        fields[fieldNumber].validMaskTD = fields[dataIndex].validMaskTD;
        fields[fieldNumber].displayFormat = fields[dataIndex].displayFormat;
        fieldNumber++;
      }
    }
    
    // Add alias field for Load Address if only a Program Address exists
    int loadAddressIndex = -1;
    // If several fields share a name, the last index found wins.
    int progAddressIndex = -1;
    
    // loop for TD column numbers
    for (int i = 0; i < fieldNumber; i++) {
      if (fields[i].name.equals(LOAD_ADDRESS)) {
        loadAddressIndex = i;
      }      
      if (fields[i].name.equals(PROGRAM_ADDRESS)) {
        progAddressIndex = i;
      }

    }
    
    
    // The alias reuses the program address field's type, column and the very same unpack method
    // object, so both fields show the same value under different names.
    if (progAddressIndex != -1 && loadAddressIndex == -1) {
      
      if (fields[fieldNumber] == null) {
        fields[fieldNumber] = new Field();
      }
      fields[fieldNumber].name = LOAD_ADDRESS;
      fields[fieldNumber].type = fields[progAddressIndex].type;
      fields[fieldNumber].unpackMethod = fields[progAddressIndex].unpackMethod;
      fields[fieldNumber].columnNumberTD = fields[progAddressIndex].columnNumberTD;
      fields[fieldNumber].byteSizeTD = fields[progAddressIndex].byteSizeTD;
      fields[fieldNumber].maxStringSizeTD = fields[progAddressIndex].maxStringSizeTD;
      fields[fieldNumber].canReturnStringTD = fields[progAddressIndex].canReturnStringTD;
      fields[fieldNumber].offsetTD = fields[progAddressIndex].offsetTD;
      fields[fieldNumber].validMaskTD = fields[progAddressIndex].validMaskTD;
      fields[fieldNumber].displayFormat = fields[progAddressIndex].displayFormat;
      fieldNumber++;
    }
    
    // finish up
    numberOfFields = fieldNumber;
    // Internal fields are counted separately from the visible ones.
    numberOfInternalFields = numberOfInternalFieldsTemp;
    
    // Cache event names from the client are compared exactly against four known lists; only a full
    // match produces a caption list, sent as the "CacheEventNames" variable.
    String cacheCaption = null;
    String cacheEventNames = JTRACE.GetEventTraceNames(traceClientHandle);
    if (cacheEventNames.equals("L1P Read Miss:(Hits L2 SRAM);L1P Read Miss:(Hits L2 Cache);L1P Read Miss:(Hits External);")) {
      cacheCaption = "L1P Miss Hits L2 SRAM,L1P Miss Hits L2 Cache,L1P Miss Hits External,N/A";
    }
    else if (cacheEventNames.equals("L1D Read Miss Path A:(Hits L2 SRAM|Hits L2 Cache|Hits External Cacheable|Hits External non-Cacheable);L1D Read Miss Path B:(Hits L2 SRAM|Hits L2 Cache|Hits External Cacheable|Hits External non-Cacheable);L1D Write Miss Path A:(Write Buf Full);L1D Write Miss Path B:(Write Buf Full)")) {
      cacheCaption = "L1D Read Miss Path A,L1D Read Miss Path B,Write Buffer Full Path A,Write Buffer Full Path B";
    }   
    else if (cacheEventNames.equals("L1D Read Miss Path A:(Hits External non-Cacheable);L1D Read Miss Path B:(Hits External non-Cacheable);;")) {
      cacheCaption = "L1D Read Miss Path A Hits External Non-Cacheable,L1D Read Miss Path B Hits External Non-Cacheable";
    }    
    else if (cacheEventNames.equals("L1P Stalls:(L1P Miss);L1D Stalls:(L1D Read Miss);L1D Stalls:(L1D Write Buf Full);CPU Stalls:(CPU Pipeline)")) {
      cacheCaption = "L1P Stalls,L1D Read Miss Stalls,Write Buffer Full Stalls,Other Stalls";
    }    
    
    if (cacheCaption != null) {
      sendMetadata(new Variable("CacheEventNames", cacheCaption));
    }

    sendMetadata(getEndpointInfo());

    // Define (update) data channel via model
    traceChannelDescriptor = new ChannelDescriptor("");

    // The rebuilt descriptor carries each visible field's display format and metadata in slot
    // order, so field indices match the fields array.
    for (int i = 0; i < numberOfFields; i++) {
      traceChannelDescriptor.addField(fields[i].name, fields[i].type, fields[i].displayFormat, fields[i].metadata);
    }
    
    // Add internal fields
    ChannelDescriptor internalChannelDescriptor = new ChannelDescriptor("tds_internal");
    
    // Internal fields are added without display format.
    for (int i = 0; i < numberOfInternalFields; i++) {
      internalChannelDescriptor.addField(internalFields[i].name, internalFields[i].type, null);
    }
    
    // Map out several important fields, if they exist.
    cycleFieldIndex = -1;
    // Each lookup throws NoSuchFieldException when the name is absent; the index then stays -1.
    deltaCyclesFieldIndex = -1;
    classFieldIndex = -1;
    traceStatusFlagsFieldIndex = -1;
    try {
      cycleFieldIndex = traceChannelDescriptor.findField(CYCLE);
    } catch (NoSuchFieldException e) {
    }
    try {
      deltaCyclesFieldIndex = traceChannelDescriptor.findField(DELTA_CYCLES);
    } catch (NoSuchFieldException e) {
    }
    
    try {
      classFieldIndex = traceChannelDescriptor.findField(CLASS);
    } catch (NoSuchFieldException e) {
    }
    
    try {
      traceStatusFlagsFieldIndex = internalChannelDescriptor.findField(TRACE_STATUS_FLAGS);
    } catch (NoSuchFieldException e) {
    }
    
    // The STM export helper locates its own fields in the new descriptor.
    stmExport.findFields(traceChannelDescriptor);
    
    //----------------------------------------------------------------------------------------------------
    
    if (!isKeepChannelFormat()) {
      // The new format is applied only when keepChannelFormat is false. If the model then rejects
      // it, the decoder is destroyed and creation ends with decoderCreated still false, while the
      // client stays open.
      traceLogOutput.setFormat(traceChannelDescriptor);
      
      // Check with model if this is acceptable
      if (!model.configureProcessor(this)) {
        JTRACE.DestroyDecoder(traceClientHandle);
        return;
      }
    }
    
    // Initialize dataStorage blocks.
    dataStorage.clear();
    
    // Single stream
    if (!blockProcessing) {
      // Single-stream mode uses one record; block processing starts with storage block 0.
      dataStorage.createSingleRecord();
    }
    // Seamless streaming
    else {
      dataStorage.configureRecordStorageBlock(0);
    }


    try {
      // If creating the record fails, the error is logged and internalDataField keeps its earlier
      // value.
      internalDataField = internalChannelDescriptor.createRecord();
    } catch (IllegalAccessException e) {
      Logger.error("IllegalAccessException", e);
    } catch (InstantiationException e) {
      Logger.error("InstantiationException", e);
    }
    
    if (isARM) {
      try {
        // ARM gets a scratch record in the output's current format for the engine's use.
        engine.tmpARMDataField = getOutput(0).getFormat().createRecord();
      } catch (IllegalAccessException e) {
        Logger.error("IllegalAccessException", e);
      } catch (InstantiationException e) {
        Logger.error("InstantiationException", e);
      }
    }
    
    // For example, 10 columns need (10 + 7) / 8 = 2 valid bytes.
    validByteSizeTD = (numberOfColumnsTD + 7) / 8;
    tPosByteSizeTD = JTRACE.GetTracePositionByteSize(traceClientHandle);
    // Buffer holding one trace position, sized by the client.
    engine.traceTPos = new byte[tPosByteSizeTD];
    
    // These buffers depend on the number of columns and the trace position length.
    engine.allocateDecoderBuffers();
    
    // Accumulated cycle values start from 0 for a fresh decoder.
    fieldUnpacker.seedCycleValues(0, null);

    // Restore the overlay analysis mode that was saved at reset time.
    if (JTRACE.AreOverlaysSupported(traceClientHandle) &&
        traceSourceMode.equals(TRACE_SOURCE_MODE_CPU) &&
        overlayAnalysisMode != -1) {
        // Restored only in CPU mode and only if reset saved a mode earlier.
        JTRACE.SetOverlayAnalysisMode(traceClientHandle, overlayAnalysisMode);
    }
    
    // Index structures are set up using the trace position size just read.
    if (traceIndex.isIndexingEnabled()) {
      traceIndex.initializeIndexing(tPosByteSizeTD);
    }
    
    // Marked created only after every buffer, record and field table is in place.
    decoderCreated = true;
    
    // Field selection is reapplied only after the decoder is marked created.
    fieldSelector.selectFields(null);
    
  }

  
}
