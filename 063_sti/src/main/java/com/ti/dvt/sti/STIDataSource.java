/*
 * Reads STI data from an emulator port, the STIReader, a file or a loopback of a file, decodes it
 * with native JSTI handles and publishes each decoded packet as a record on data-model outputs.
 * Property setters write into a native properties handle. start(), reached through setFlow or
 * runAndStopAfter, creates the port, circular-buffer or reader handle that the selected source
 * needs. It then launches a feeder thread where the source has one, plus an STIDecoderThread for
 * every source except Dump. The feeder fills the native buffer, while the decoder thread calls
 * STIDecoder_Decode, reads each packet's type byte and fills records laid out by the OMAP
 * subclasses, whose constructors store each field's position in the *_INDEX fields. The threads
 * share the outer handles, bufferHandleLock and the currentSample counter, which suspends decoding
 * after a set number of packets until start() refills it.
 */
package com.ti.dvt.sti;

import com.ti.dvt.datamodel.core.BooleanFlag;
import com.ti.dvt.datamodel.core.ChannelDescriptor;
import com.ti.dvt.datamodel.core.DataModel;
import com.ti.dvt.datamodel.core.DataProcessor;
import com.ti.dvt.datamodel.core.IDataField;
import com.ti.dvt.datamodel.core.IDataProcessor;
import com.ti.dvt.datamodel.core.IFlowControl;
import com.ti.dvt.datamodel.core.IProgress;
import com.ti.dvt.datamodel.core.ITrigger;
import com.ti.dvt.datamodel.core.Numeric;
import com.ti.dvt.datamodel.core.TriggerAction;
import com.ti.dvt.datamodel.core.UByte;
import com.ti.dvt.datamodel.core.UByteArray;
import com.ti.dvt.datamodel.core.UInteger;
import com.ti.dvt.datamodel.core.ULong;
import com.ti.dvt.datamodel.core.UShort;
import com.ti.dvt.datamodel.ui.Logger;
import com.ti.dvt.datamodel.ui.PropertyInfo;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;
import java.util.ArrayList;

/**
 * Base for the per-chip sources: it owns the native handles, the worker threads and the packet
 * parsing. A subclass only picks the decoder type and builds the output layouts, setting the
 * matching *_INDEX fields in the same order the fields are added.
 */
abstract public class STIDataSource extends DataProcessor 
	implements
		IFlowControl.ISource, DataModel.IDetachEvent, ITrigger.IActionProvider {
	
	/**
	 * At most one thread of each kind is kept; start() replaces a field only when its thread is
	 * null or no longer alive, and otherwise resumes the existing one with goOn().
	 */
	private STIDecoderThread decoderThread;
	private STIReaderThread readerThread;
	private LoopBackThread loopbackThread;
	private FileReaderThread fileReaderThread;
	
	/**
	 * These names are compared with equals() in init(), start() and the threads. They are static
	 * but not final, so reassigning one at runtime would change which branch each comparison
	 * takes.
	 */
	public static String FILESOURCE = "File";
	public static String LOOPBACKSOURCE = "LoopBack";
	public static String STIREADERSOURCE = "STIReader";
	public static String STICOMMSOURCE = "STIComm";
	public static String DUMPSOURCE = "Dump";
	
	private int readerBufferSize;
	private int readerFileSize;
	private int decoderBufferSize;
	private int decoderFileSize;
	private String decoderFormat;
	private String emulatorName;
	private int emulatorId;
	private String decoderFileName;
	private String decoderXSLFileName;
	private String readerFileName;
	private String portType;
	private String disconnectType;
	private String inputFileName;

	//source defines whether the data came from loop back, stiReader connected by emulation or from file
	private String source = STIDataSource.STICOMMSOURCE; 
	
	private String compression= "false";
	/**
	 * Nonzero only after initPortHandle(), which init() calls only for the loopback source; the
	 * decoder thread prefers this handle over the buffer and reader handles when it builds its
	 * decoder.
	 */
	long portHandle = 0L;
	
	//native handle of the STI properties
	private long propertiesHandle = 0L;
	/**
	 * A zero value means "not created": each init* method creates a handle only while it is zero,
	 * and destroy() and setSource() reset a handle to zero after releasing it, so repeated calls
	 * do no double release.
	 */
	private long decoderHandle = 0L;
	private long readerHandle = 0L;
	private long bufferHandle = 0L;
	
	// output indices
	final static int ALL = 0;
	final static int LOG = 1;
	final static int TRACE = 2;
	final static int MEMORYDUMP = 3;
	/**
	 * ALL and OSMO share position 0 because the OMAP3430 layout has a single output;
	 * broadcastError tells the two layouts apart by checking whether getNumOutputs() is 1.
	 */
	final static int OSMO = 0;

	// Logging, Tracing, MemDump, All
	private static final String SEQUENCEID = "SeqID";
	private static final String TIMESTAMP = "Time";
	private static final String DATA = "Data";
	//LOG
	private static final String LOGDATA = "LogData";
	private static final String LOGSIZE = "LogSize";
	//TRACE
	private static final String TRACEDATA = "TraceData";
	private static final String TRACESIZE = "TraceSize";
	//MEMORY DUMP
	private static final String SIZE = "Size";
	//ALL
	private static final String ADDRESS = "Address";
	/**
	 * SEQUENCEID and ERROR are also looked up by name in setError() and setSequenceId(), so
	 * renaming either constant changes which field those methods find in every layout.
	 */
	private static final String ERROR = "Error";
	private static final String RW = "RW";
	private static final String INITIATOR = "Initiator";
	private static final String WIND = "Window";
	private static final String WT = "Tracer";
	private static final String SOURCE = "Source";
	private static final String SECURITY = "Security";
	private static final String ENDIAN = "Endian";
	// OSMO
	private static final String CPU = "CPU";
	private static final String ACCESSSIZE = "Access Size";
	
	private static final String DECODER_CATEGORY = "STI Decoder";
	private static final String READER_CATEGORY = "STI Reader"; 
	private static final String STICOMM_CATEGORY = "STI Comm";
	
	private static final String DISCONTINUITY_MSG = 
		"Discontinuity Packets in STI Data"; 
	
	// indices of those elements in the SOURCES that are common to all
	protected int ALL_SEQUENCEID_INDEX = -1;
	/**
	 * Every index stays -1 until a subclass constructor assigns it. processLog and processTrace
	 * test the TIMESTAMP, SECURITY and ENDIAN indices against -1 because the OMAP1710 layouts lack
	 * those fields; the other indices are used unchecked and must be set by any layout that
	 * receives those packet types.
	 */
	protected int ALL_TIMESTAMP_INDEX = -1;
	protected int ALL_ERROR_INDEX = -1;
	protected int ALL_SOURCE_INDEX = -1;
	protected int ALL_ADDRESS_INDEX = -1;
	protected int ALL_LOGDATA_INDEX = -1;
	protected int ALL_LOGSIZE_INDEX = -1;
	protected int ALL_RW_INDEX = -1; 
	protected int ALL_TRACEDATA_INDEX = -1;
	protected int ALL_TRACESIZE_INDEX = -1;
	protected int ALL_INITIATOR_INDEX = -1;
	protected int ALL_WIND_INDEX = -1;
	protected int ALL_WT_INDEX = -1;
	protected int ALL_SIZE_INDEX = -1;
	protected int ALL_SECURITY_INDEX = -1;
	protected int ALL_ENDIAN_INDEX = -1;
	// indices of elements specific to a SOURCE
	protected int LOG_SEQUENCEID_INDEX = -1;
	protected int LOG_TIMESTAMP_INDEX = -1;
	protected int LOG_ERROR_INDEX = -1;
	protected int LOG_SOURCE_INDEX = -1;
	protected int LOG_ADDRESS_INDEX = -1;
	protected int LOG_LOGDATA_INDEX = -1;
	protected int LOG_LOGSIZE_INDEX = -1;
	protected int TRACE_SEQUENCEID_INDEX = -1;
	protected int TRACE_TIMESTAMP_INDEX = -1;
	protected int TRACE_ERROR_INDEX = -1;
	protected int TRACE_RW_INDEX = -1; 
	protected int TRACE_ADDRESS_INDEX = -1;
	protected int TRACE_TRACEDATA_INDEX = -1;
	protected int TRACE_TRACESIZE_INDEX = -1;
	protected int TRACE_INITIATOR_INDEX = -1;
	protected int TRACE_WIND_INDEX = -1;
	protected int TRACE_WT_INDEX = -1;
	protected int TRACE_SECURITY_INDEX = -1;
	protected int TRACE_ENDIAN_INDEX = -1;
	protected int MEMDUMP_SEQUENCEID_INDEX = -1;
	protected int MEMDUMP_ERROR_INDEX = -1;
	protected int MEMDUMP_SIZE_INDEX = -1;
	protected int MEMDUMP_DATA_INDEX = -1;
	protected int OSMO_SEQUENCEID_INDEX = -1;
	protected int OSMO_CPU_INDEX = -1;
	protected int OSMO_ADDRESS_INDEX = -1;
	protected int OSMO_ACCESSSIZE_INDEX = -1;
	protected int OSMO_DATA_INDEX = -1;
	protected int OSMO_ERROR_INDEX = -1;

	/**
	 * FileReaderThread writes into the circular buffer and the decoder thread calls Decode while
	 * both hold this object's monitor. initBufferHandle() replaces the placeholder with a new Long
	 * each time a buffer is created, so both sides read the field anew at each synchronized block.
	 */
	private Long bufferHandleLock = new Long(0);
	
	/**
	 * Built on the first getActions() call and returned as the same list afterwards.
	 */
	private ArrayList<ITrigger.IAction> actions = null;
	
	private STIConfigViewProperties m_stiConfigProperties = null;

	/**
	 * Holds the value last passed to setFlow(); start() and stop() themselves do not change it.
	 */
	boolean flow;

	/**
	 * numSamples is the packet budget and currentSample counts down from it. Each delivered packet
	 * calls newSample(), which waits when the count reaches zero. For example, runAndStopAfter(3)
	 * gives 3, 2, 1, 0, and the decoder parks after the third packet until start() refills the
	 * count. With a budget of 0 the first packet moves the count to -1 and it keeps falling, so no
	 * wait happens.
	 */
	private int numSamples;
	private int currentSample;

	/**
	 * Incremented by LoopBackThread before each chunk is sent; the decoder thread only tests it
	 * against zero to hold off decoding until the first loopback bytes go out.
	 */
	int bytesLoopedBack = 0;

	/**
	 * Stored and returned here only; nothing else in this class reads it.
	 */
	private IProgress.ISource progressMonitor;
	
	
	
	// Construct the default STIDataSource with default values
	public STIDataSource() {
		super();
		// Runs before the subclass constructor calls setDecoderType(), so propertiesHandle already
		// exists when the decoder type is written into it.
		initializeSTI();
	}
	
	//This would initialize the default properties
	private boolean initializeSTI() {
		// Writes default values into the native properties, then reads several values back so the
		// Java fields and getters match what the native side holds. A property read back as
		// non-numeric text makes Integer.valueOf throw NumberFormatException out of the
		// constructor. Both callers discard the boolean result.
		if (0L == propertiesHandle) {
			propertiesHandle = JSTI.Properties_Create();
		}
		
		// Reset to default values on every call, including the call made from init() after
		// destroy() has released the properties handle.
		JSTI.Properties_Set(	propertiesHandle, 
								"PortType", 
								"PortType.Emu0");
		JSTI.Properties_Set(propertiesHandle,
								"Decoder.FileName",
								"");
		JSTI.Properties_Set(	propertiesHandle, 
								"Reader.FileName",
								"");
		JSTI.Properties_Set(	propertiesHandle,
								"Decoder.Format", 
								"binary");
		JSTI.Properties_Set(	propertiesHandle, 
								"Reader.FileSize",
								"0");
		JSTI.Properties_Set(	propertiesHandle, 
								"Decoder.FileSize",
								"0");
		emulatorName = JSTI.Properties_Get(	propertiesHandle, 
											"Emulator.Name");
		// Emulator.Id, Reader.BufferSize and Decoder.BufferSize are not written above, so these
		// reads return whatever the freshly created properties handle holds.
		emulatorId = Integer.valueOf(
				JSTI.Properties_Get(	propertiesHandle,
										"Emulator.Id")).intValue();
		
		readerBufferSize = Integer.valueOf(
				JSTI.Properties_Get(	propertiesHandle, 
										"Reader.BufferSize")).intValue();
		
		readerFileSize = 0;
		
		decoderBufferSize = Integer.valueOf(
				JSTI.Properties_Get(	propertiesHandle, 
										"Decoder.BufferSize")).intValue();
		
		decoderFileSize = 0;
		
		decoderFormat = JSTI.Properties_Get(	propertiesHandle,
												"Decoder.Format");
		decoderXSLFileName = JSTI.Properties_Get(	propertiesHandle, 
													"Decoder.XSLFileName");
		portType = JSTI.Properties_Get(	propertiesHandle, 
										"PortType");
		
		disconnectType = JSTI.Properties_Get(	propertiesHandle,
												"DisconnectType");
		inputFileName = "";
	
		// The error code is read once, after all the calls above, so it reports on the whole
		// sequence rather than on each call.
		return (JSTI.getErrorCode() == 0);
	}
	
	/**
	 * A pure source: no inputs, so getInput() has nothing to return for any index.
	 */
	public int getNumInputs(){
		return 0;
	}
	
	public IDataProcessor.IInput getInput(int i){
		return null;
	}
	
	
	/**
	 * Only delegates; the model stored by the superclass is what getAbsolutePath, lock() and
	 * unlock() use later.
	 */
	@Override
	public void configure(DataModel model) throws DataModel.ConfigurationException {
		super.configure(model);
	}
	
	/**
	 * Creates only the handle that the current source needs, and only while that handle is zero;
	 * each branch returns after its handle. The STIComm source creates none here, so the decoder
	 * thread later builds its decoder from the properties handle alone. Loopback and file sources
	 * also check that the input file opens, throwing PropertyException if it does not.
	 */
	private void init() {

		if (propertiesHandle == 0) {
			initializeSTI();
		}

		// The file check comes after the port is connected, so a missing input file leaves a live
		// port handle behind for the next start.
		if (source.equals(LOOPBACKSOURCE) && portHandle == 0L) {
			initPortHandle();
			checkFileExistance(getInputFileName());
			return;
		}

		if (source.equals(FILESOURCE) && bufferHandle == 0L) {
			initBufferHandle();
			checkFileExistance(getInputFileName());
			return;
		}

		// Dump shares the reader handle with STIReader; the two differ only in the reader thread
		// and in start() skipping the decoder thread for Dump.
		if ((source.equals(STIREADERSOURCE) || source.equals(DUMPSOURCE)) && readerHandle == 0L) {
			initReaderHandle();
			return;
		}
	}

	/**
	 * Creates an STIComm handle from the current emulator name and id, then connects it. A zero
	 * handle or a nonzero connect result becomes a PropertyException, which init() passes up to
	 * start().
	 */
	private void initPortHandle() {
		if (portHandle != 0) {
			return;
		}

		portHandle = JSTI.STIComm_Create(emulatorName, String
				.valueOf(emulatorId));
		if (portHandle != 0) {

			// A nonzero result is treated as failure; the handle stays stored in portHandle, so a
			// later init() does not retry the connection.
			if (JSTI.STIComm_Connect(portHandle, 2) != 0) {
				throw new DataModel.PropertyException("Cannot Connect to STIComm port: "
						+ portHandle);
			}
			return;
		}

		throw new DataModel.PropertyException("STIComm's returned port handle is not valid");
	}

	private void initReaderHandle() {
		if (readerHandle != 0) {
			return;
		}

		// The reader is built from the whole properties handle, so reader settings made through
		// the setters must happen before the first start() that creates it.
		readerHandle = JSTI.STIReader_CreateWithProperties(propertiesHandle);
		
		if (readerHandle == 0) {
			throw new DataModel.PropertyException(JSTI.getErrorMessage());

		}
	}

	/**
	 * Sizes the circular buffer from the reader buffer size. For example, with readerBufferSize
	 * 524288 the property Buffer.Size becomes "524288" just before
	 * CircularBuffer_CreateWithProperties reads it. On success it swaps bufferHandleLock for a new
	 * object so the file and decoder threads synchronize on a lock tied to this buffer.
	 */
	private void initBufferHandle() {
		if (bufferHandle != 0)
			return;

		JSTI.Properties_Set(propertiesHandle, "Buffer.Size", String
				.valueOf(getReaderBufferSize()));
		bufferHandle = JSTI.CircularBuffer_CreateWithProperties(propertiesHandle);
		
		if (bufferHandle == 0) {
			throw new DataModel.PropertyException(JSTI.getErrorMessage());

		}
		
		// for an input file make sure to synchronize around
		// the bufferHandle
		bufferHandleLock = new Long(bufferHandle);
	}

	/**
	 * Opens and closes the resolved path only to prove it is readable. Both FileNotFoundException
	 * and other IOExceptions become a PropertyException that carries the message and this
	 * processor.
	 */
	private void checkFileExistance(String name) {
		try {
			new FileInputStream(DataModel.getAbsolutePath(name, model)).close();
		} catch (FileNotFoundException e) {
			throw new DataModel.PropertyException(e.getMessage(), this);
		} catch (IOException e) {
			throw new DataModel.PropertyException(e.getMessage(), this);
		}
	}
	
	/**
	 * goOn() comes first so that a thread parked in waitWhilePaused or newSample wakes up.
	 * waitWhilePaused exits as soon as paused is false, and the run loops then see stopSending on
	 * their next check.
	 */
	public void onDetached() {

		//Note: the stopSending() is a void method, but inside setting a boolean

		if (loopbackThread != null && loopbackThread.isAlive()) {
			// The same goOn-then-stopSending pair is repeated for each live thread; the order
			// inside each pair matters less than the fact that goOn clears paused and notifies.
			loopbackThread.goOn();
			loopbackThread.stopSending();
		}

		if (readerThread != null && readerThread.isAlive()) {
			readerThread.goOn();
			readerThread.stopSending();
		}
		
		if (fileReaderThread != null && fileReaderThread.isAlive()) {
			fileReaderThread.goOn();
			fileReaderThread.stopSending();
		}

		if (decoderThread != null && decoderThread.isAlive()) {
			decoderThread.goOn();
			decoderThread.stopSending();
		}

		// decoderThread/readerThread will stop itself and destroy all the handles
		// initialized.
	}


	/**
	 * Releases the reader, buffer, decoder, properties and port handles and zeroes each one. The
	 * decoder thread calls it at loop end for sources other than loopback and file. With
	 * propertiesHandle at zero, the next init() goes through initializeSTI() again.
	 */
	private void destroy() {
		// call destroy functions for reader, buffer, decoder, properties and port
		if (readerHandle != 0) {
			// The reader is released here rather than in STIReaderThread, which only stops it.
			JSTI.STIReader_Destroy(readerHandle);
			readerHandle = 0L;
		}

		if (bufferHandle != 0) {
			JSTI.CircularBuffer_Destroy(bufferHandle);
			bufferHandle = 0L;
		}
		
		if (decoderHandle != 0) {
			JSTI.STIDecoder_Destroy(decoderHandle);
			decoderHandle = 0L;
		}

		// After this, property setters pass a zero handle to Properties_Set until init() recreates
		// the properties.
		if (0L != propertiesHandle) {
			JSTI.Properties_Destroy(propertiesHandle);
			propertiesHandle = 0L;
		
		}
		
		if (0L != portHandle) {
			JSTI.STIComm_Destroy(portHandle);
			portHandle = 0L;
		}

	}

	/**
	 * Start and Stop trigger actions bound to this source; the trigger framework drives setFlow
	 * through them.
	 */
	@Override
	public ArrayList<ITrigger.IAction> getActions() {
		// Cached so that repeated calls return the same list and the same action objects.
		if (actions != null) {
			return actions;
		}
		
		actions = new ArrayList<ITrigger.IAction>();

		actions.add(new TriggerAction.Start(this));
		actions.add(new TriggerAction.Stop(this));
		
		return actions;
	}
	
	
	/**
	 * Each subclass implements this by passing its decoder name to setDecoderType(String); it is
	 * called from the subclass constructors right after super().
	 */
	abstract protected void setDecoderType();
	/**
	 * Writes Decoder.Type, which the decoder thread's STIDecoder_Create* calls read from the
	 * properties handle.
	 */
	protected void setDecoderType(String type) {
		JSTI.Properties_Set(propertiesHandle, "Decoder.Type", type);
	}
	
	// Accessors to propertiesHandle
	public void setReaderBufferSize(int readerBufferSize) {
		// The pattern for each property below: the Java field backs the getter, and the native
		// property is what reader, buffer and decoder creation read. The static get*Info methods
		// supply the matching PropertyInfo with its category, description or choices.
		this.readerBufferSize = readerBufferSize;
		JSTI.Properties_Set(	propertiesHandle, 
								"Reader.BufferSize", 
								String.valueOf(readerBufferSize));
	}
	public int getReaderBufferSize() {
		return readerBufferSize;
	}
	/**
	 * Info methods are static and paired with a property by name; each returns a new PropertyInfo
	 * per call.
	 */
	public static Object getReaderBufferSizeInfo() {
		PropertyInfo info = new PropertyInfo();
		info.setCategory(READER_CATEGORY);
		return info;
	}
	public void resetReaderBufferSize() {
		setReaderBufferSize(524288);
	}
	
	
	public void setReaderFileSize(int readerFileSize) {
		this.readerFileSize = readerFileSize;
		JSTI.Properties_Set(	propertiesHandle, 
								"Reader.FileSize",
								String.valueOf(readerFileSize));
	}
	public int getReaderFileSize() {
		return readerFileSize;
	}
	public static Object getReaderFileSizeInfo() {
		PropertyInfo info = new PropertyInfo();
		info.setCategory(READER_CATEGORY);
		info.setDescription("You need to provide a ReaderFileName before this takes effect.");
		return info;
	}
	public void resetReaderFileSize() {
		setReaderFileSize(524288);
	}
	
	
	public void setDecoderBufferSize(int decoderBufferSize) {
		this.decoderBufferSize = decoderBufferSize;
		JSTI.Properties_Set(propertiesHandle, "Decoder.BufferSize", 
				String.valueOf(decoderBufferSize));
	}
	public int getDecoderBufferSize() {
		return decoderBufferSize;
	}
	public static Object getDecoderBufferSizeInfo() {
		PropertyInfo info = new PropertyInfo();
		info.setCategory(DECODER_CATEGORY);
		return info;
	}
	public void resetDecoderBufferSize() {
		setDecoderBufferSize(2097152);
	}
	
	public void setDecoderFileSize(int decoderFileSize) {
		this.decoderFileSize = decoderFileSize;
		JSTI.Properties_Set(propertiesHandle, "Decoder.FileSize", 
				String.valueOf(decoderFileSize));
	}
	public int getDecoderFileSize() {
		return decoderFileSize;
	}
	public static Object getDecoderFileSizeInfo() {
		PropertyInfo info = new PropertyInfo();
		info.setCategory(DECODER_CATEGORY);
		info.setDescription("You need to provide a DecoderFileName before this take effect.");
		return info;
	}
	public void resetDecoderFileSize() {
		setDecoderFileSize(0);
	}
	
	public void setDecoderFormat(String decoderFormat) {
		this.decoderFormat = decoderFormat;
		// Only "binary" reaches the native properties; any other value ends in a PropertyException
		// from this setter.
		if (decoderFormat.equals("binary")) {
			JSTI.Properties_Set(
					propertiesHandle, 
					"Decoder.Format", 
					decoderFormat);
		} else {
			throw new DataModel.PropertyException("xml Decoder.Format is not currently supported");
		}
	}
	public String getDecoderFormat() {
		return decoderFormat;
	}
	/**
	 * The choices offered to the property UI are "binary" and "xml".
	 */
	public static Object getDecoderFormatInfo() {
		PropertyInfo info = new PropertyInfo(
					new String[] {"binary",
								  "xml"});
		info.setCategory(DECODER_CATEGORY);
		return info;
	}
	public void resetDecoderFormat() {
		setDecoderFormat("binary");
	}
	
	
	/**
	 * The native property gets the path resolved against the model, while the getter returns the
	 * name as given; this also relies on model being set when the setter runs.
	 */
	public void setDecoderFileName(String decoderFileName) {
		this.decoderFileName = decoderFileName;
		// The same resolution is done in setReaderFileName, so relative names for both output
		// files are taken relative to the model.
		JSTI.Properties_Set(	propertiesHandle, 
								"Decoder.FileName", 
								DataModel.getAbsolutePath(decoderFileName, model));
	}
	public String getDecoderFileName() {
		return decoderFileName;
	}
	public static Object getDecoderFileNameInfo() {
		PropertyInfo info = new PropertyInfo(1);
		info.setDescription("Once set, anything decoded by STIDecoder is also written to this file.");
		info.setCategory(DECODER_CATEGORY);
		return info;
	}
	public void resetDecoderFileName() {
		// The reset writes an empty string directly and skips path resolution, unlike the setter.
		decoderFileName = "";
		JSTI.Properties_Set(	propertiesHandle, 
								"Decoder.FileName", "");
	}
	
	/**
	 * Unlike the file-name setters, the XSL name is written unresolved.
	 */
	public void setDecoderXSLFileName(String decoderXSLFileName) {
		this.decoderXSLFileName = decoderXSLFileName;
		JSTI.Properties_Set(	propertiesHandle, 
								"Decoder.XSLFileName", 
								decoderXSLFileName);
	}
	public String getDecoderXSLFileName() {
		return decoderXSLFileName;
	}
	public static Object getDecoderXSLFileNameInfo() {
		PropertyInfo info = new PropertyInfo();	
		info.setCategory(DECODER_CATEGORY);
		return info;
	}
	public void resetDecoderXSLFileName() {
		setDecoderXSLFileName("socrates.xsl");
	}
	public String getCompression() {
		return compression;
	}
	/**
	 * The value is passed through unchecked; getCompressionInfo offers only "false" and "true".
	 */
	public void setCompression(String compression) {
		this.compression = compression;
		JSTI.Properties_Set(propertiesHandle, "Decoder.Compression", compression);
	}
	public void resetCompression() {
		setCompression("false");
	}
	public static Object getCompressionInfo() {
		PropertyInfo info = new PropertyInfo(new String[] {"false", "true"});
		info.setCategory(DECODER_CATEGORY);
		return info;
	}

	/**
	 * Resolved like the decoder file name; the reader writes what it captures to this path once
	 * set.
	 */
	public void setReaderFileName(String readerFileName) {
		this.readerFileName = readerFileName;
		JSTI.Properties_Set(	propertiesHandle, 
								"Reader.FileName", 
								DataModel.getAbsolutePath(readerFileName, model));
	}
	public String getReaderFileName() {
		return readerFileName;
	}
	public static Object getReaderFileNameInfo() {
		PropertyInfo info = new PropertyInfo(1);
		info.setDescription("Once set, anything retrieved by STIReader from STIComm is also written to this file.");
		info.setCategory(READER_CATEGORY);
		return info;
	}
	public void resetReaderFileName() {
		readerFileName = "";
		JSTI.Properties_Set(	propertiesHandle, 
								"Reader.FileName", 
								"");
	}

	/**
	 * The emulator name and id are also read by initPortHandle() when it opens the STIComm port.
	 */
	public void setEmulatorName(String emulatorName) {
		this.emulatorName = emulatorName;
		JSTI.Properties_Set(	propertiesHandle, 
								"Emulator.Name", 
								emulatorName);
	}
	public String getEmulatorName() {
		return emulatorName;
	}
	public static Object getEmulatorNameInfo() {
		PropertyInfo info = new PropertyInfo();
		info.setCategory(STICOMM_CATEGORY);
		return info;
	}
	public void resetEmulatorName() {
		setEmulatorName("XDS560");
	}

	public void setEmulatorId(int emulatorId) {
		this.emulatorId = emulatorId;
		JSTI.Properties_Set(	propertiesHandle, 
								"Emulator.Id", 
								String.valueOf(emulatorId));
	}
	public int getEmulatorId() {
		return emulatorId;
	}
	public static Object getEmulatorIdInfo(){
		PropertyInfo info = new PropertyInfo();
		info.setCategory(STICOMM_CATEGORY);
		return info;
	}
	public void resetEmulatorId() {
		//Default Emu id for STIComm
		setEmulatorId(0);
	}
	
	
	/**
	 * Choosing the loopback port type also switches the source to loopback, but only while no
	 * input file name is set. For example, with inputFileName "" the source becomes LoopBack; with
	 * "capture.bin" set, the source is left as it was. The other port types never change the
	 * source here.
	 */
	public void setPortType(String portType) {
		if (portType.equals("PortType.LoopBack")
				&& inputFileName.equals("")) {
			source = LOOPBACKSOURCE;
		}
		// The port type is stored and written in every case, whichever branch above ran.
		this.portType = portType;
		JSTI.Properties_Set(	propertiesHandle, 
								"PortType", 
								portType);
	}
	public String getPortType() {
		return portType;
	}
	public static Object getPortTypeInfo() {
		PropertyInfo info =  new PropertyInfo(	new String[] {	"PortType.LoopBack", 
																"PortType.Emu0", 
																"PortType.Emu1"});
		info.setCategory(STICOMM_CATEGORY);
		return info;
	}
	
	public void resetPortType() {
		setPortType("PortType.Emu0");
	}
	
	
	public void setDisconnectType(String disconnectType) {
		this.disconnectType = disconnectType;
		JSTI.Properties_Set(propertiesHandle, "DisconnectType", disconnectType);
	}
	public String getDisconnectType() {
		return disconnectType;
	}
	public static Object getDisconnectTypeInfo(){
		PropertyInfo info =  new PropertyInfo( new String[] { "Disconnect.Alive",
															  "Disconnect.Dead"});
		info.setCategory(STICOMM_CATEGORY);
		return info;
	}
	public void resetDisconnetType() {
		setDisconnectType("Disconnect.Dead");
	}
	
	
	/**
	 * Kept only on the Java side; it is not a native property. The file and loopback threads and
	 * checkFileExistance resolve it through DataModel.getAbsolutePath.
	 */
	public void setInputFileName(String inputFileName) {
		this.inputFileName = inputFileName;
	}
	public String getInputFileName() {
		return inputFileName;
	}
	public static Object getInputFileNameInfo() {
		PropertyInfo info = new PropertyInfo(1);
		info.setDescription("This input file will be used as a source of STI data when \"File\" mode is selected.");
		return info;
	}
	public void resetInputFileName()  {
		setInputFileName("");
	}

	// Source can be STICOMMSOURCE, FILESOURCE, DUMPSOURCE, or LOOPBACKSOURCE.
	// It is not an STI property itself; it only selects the port type
	// and drops all existing handles.
	
	
	public void setSource(String source) {
		// The field is set before setPortType so that loopback selection does not depend on the
		// input-file test inside setPortType. Running threads are not stopped here, and
		// propertiesHandle is kept, so settings survive the switch.
		this.source = source;
		if (source.equals(LOOPBACKSOURCE)) {
			setPortType("PortType.LoopBack");
		}
		else {
			setPortType("PortType.Emu0");
		}
		
		// Releasing these handles makes init() and the decoder thread build fresh ones that match
		// the new source on the next start.
		if (readerHandle != 0) {
			JSTI.STIReader_Destroy(readerHandle);
			readerHandle = 0L;
		}
		
		if (bufferHandle != 0) {
			JSTI.CircularBuffer_Destroy(bufferHandle);
			bufferHandle = 0L;
		}
		
		if (decoderHandle != 0) {
			JSTI.STIDecoder_Destroy(decoderHandle);
			decoderHandle = 0L;
		}
		
		if (portHandle != 0) {
			JSTI.STIComm_Destroy(portHandle);
			portHandle = 0L;
		}
		
		
	}
	/**
	 * The default source is STIComm, which makes the port type Emu0.
	 */
	public void resetSource() {
		setSource(STICOMMSOURCE);
	}
	public String getSource() {
		return source;
	}

	public static Object getSourceInfo() {
		return new PropertyInfo(new String[] {
				STICOMMSOURCE, 
				FILESOURCE, 
				DUMPSOURCE, 
				LOOPBACKSOURCE });
	}

  /**
   * Created lazily, so the getter never returns null unless the setter stored null.
   */
  public STIConfigViewProperties getStiConfigProperties() {
    if (m_stiConfigProperties == null) {
      m_stiConfigProperties = new STIConfigViewProperties();
    }
    return m_stiConfigProperties;
  }

  public void setStiConfigProperties(STIConfigViewProperties m_stiConfigProperties) {
    this.m_stiConfigProperties = m_stiConfigProperties;
  }

  public static Object getStiConfigPropertiesInfo() {
    return new PropertyInfo(7);
  }
  
  /**
   * Only a live decoder thread is reset. The call only sets a flag; the loop later calls
   * STIDecoder_Reset and zeroes seqid on its next pass.
   */
  public void reset() {
		if (decoderThread != null && decoderThread.isAlive()) {
			decoderThread.reset();
		}
	}

	/**
	 * Copies the input file into the native circular buffer chunk by chunk for the file source,
	 * holding bufferHandleLock on each write. The decoder thread reads finished to decide that no
	 * more data will come.
	 */
	class FileReaderThread extends SourceThread {
		
		/**
		 * Set to true only after the whole file has been written and closed without an
		 * IOException; on failure it stays false.
		 */
		boolean finished;
		
		public FileReaderThread() {
			super("FileReaderThread");
		}

		/**
		 * With stopSending already set, or no buffer handle, run() returns with finished left
		 * false.
		 */
		@Override
		public void run() {
			// Cleared so that a restarted reader does not report an earlier run as complete.
			finished = false;
			if (stopSending) {
				return;
			}
			if (bufferHandle == 0L) {
				return;
			}

			try {
				// The file is reopened through the model's path resolution, the same path that
				// checkFileExistance tested.
				FileInputStream inputStream = new FileInputStream(DataModel.getAbsolutePath(
						getInputFileName(), model));
				FileChannel fileChannel = inputStream.getChannel();
				// The direct buffer holds at most as many bytes as the circular buffer can take
				// right now, and no more than the file, but at least one byte. For example, a 1 MB
				// file with 512 KB writable uses 512 KB chunks.
				ByteBuffer buffer = ByteBuffer.allocateDirect(
						(int)Math.max(1, Math.min(fileChannel.size(), 
								JSTI.CircularBuffer_WriteCount(bufferHandle))));
				
				int bytesRead = 0;
				
				// The buffer is cleared after each write, so every read fills it from the start
				// with the next chunk.
				while (((bytesRead = fileChannel.read(buffer)) != -1)) {
					// Pausing takes effect between chunks; a chunk already read is written after
					// the pause ends.
					waitWhilePaused(this);
					// read() leaves the position after the data, so rewind() puts it back at 0
					// before the native write; the byte count is passed separately as bytesRead.
					buffer.rewind();
					buffer.order(ByteOrder.nativeOrder());
					// Holding the lock keeps this write from running during the decoder thread's
					// STIDecoder_Decode on the same buffer.
					synchronized (bufferHandleLock) {
						JSTI.CircularBuffer_Write(bufferHandle, buffer, bytesRead);
					}
					// clear() resets position and limit so the next read fills the buffer from the
					// start.
					buffer.clear();
				}

				fileChannel.close();
				inputStream.close();

				
				
				buffer = null;
				// Reached only after the loop ends on -1, that is, after the whole file has been
				// read.
				finished = true;
				
			} catch (FileNotFoundException e) {
				Logger.error("FileReaderThread failed to run", e);
			} catch (IOException e) {
				Logger.error("FileReaderThread failed to run", e);
			}
		}
	}

	/**
	 * Adds no behavior beyond ChannelDescriptor; removeField only delegates.
	 */
	class MyChannelDescriptor extends ChannelDescriptor {

		private static final long serialVersionUID = 1L;

		public MyChannelDescriptor(String label) {
			super(label);
		}

		@Override
		public void removeField(int i) {
			super.removeField(i);
		}

	}

	/**
	 * Four outputs: All, Log, Trace and MemoryDump. There are no timestamp, security or endian
	 * fields, so those indices stay -1 and the parsers skip them. The outputs are added in the
	 * order ALL, LOG, TRACE, MEMORYDUMP so that list positions 0 to 3 match the index constants.
	 */
	public static class OMAP1710 extends STIDataSource {

		public OMAP1710() {
			super();
			// Called after super() has created the properties handle; see the base constructor.
			setDecoderType();

			// ALL
			ChannelDescriptor elements = new MyChannelDescriptor("All");
			// index counts the addField calls, so each *_INDEX equals that field's slot in the
			// record that createRecord() returns. Here SEQUENCEID is slot 0, ERROR 1, SOURCE 2 and
			// ADDRESS 3; moving an addField without moving its index line misaligns the parser
			// casts.
			int index = 0;

			elements.addField(SEQUENCEID, ULong.class);
			ALL_SEQUENCEID_INDEX = index++;
			elements.addField(ERROR, UByte.class);
			ALL_ERROR_INDEX = index++;
			elements.addField(SOURCE, UByte.class);
			ALL_SOURCE_INDEX = index++;
			elements.addField(ADDRESS, Address.class);
			ALL_ADDRESS_INDEX = index++;
			elements.addField(LOGDATA, STIDataSource.FourByte.class);
			ALL_LOGDATA_INDEX = index++;
			elements.addField(LOGSIZE, UByte.class);
			ALL_LOGSIZE_INDEX = index++;
			elements.addField(RW, UByte.class);
			ALL_RW_INDEX = index++;
			elements.addField(TRACEDATA, STIDataSource.EightByte.class);
			ALL_TRACEDATA_INDEX = index++;
			elements.addField(TRACESIZE, UByte.class);
			ALL_TRACESIZE_INDEX = index++;
			elements.addField(INITIATOR, UByte.class);
			ALL_INITIATOR_INDEX = index++;
			elements.addField(WIND, UByte.class);
			ALL_WIND_INDEX = index++;
			elements.addField(WT, UByte.class);
			ALL_WT_INDEX = index++;
			elements.addField(SIZE, UShort.class);
			ALL_SIZE_INDEX = index++;
			Output output = new Output();
			output.setFormat(elements);
			// add(ALL, ...) on an empty list places the All output at position 0; the next three
			// adds append in order.
			outputs.add(ALL, output);

			// LOG
			index = 0;
			// The Log layout uses a plain ChannelDescriptor, unlike the other three.
			elements = new ChannelDescriptor("Log");
			elements.addField(SEQUENCEID, ULong.class);
			LOG_SEQUENCEID_INDEX = index++;
			elements.addField(ERROR, UByte.class);
			LOG_ERROR_INDEX = index++;
			elements.addField(SOURCE, UByte.class);
			LOG_SOURCE_INDEX = index++;
			elements.addField(ADDRESS, Address.class);
			LOG_ADDRESS_INDEX = index++;
			elements.addField(LOGDATA, STIDataSource.FourByte.class);
			LOG_LOGDATA_INDEX = index++;
			elements.addField(LOGSIZE, UByte.class);
			LOG_LOGSIZE_INDEX = index++;
			output = new Output();
			output.setFormat(elements);
			outputs.add(LOG, output);

			// TRACE
			index = 0;
			elements = new MyChannelDescriptor("Trace");
			elements.addField(SEQUENCEID, ULong.class);
			TRACE_SEQUENCEID_INDEX = index++;
			elements.addField(ERROR, UByte.class);
			TRACE_ERROR_INDEX = index++;
			elements.addField(RW, UByte.class);
			TRACE_RW_INDEX = index++;
			elements.addField(ADDRESS, Address.class);
			TRACE_ADDRESS_INDEX = index++;
			elements.addField(TRACEDATA, STIDataSource.EightByte.class);
			TRACE_TRACEDATA_INDEX = index++;
			elements.addField(TRACESIZE, UByte.class);
			TRACE_TRACESIZE_INDEX = index++;
			elements.addField(INITIATOR, UByte.class);
			TRACE_INITIATOR_INDEX = index++;
			elements.addField(WIND, UByte.class);
			TRACE_WIND_INDEX = index++;
			elements.addField(WT, UByte.class);
			TRACE_WT_INDEX = index++;
			output = new Output();
			output.setFormat(elements);
			outputs.add(TRACE, output);

			// MEMORYDUMP
			index = 0;
			elements = new MyChannelDescriptor("MemoryDump");
			elements.addField(SEQUENCEID, ULong.class);
			MEMDUMP_SEQUENCEID_INDEX = index++;
			elements.addField(ERROR, UByte.class);
			MEMDUMP_ERROR_INDEX = index++;
			elements.addField(SIZE, UShort.class);
			MEMDUMP_SIZE_INDEX = index++;
			elements.addField(DATA, UByteArray.class);
			MEMDUMP_DATA_INDEX = index++;
			output = new Output();
			output.setFormat(elements);
			outputs.add(MEMORYDUMP, output);

		}

		@Override
		protected void setDecoderType() {
			super.setDecoderType("Decoder1710");			
		}

	}

	/**
	 * Same four outputs as OMAP1710, plus a TIMESTAMP field and SECURITY and ENDIAN flags. That
	 * makes every -1 check in the parsers take the store branch, except that MemoryDump has no
	 * timestamp.
	 */
	public static class OMAP2420 extends STIDataSource {

		public OMAP2420() {
			super();
			setDecoderType();
			
			// ALL
			MyChannelDescriptor elements = new MyChannelDescriptor("All");
			int index = 0;

			elements.addField(SEQUENCEID, ULong.class);
			ALL_SEQUENCEID_INDEX = index++;
			elements.addField(TIMESTAMP, ULong.class);
			ALL_TIMESTAMP_INDEX = index++;
			elements.addField(ERROR, UByte.class);
			ALL_ERROR_INDEX = index++;
			elements.addField(SOURCE, UByte.class);
			ALL_SOURCE_INDEX = index++;
			elements.addField(ADDRESS, Address.class);
			ALL_ADDRESS_INDEX = index++;
			elements.addField(LOGDATA, STIDataSource.FourByte.class);
			ALL_LOGDATA_INDEX = index++;
			elements.addField(LOGSIZE, UByte.class);
			ALL_LOGSIZE_INDEX = index++;
			elements.addField(RW, UByte.class);
			ALL_RW_INDEX = index++;
			elements.addField(TRACEDATA, STIDataSource.EightByte.class);
			ALL_TRACEDATA_INDEX = index++;
			elements.addField(TRACESIZE, UByte.class);
			ALL_TRACESIZE_INDEX = index++;
			elements.addField(INITIATOR, UByte.class);
			ALL_INITIATOR_INDEX = index++;
			elements.addField(WIND, UByte.class);
			ALL_WIND_INDEX = index++;
			elements.addField(WT, UByte.class);
			ALL_WT_INDEX = index++;
			// The flags are BooleanFlag fields; processTrace sets them true for any nonzero byte.
			elements.addField(SECURITY, BooleanFlag.class);
			ALL_SECURITY_INDEX = index++;
			elements.addField(ENDIAN, BooleanFlag.class);
			ALL_ENDIAN_INDEX = index++;
			elements.addField(SIZE, UShort.class);
			ALL_SIZE_INDEX = index++;
			Output output = new Output();
			output.setFormat(elements);
			outputs.add(ALL, output);

			// LOG
			index = 0;
			elements = new MyChannelDescriptor("Log");
			elements.addField(SEQUENCEID, ULong.class);
			LOG_SEQUENCEID_INDEX = index++;
			elements.addField(TIMESTAMP, ULong.class);
			LOG_TIMESTAMP_INDEX = index++;
			elements.addField(ERROR, UByte.class);
			LOG_ERROR_INDEX = index++;
			elements.addField(SOURCE, UByte.class);
			LOG_SOURCE_INDEX = index++;
			elements.addField(ADDRESS, Address.class);
			LOG_ADDRESS_INDEX = index++;
			elements.addField(LOGDATA, STIDataSource.FourByte.class);
			LOG_LOGDATA_INDEX = index++;
			elements.addField(LOGSIZE, UByte.class);
			LOG_LOGSIZE_INDEX = index++;
			output = new Output();
			output.setFormat(elements);
			outputs.add(LOG, output);

			// TRACE
			index = 0;
			elements = new MyChannelDescriptor("Trace");
			elements.addField(SEQUENCEID, ULong.class);
			TRACE_SEQUENCEID_INDEX = index++;
			elements.addField(TIMESTAMP, ULong.class);
			TRACE_TIMESTAMP_INDEX = index++;
			elements.addField(ERROR, UByte.class);
			TRACE_ERROR_INDEX = index++;
			elements.addField(RW, UByte.class);
			TRACE_RW_INDEX = index++;
			elements.addField(ADDRESS, Address.class);
			TRACE_ADDRESS_INDEX = index++;
			elements.addField(TRACEDATA, STIDataSource.EightByte.class);
			TRACE_TRACEDATA_INDEX = index++;
			elements.addField(TRACESIZE, UByte.class);
			TRACE_TRACESIZE_INDEX = index++;
			elements.addField(INITIATOR, UByte.class);
			TRACE_INITIATOR_INDEX = index++;
			elements.addField(WIND, UByte.class);
			TRACE_WIND_INDEX = index++;
			elements.addField(WT, UByte.class);
			TRACE_WT_INDEX = index++;
			elements.addField(SECURITY, BooleanFlag.class);
			TRACE_SECURITY_INDEX = index++;
			elements.addField(ENDIAN, BooleanFlag.class);
			TRACE_ENDIAN_INDEX = index++;
			output = new Output();
			output.setFormat(elements);
			outputs.add(TRACE, output);

			// MEMORYDUMP
			index = 0;
			elements = new MyChannelDescriptor("MemoryDump");
			elements.addField(SEQUENCEID, ULong.class);
			MEMDUMP_SEQUENCEID_INDEX = index++;
			// there is no time stamp in this packet
			elements.addField(ERROR, UByte.class);
			MEMDUMP_ERROR_INDEX = index++;
			elements.addField(SIZE, UShort.class);
			MEMDUMP_SIZE_INDEX = index++;
			elements.addField(DATA, UByteArray.class);
			MEMDUMP_DATA_INDEX = index++;
			output = new Output();
			output.setFormat(elements);
			outputs.add(MEMORYDUMP, output);

		}

		@Override
		protected void setDecoderType() {
			super.setDecoderType("Decoder2420");			
		}

	}

	/**
	 * A single OSMO output at position 0. Only processOSMO and the one-output branch of
	 * broadcastError write to it; the ALL, LOG, TRACE and MEMDUMP indices all stay -1.
	 */
	public static class OMAP3430 extends STIDataSource {

		
		public OMAP3430() {
			super();
			setDecoderType();
			
			// the OMAP3430 only has an OSMO output
			int index = 0;

			MyChannelDescriptor elements = new MyChannelDescriptor("CPU OSMO ");
			
			elements.addField(SEQUENCEID, ULong.class);
			OSMO_SEQUENCEID_INDEX = index++;
			elements.addField(CPU, UByte.class);
			OSMO_CPU_INDEX = index++;
			elements.addField(ADDRESS, Address.class);
			OSMO_ADDRESS_INDEX = index++;
			elements.addField(ACCESSSIZE, UByte.class);
			OSMO_ACCESSSIZE_INDEX = index++;
			elements.addField(DATA, STIDataSource.FourByte.class);
			OSMO_DATA_INDEX = index++;
			elements.addField(ERROR, UByte.class);
			OSMO_ERROR_INDEX = index++;
			
			Output output = new Output();
			output.setFormat(elements);
			// OSMO is 0, so this is the only entry; getNumOutputs() returning 1 is what
			// broadcastError uses to choose the OSMO branch.
			outputs.add(OSMO, output);
			
		}

		@Override
		protected void setDecoderType() {
			super.setDecoderType("Decoder3430");			
		}

	}

	/**
	 * Drives decoding: it handles reset and connect or disconnect requests, calls Decode when the
	 * output buffer is drained, then reads one packet per pass and sends it to the outputs. Its
	 * monitor is also where newSample() waits for the next start().
	 */
	class STIDecoderThread extends SourceThread {

		/**
		 * The decoded output buffer and its unread byte count. Decode is called again only when
		 * count is zero, so a decode that produced several packets is consumed one packet per loop
		 * pass.
		 */
		long decoderBufferHandle = 0L;
		int count = 0;
		/**
		 * setDecoding changes newDecoding from other threads; the loop compares it with
		 * oldDecoding to detect a disconnect (true to false) or a reconnect (false to true), then
		 * copies it across.
		 */
		boolean oldDecoding = true;
		boolean newDecoding = true;
		
		/**
		 * Set by reset() on another thread; the loop resets the decoder and zeroes seqid when it
		 * sees the flag.
		 */
		boolean reset = false;
		long seqid = 0L;
		
		int decoderResult = 0;
		
		/**
		 * Records cached per output and reused for every packet of that type, so each delivery
		 * overwrites the fields of the previous one. Memory dumps get a new record each time
		 * instead.
		 */
		IDataField logData[];
		IDataField traceData[];
		IDataField osmoData[];
		IDataField allData[];

		/**
		 * Synchronized on this thread object, the same monitor that the wait calls in run() and
		 * newSample() use.
		 */
		synchronized void setDecoding(boolean decoding) {
			newDecoding = decoding;
		}

		/**
		 * Only sets the flag; the loop handles it before it checks the decoding state.
		 */
		synchronized void reset() {
			reset = true;
		}

		/**
		 * Runs on the thread that calls start(), so the decoder handle is created before run()
		 * begins.
		 */
		public STIDecoderThread() {
			super("STIDecoderThread");
			// If this fails, decoderHandle stays zero and run() tries again on each pass.
			initializeDecoder();
		}

		/**
		 * Picks the decoder's input by which handle exists: the port handle, then the circular
		 * buffer, then the reader's buffer, and otherwise the properties alone. Returns false and
		 * logs the code and message when JSTI reports an error.
		 */
		boolean initializeDecoder() {
			
			// The order matters: a loopback port wins even if a buffer or reader handle is still
			// set.
			if (portHandle != 0) {
				decoderHandle = JSTI.STIDecoder_CreateWithPropertiesPortHandle(	
						propertiesHandle, 
						portHandle);
			} else if (bufferHandle != 0) {
				decoderHandle = JSTI.STIDecoder_CreateWithPropertiesInputBuffer(	
						propertiesHandle, 
						bufferHandle);
			} else if (readerHandle != 0) {
				// The reader's buffer handle goes to the PortHandle variant, so the decoder reads
				// straight from what STIReaderThread captures.
				decoderHandle = JSTI.STIDecoder_CreateWithPropertiesPortHandle(	
						propertiesHandle, 
						JSTI.STIReader_GetBuffer(readerHandle));
			} else {
				decoderHandle = JSTI.STIDecoder_CreateWithProperties(propertiesHandle);
			}
			
			if (JSTI.getErrorCode() != 0) {
				Logger.error( "STI error, errorCode=" + JSTI.getErrorCode()
						+ "errMessage=" + JSTI.getErrorMessage());
				return false;
			}
			return (JSTI.getErrorCode() == 0);
		}

		/**
		 * Counts down the shared sample budget after each delivered packet. Reaching zero parks
		 * this thread until goOn() is called on it from start() or onDetached().
		 */
		synchronized void newSample(){
			// Decrement happens before the test: a budget of 1 parks after the first packet.
			if(--currentSample == 0) {
				try {
					wait();
				} catch (InterruptedException e) {
					Logger.error("wait for next sample failed", e);
				}
			}
		}
		
		/**
		 * Loops until stopSending is set or the file source runs out, then releases the handles
		 * for sources other than loopback and file.
		 */
		@Override
		public void run() {
			
			/*
			 * Wait for a small amount of time to let the 
			 * file to be loaded/transferred, so that the
			 * first decode request finds data in the buffer
			 */
			if (source.equals(LOOPBACKSOURCE)
					|| source.equals(FILESOURCE)) {
				// For example, with a file source the first Decode happens no sooner than 50 ms
				// after the file reader started.
				try {
					synchronized (this) {
						wait(50);
					}
				} catch (InterruptedException e) {
					Logger.error( "wait for file to get loaded failed", e);
				}
			}
				
			
			// On each pass the checks run in this order: reset, disconnect, reconnect, then idle
			// while disconnected; only reconnect falls through to decoding in the same pass.
			while (stopSending == false) {
			//While this thread is up, it should decode. 
			//the natural endTime of this thread is
			//once all data is received and either the buffer is
			//disconnected or the end of logfile is reached
			//and the buffer is emptied
								
				//check if decoder is reset or disconnected
				if (reset && decoderHandle != 0) {
					//reset decoder
					JSTI.STIDecoder_Reset(decoderHandle);
					// Reset takes priority over any pending connect change, which is handled on
					// the following pass.
					System.out.println("reset!");
					reset = false;
					seqid = 0;
					continue;
				} else if (oldDecoding && !newDecoding && decoderHandle != 0) {
					//disconnect
					JSTI.STIDecoder_Stop(decoderHandle);
					System.out.println("disconnected!");
					oldDecoding = newDecoding;
					continue;
				} else if (!oldDecoding && newDecoding) {
					//reconnect
					System.out.println("connected!");
					oldDecoding = newDecoding;
					// After a reconnect, each connected output first gets a discontinuity marker
					// and an error record, so consumers see the gap.
					broadcastError(JSTI.DISCONTINUITY);
				} else if (!oldDecoding && !newDecoding) {
					// While disconnected, the loop polls every 100 ms on this monitor; goOn() or
					// setDecoding() does not cut the wait short unless notify is called.
					synchronized(this) {
						//wait while we're disconnected
						try {
							wait(100);
						} catch (InterruptedException e1) {
							Logger.error("", e1);
						}
						continue;
					}
				}
				
				// Covers a decoder released by setSource() or a failed constructor attempt.
				if (decoderHandle == 0) { initializeDecoder();}
				
				//nothing to decode yet
				if (source.equals(LOOPBACKSOURCE)
						&& bytesLoopedBack == 0
						||
						source.equals(STIREADERSOURCE)
						&& JSTI.CircularBuffer_ReadCount(JSTI.STIReader_GetBuffer(readerHandle)) == 0 ) {

					// && binds tighter than ||, so this skips when (loopback and no bytes sent
					// yet) or (STIReader and the reader buffer is empty). The loop retries at once
					// without sleeping.
					continue;
				}

				//If the source is File and
				//the File thread has finished without any bytes read
				if (source.equals(FILESOURCE) 
						&& bufferHandle == 0) {
					// Ends the loop when the file source has no buffer handle.
					break;
				}

				
				// Decode runs only once the previous output has been read out, or before the first
				// output buffer is known.
				if (decoderBufferHandle == 0
						|| count == 0) {
					// Same lock as FileReaderThread's write, so decoding never overlaps a chunk
					// write.
					synchronized (bufferHandleLock) {
						decoderResult = JSTI.STIDecoder_Decode(decoderHandle);
					}
					// Nothing decoded: the file source ends once the file reader is done;
					// otherwise the loop waits 50 ms and retries.
					if (decoderResult == JSTI.STI_NOTHING_TOREAD) {

						// Once the file thread has finished filling up the circularbuffer
						// and nothing is left to decode, stop
						if (source.equals(FILESOURCE)) {

							// finished stays false if the file reader failed, so the decoder keeps
							// polling instead of ending.
							if (fileReaderThread.finished == true) {
								break;
							}
						}						
						
						// The continue inside both the try and the catch returns to the loop top,
						// skipping the output read below.
						try {
							synchronized (this) {
								wait(50);
								continue;
							}
						} catch (InterruptedException e) {
							Logger.error("", e);
							continue;
						}
					}

					// These results are reported to the outputs and the pass ends without reading
					// output; count is unchanged, so the next pass decodes again.
					if (decoderResult == JSTI.HSRTDX_OVERFLOW
							|| decoderResult == JSTI.STI_PORT_DISCONNECTED
							|| decoderResult == JSTI.STI_EMUSTATE_ERR) {
						// report and skip the output of this decode
						broadcastError(decoderResult);
						continue;
					}

					// These results are reported, but the pass still reads whatever output the
					// decode produced.
					if (decoderResult == JSTI.STI_DECODER_OVERFLOW
							|| decoderResult == JSTI.STI_READER_OVERFLOW) {
						// these are non-fatal recoverable errors
						broadcastError(decoderResult);
					}

				}
				
				// Fetched on every pass, so count reflects bytes left from earlier decodes as well
				// as new ones.
				decoderBufferHandle = JSTI.STIDecoder_GetOutputBuffer(decoderHandle);
				count = JSTI.CircularBuffer_ReadCount(decoderBufferHandle);
				if (count == 0) {
					// An unknown header is reported only when the decode left no output at all.
					if (decoderResult == JSTI.STI_UNKNOWN_HEADER) {
						broadcastError(decoderResult);
					}
					
					continue;
				}
				
				// One type byte starts each packet. An unmatched type consumes only this byte, so
				// the next pass reads the following byte as a type.
				byte type = readByte();
				//Depending on the packets which has arrived, it writes to different outputs
				//and notifies those outputs for respective type of data
				if (type == JSTI.LOGTYPE) {
					processLog();
				} else if (type == JSTI.TRACETYPE) {
					processTrace();
				} else if (type == JSTI.MEMORYDUMPTYPE) {
					processMemoryDump();
				} else if (type == JSTI.OSMOTYPE) {
					processOSMO();
				}

			}
			// destroy all the STI handles unless the source is loopback or file
			if(!source.equals(LOOPBACKSOURCE)
					&& !source.equals(FILESOURCE) ) { 
				System.out.println("Destroy!");
				destroy();			
			}
		}

		/**
		 * Finds the ERROR field by name in the output's format rather than by cached index. A
		 * layout without that field leaves the record unchanged; the field must be a UByte for the
		 * cast to succeed.
		 */
		IDataField[] setError(IDataField [] data, int outputIndex, int errorValue) {
			UByte error;
			try {
				// The value is truncated to a byte; for example an error value of 300 would be
				// stored as 44.
				error = (UByte)data[getOutput(outputIndex).getFormat().findField(ERROR)];
				error.setByte((byte)errorValue);
			} catch (NoSuchFieldException e) {
				// do nothing
			}
			return data;
		}
		
		/**
		 * Same by-name lookup as setError, for the SEQUENCEID field, which must be a ULong.
		 */
		IDataField[] setSequenceId(IDataField []data, int outputIndex, long sequenceId) {
			ULong seq;
			try {
				seq = (ULong)data[getOutput(outputIndex).getFormat().findField(SEQUENCEID)];
				seq.setLong(sequenceId);
			} catch (NoSuchFieldException e) {
				// do nothing
			}
			return data;
		}
		
		/**
		 * Marks every Numeric field uninitialized so an error record carries no values left over
		 * from the previous packet.
		 */
		private void clear(IDataField [] data) {
			for (int i = 0; i < data.length; ++i) {
				// Fields that are not Numeric are left as they are.
				if (data[i] instanceof Numeric) {
					((Numeric)data[i]).setUninitialized();
				}
			}
		}
		
		/**
		 * Sends an error record to each connected output under the model lock. For a
		 * discontinuity, a discontinuity marker goes first. Each record carries the error value
		 * and the last sequence id read.
		 */
		void broadcastError(int errorValue) {
			// The model lock is held across all outputs so a consumer sees the error records for
			// one event together.
			lock();
			try {
				// One output means the OMAP3430 layout. For example, an OMAP2420 source has four
				// outputs and takes the else branch.
				if (getNumOutputs() == 1) {
					if (getOutput(OSMO).getInput() != null) {
						if (errorValue == JSTI.DISCONTINUITY) {
							getOutput(OSMO).getInput().processDiscontinuity(
										DISCONTINUITY_MSG);
						}
						// The OSMO record is not cleared, so it keeps the last packet's fields
						// next to the new error and sequence id; the ALL record below is treated
						// the same way.
						IDataField[] data = osmoData();
						setError(data, OSMO, errorValue);
						setSequenceId(data, OSMO, seqid);
						getOutput(OSMO).getInput().processInput(data);
					}
				} else {
					if (getOutput(LOG).getInput() != null) {
						if (errorValue == JSTI.DISCONTINUITY) {
							getOutput(LOG).getInput().processDiscontinuity(
									DISCONTINUITY_MSG);
						}
						IDataField[] data = logData();
						// Log, Trace and MemoryDump records are cleared before the error is set.
						clear(data);
						setError(data, LOG, errorValue);
						setSequenceId(data, LOG, seqid);
						getOutput(LOG).getInput().processInput(data);
					}
					if (getOutput(TRACE).getInput() != null) {
						if (errorValue == JSTI.DISCONTINUITY) {
							getOutput(TRACE).getInput().processDiscontinuity(
									DISCONTINUITY_MSG);
						}
						IDataField[] data = traceData();
						clear(data);
						setError(data, TRACE, errorValue);
						setSequenceId(data, TRACE, seqid);
						getOutput(TRACE).getInput().processInput(data);
					}
					if (getOutput(MEMORYDUMP).getInput() != null) {
						if (errorValue == JSTI.DISCONTINUITY) {
							getOutput(MEMORYDUMP).getInput().processDiscontinuity(
									DISCONTINUITY_MSG);
						}
						IDataField[] data = memDumpData();
						clear(data);
						setError(data, MEMORYDUMP, errorValue);
						setSequenceId(data, MEMORYDUMP, seqid);
						getOutput(MEMORYDUMP).getInput().processInput(data);
					}
					if (getOutput(ALL).getInput() != null) {
						if (errorValue == JSTI.DISCONTINUITY) {
							getOutput(ALL).getInput().processDiscontinuity(
									DISCONTINUITY_MSG);
						}
						// Outputs with no connected input get no error record and no discontinuity
						// marker.
						IDataField[] data = allData();
						setError(data, ALL, errorValue);
						setSequenceId(data, ALL, seqid);
						getOutput(ALL).getInput().processInput(data);
					}
				}
			} catch (IllegalAccessException e) {
				Logger.error("Broadcasting STI error failed", e);
			} catch (InstantiationException e) {
				Logger.error("Broadcasting STI error failed", e);
			}
			unlock();
		}

		/**
		 * The cached record is created on first use from the output's format; the Trace, OSMO and
		 * All accessors follow the same pattern.
		 */
		IDataField[] logData() throws IllegalAccessException,
				InstantiationException {
			if (logData == null) {
				logData = getOutput(LOG).getFormat()
					.createRecord();
			}
			return logData;
		}

		IDataField[] traceData() throws IllegalAccessException, InstantiationException {
			if (traceData == null) {
				traceData = getOutput(TRACE).getFormat().createRecord();
			}
			return traceData;
		}

		IDataField[] osmoData() throws IllegalAccessException, InstantiationException {
			if (osmoData == null) {
				osmoData = getOutput(OSMO).getFormat().createRecord();
			}
			return osmoData;
		}

		/**
		 * MemoryDump is the only output that gets a new record per call, so a dump delivered
		 * earlier is not overwritten by the next one.
		 */
		IDataField[] memDumpData() throws IllegalAccessException, InstantiationException {
			// a new record for every memory dump
			return getOutput(MEMORYDUMP).getFormat().createRecord();
		}

		IDataField[] allData() throws IllegalAccessException, InstantiationException {
			if (allData == null) {
				allData = getOutput(ALL).getFormat().createRecord();
			}
			return allData;
		}		

		/**
		 * Reads a log packet in a fixed order: sequence id (8 bytes), time stamp (8), source (1),
		 * address (4), data (4) and size (1), 26 bytes after the type byte. Each value goes into
		 * both the Log and All records.
		 */
		private void processLog() {
			try {
				IDataField[] logData = logData();
				IDataField[] allData = allData();
				
				// seqid is kept on the thread so broadcastError can tag error records with the
				// last id seen.
				seqid = readWord64();
				((ULong) logData[LOG_SEQUENCEID_INDEX]).setLong(seqid);
				((ULong) allData[ALL_SEQUENCEID_INDEX]).setLong(seqid);
				
				// The time stamp is read even when the layout has no field for it, so the later
				// reads stay aligned in the buffer.
				long timeStamp = readWord64();
				if (LOG_TIMESTAMP_INDEX != -1) {
					((ULong)logData[LOG_TIMESTAMP_INDEX]).setLong(timeStamp);
				}
				if (ALL_TIMESTAMP_INDEX != -1) {
					((ULong)allData[ALL_TIMESTAMP_INDEX]).setLong(timeStamp);
				}

				// log packets carry no error value
				((UByte) logData[LOG_ERROR_INDEX]).setUninitialized();
				((UByte) allData[ALL_ERROR_INDEX]).setUninitialized();
				// The source byte is stored into a field of the same name, which shadows the outer
				// source field inside this method.
				byte source = readByte();
				((UByte) logData[LOG_SOURCE_INDEX]).setByte(source);
				((UByte) allData[ALL_SOURCE_INDEX]).setByte(source);
				int address = readWord32();
				((Address) logData[LOG_ADDRESS_INDEX]).setInteger(address);
				((Address) allData[ALL_ADDRESS_INDEX]).setInteger(address);
				int logDataValue = readWord32();
				((FourByte) logData[LOG_LOGDATA_INDEX]).setInteger(logDataValue);
				((FourByte) allData[ALL_LOGDATA_INDEX]).setInteger(logDataValue);
				byte logSize = readByte();
				((UByte) logData[LOG_LOGSIZE_INDEX]).setByte(logSize);
				((UByte) allData[ALL_LOGSIZE_INDEX]).setByte(logSize);

				// The records are delivered under the model lock; newSample() runs after unlock(),
				// so a budget pause never holds the model lock.
				lock();
				if (getOutput(LOG).getInput() != null) {
					getOutput(LOG).getInput().processInput(logData);
				}
				if (getOutput(ALL).getInput() != null) {
					getOutput(ALL).getInput().processInput(allData);
				}
				unlock();
				// Counts one sample per packet, even when the Log and All outputs both receive it.
				newSample();
			} catch (IllegalAccessException e) {
				Logger.error("processLog failed", e);
			} catch (InstantiationException e) {
				Logger.error("processLog failed", e);
			}
		}

		/**
		 * Reads a trace packet: sequence id (8), time stamp (8), code (1), rw (1), address (4),
		 * data (8), one skipped byte, initiator, window, tracer, security and endian (1 each),
		 * then trace size (1), 37 bytes after the type byte.
		 */
		private void processTrace() {
			try {
				IDataField[] traceData = traceData();
				IDataField[] allData = allData();
				
				seqid = readWord64();
				((ULong) traceData[TRACE_SEQUENCEID_INDEX]).setLong(seqid);
				((ULong) allData[ALL_SEQUENCEID_INDEX]).setLong(seqid);

				long timeStamp = readWord64();
				if (TRACE_TIMESTAMP_INDEX != -1) {
					((ULong)traceData[TRACE_TIMESTAMP_INDEX]).setLong(timeStamp);
				}
				if (ALL_TIMESTAMP_INDEX != -1) {
					((ULong)allData[ALL_TIMESTAMP_INDEX]).setLong(timeStamp);
				}
				
				// The code byte becomes the error value only for the discontinuity and FIFO-full
				// codes; those also send a discontinuity marker on Trace before the record itself.
				byte traceCode = readByte();
				// Only the Trace output gets the marker here; All gets the code in its error field
				// but no marker.
				if ((traceCode == JSTI.TRACE_DISCONTINUITY)
						|| (traceCode == JSTI.TRACE_FIFO_FULL)) {
					((UByte) traceData[TRACE_ERROR_INDEX]).setByte(traceCode);
					((UByte) allData[ALL_ERROR_INDEX]).setByte(traceCode);
					try {
						lock();
						if (getOutput(TRACE).getInput() != null) {
							
							//Discontinuity packet
							getOutput(TRACE).getInput().processDiscontinuity(
									DISCONTINUITY_MSG);
						}
					} finally { 
						unlock();
					}
				} else {
					// any other code is not an error
					((UByte) traceData[TRACE_ERROR_INDEX]).setUninitialized();
					((UByte) allData[ALL_ERROR_INDEX]).setUninitialized();
				}
				
				// From here on the fields are stored as read, with no checks on their values.
				byte rw = readByte();
				((UByte) traceData[TRACE_RW_INDEX])
					.setByte(rw);
				((UByte) allData[ALL_RW_INDEX])
					.setByte(rw);
				int address = readWord32();
				((Address) traceData[TRACE_ADDRESS_INDEX])
					.setInteger(address);
				((Address) allData[ALL_ADDRESS_INDEX])
					.setInteger(address);
				long data = readWord64();
				((EightByte) traceData[TRACE_TRACEDATA_INDEX])
					.setLong(data);
				((EightByte) allData[ALL_TRACEDATA_INDEX])
					.setLong(data);
				// Removing this read would shift initiator, window and every later field by one
				// byte.
				readByte(); // ignore size
				byte initiator = readByte();
				byte window = readByte();
				byte tracer = readByte();
				// Both bytes are read for every layout so the trace size that follows is read from
				// the right place.
				byte security = readByte();
				byte endian = readByte();

				((UByte) traceData[TRACE_WIND_INDEX])
					.setByte(window);
				((UByte) allData[ALL_WIND_INDEX])
					.setByte(window);
				((UByte) traceData[TRACE_WT_INDEX])
					.setByte(tracer);
				((UByte) allData[ALL_WT_INDEX])
					.setByte(tracer);
				// A byte becomes true when nonzero; for example 0x02 sets the flag true, and 0x00
				// sets it false.
				if (TRACE_SECURITY_INDEX != -1) {
					((BooleanFlag) traceData[TRACE_SECURITY_INDEX]).setFlag(security != 0);
				}
				if (ALL_SECURITY_INDEX != -1) {
					((BooleanFlag) allData[ALL_SECURITY_INDEX]).setFlag(security != 0);
				}
				if (TRACE_ENDIAN_INDEX != -1) {
					((BooleanFlag) traceData[TRACE_ENDIAN_INDEX]).setFlag(endian != 0);
				}
				if (ALL_ENDIAN_INDEX != -1) {
					((BooleanFlag) allData[ALL_ENDIAN_INDEX]).setFlag(endian != 0);
				}
				
				// The initiator is stored after the flags, but it was read before them; only the
				// read order has to match the packet.
				UByte tempUByte = (UByte) traceData[TRACE_INITIATOR_INDEX];
				UByte tempUByteAll = (UByte) allData[ALL_INITIATOR_INDEX];
				
				tempUByte.setByte(initiator);
				tempUByteAll.setByte(initiator);
				// The real trace size is the last byte of the packet.
				byte traceSize = readByte();
				((UByte) traceData[TRACE_TRACESIZE_INDEX])
					.setByte(traceSize);
				((UByte) allData[ALL_TRACESIZE_INDEX])
					.setByte(traceSize);

				lock();
				if (getOutput(TRACE).getInput() != null) {
					getOutput(TRACE).getInput().processInput(traceData);
				}
				if (getOutput(ALL).getInput() != null) {
					getOutput(ALL).getInput().processInput(allData);
				}
				unlock();
				newSample();
			} catch (IllegalAccessException e) {
				Logger.error("processTrace failed", e);
			} catch (InstantiationException e) {
				Logger.error("processTrace failed", e);
			}
		}
		
		/**
		 * Reads a memory dump: sequence id (8), size (2), then size data bytes. The All record
		 * gets the id and size but not the bytes.
		 */
		private void processMemoryDump() {
			try {
				// A new record each time, through memDumpData().
				IDataField[] memDumpData = memDumpData();
				IDataField[] allData = allData();

				seqid = readWord64();
				((ULong)memDumpData[MEMDUMP_SEQUENCEID_INDEX]).setLong(seqid);
				((ULong)allData[ALL_SEQUENCEID_INDEX]).setLong(seqid);

				// The size field is set from the signed short, while the loop length below uses
				// its unsigned value.
				short sizeValue = readWord16(); 
				((UShort) memDumpData[MEMDUMP_SIZE_INDEX]).setShort(sizeValue);
				((UShort) allData[ALL_SIZE_INDEX]).setShort(sizeValue);

				((UByte) memDumpData[MEMDUMP_ERROR_INDEX]).setUninitialized(); 
				((UByte) allData[ALL_ERROR_INDEX]).setUninitialized();

				// The 16-bit size is taken as unsigned. For example, 0x0010 gives a 16-byte array.
				int dataSize = sizeValue & 0xFFFF;
				// One readByte call per byte; a dump of 0xFFFF bytes means 65535 native calls.
				byte[] dataByte = new byte[dataSize];

				for (int i = 0; i < dataSize; i++) {
					dataByte[i] = readByte();
				}
				
				((UByteArray)memDumpData[MEMDUMP_DATA_INDEX]).setUByteArray(dataByte);

				// The All record is sent with the dump's id and size; its other fields keep the
				// last log or trace values.
				lock();
				if (getOutput(MEMORYDUMP).getInput() != null) {
					getOutput(MEMORYDUMP).getInput().processInput(memDumpData);
				}
				if (getOutput(ALL).getInput() != null) {
					getOutput(ALL).getInput().processInput(allData);
				}
				unlock();
				newSample(); 
			} catch (IllegalAccessException e) {
				Logger.error("processMemoryDump failed", e);
			} catch (InstantiationException e) {
				Logger.error("processMemoryDump failed", e);
			}
		}

		/**
		 * Reads an OSMO packet: sequence id (8), CPU (1), address (4), access size (1) and data
		 * (4), 18 bytes after the type byte. The result goes to the single OSMO output.
		 */
		private void processOSMO() {
			try {
				IDataField[] osmoData = osmoData();

				// No time stamp is read for OSMO packets.
				seqid = readWord64();
				
				((ULong) osmoData[OSMO_SEQUENCEID_INDEX]).setLong(seqid);

				byte cpu = readByte();
				((UByte) osmoData[OSMO_CPU_INDEX]).setByte(cpu);
				int address = readWord32();
				((Address)osmoData[OSMO_ADDRESS_INDEX]).setInteger(address); 
				byte size = readByte();
				((UByte) osmoData[OSMO_ACCESSSIZE_INDEX])
					.setByte(size);
				int data = readWord32();
				((FourByte)osmoData[OSMO_DATA_INDEX]).setInteger(data); 
				((UByte) osmoData[OSMO_ERROR_INDEX]).setUninitialized();

				lock();
				
				if (getOutput(OSMO).getInput() != null) {
					getOutput(OSMO).getInput().processInput(osmoData);
				}
				unlock();
				newSample();
			} catch (IllegalAccessException e) {
				Logger.error("processOSMO failed", e);
			} catch (InstantiationException e) {
				Logger.error("processOSMO failed", e);
			}
		}

		/**
		 * Each reader advances the decoder output buffer by its width (1, 2, 4 or 8 bytes), so the
		 * parsers must call them in packet order.
		 */
		private byte readByte() {
			return JSTI.CircularBuffer_ReadByte(decoderBufferHandle);
		}

		private short readWord16() {
			return JSTI.CircularBuffer_ReadWord16(decoderBufferHandle);
		}

		private int readWord32() {
			return JSTI.CircularBuffer_ReadWord32(decoderBufferHandle);
		}
		
		private long readWord64() {
			return JSTI.CircularBuffer_ReadWord64(decoderBufferHandle);
		}
	}

	/**
	 * An unsigned 32-bit field that prints in hex; for example 4096 prints as 0x1000.
	 */
	public static class Address extends UInteger {

		private static final long serialVersionUID = 1L;

		/**
		 * Builds an Address and copies the value into it, so a cloned field keeps its hex
		 * formatting.
		 */
		@Override
		public Object clone() {
			Address address = new Address();
			
			address.copy(this);
			return address;
		}

		@Override
		public String toString() {
			// Values that are not valid numbers fall back to the UInteger text.
			if (isValidNumber() == true) {
				return (new StringBuffer("0x")).append(
						Long.toHexString(longValue())).toString();
			}
			return super.toString();
		}
	}

	/**
	 * Shows a 32-bit value as four two-digit hex bytes, starting with the lowest byte.
	 */
	public static class FourByte extends UInteger {

		private static final long serialVersionUID = 1L;

		public FourByte() {
		}

		public FourByte(int value) {
			super(value);
		}

		@Override
		public Object clone() {
			FourByte fourByte = new FourByte();
			fourByte.copy(this);
			return fourByte;
		}

		/**
		 * For example, 0x12345678 prints as "78 56 34 12 ", with a trailing space.
		 */
		@Override
		public String toString() {
			if (isValidNumber() == false) {
				return super.toString();
			}
			StringBuffer buffer = new StringBuffer();
			int value = intValue();
			// The shift is arithmetic, but each byte is masked with 0xff, so negative values still
			// give two-digit bytes.
			for (int ii = 0; ii < 4; ++ii) {
				buffer.append(UIntegerToStringBuffer(value & 0xff));
				buffer.append(' ');
				value >>= 8;
			}
			return buffer.toString();
		}

		// two hex digits, zero padded
		public static StringBuffer UIntegerToStringBuffer(int value) {
			// Pads to two hex digits, so 0x5 becomes "05". A value above 0xff would give more
			// digits; the callers mask to one byte first.
			String hexBuffer = Integer.toHexString(value);
			StringBuffer buffer  = new StringBuffer();
			for (int i = 0; i < 2 - hexBuffer.length(); i++) {
				buffer.append("0");
			}
			buffer.append(hexBuffer);
			return buffer;
		}
	}

	/**
	 * The 64-bit counterpart of FourByte: eight two-digit hex bytes, lowest first.
	 */
	public static class EightByte extends ULong {

		private static final long serialVersionUID = 1L;

		public EightByte() {
		}

		public EightByte(long value) {
			super(value);
		}

		@Override
		public Object clone() {
			EightByte eightByte = new EightByte();
			eightByte.copy(this);
			return eightByte;
		}

		/**
		 * For example, 0x0102 prints as "02 01 00 00 00 00 00 00 ".
		 */
		@Override
		public String toString() {
			if (isValidNumber() == false) {
				return super.toString();
			}
			StringBuffer buffer = new StringBuffer();
			long value = longValue();
			// Same masking as FourByte, applied to eight bytes.
			for (int ii = 0; ii < 8; ++ii) {
				buffer.append(UIntegerToStringBuffer(value & 0xff));
				buffer.append(' ');
				value >>= 8;
			}
			return buffer.toString();
		}

		// two hex digits, zero padded
		public static StringBuffer UIntegerToStringBuffer(long value) {
			// The long overload of the padding helper, used by EightByte.toString.
			String hexBuffer = Long.toHexString(value);
			StringBuffer buffer  = new StringBuffer();
			for (int i = 0; i < 2 - hexBuffer.length(); i++) {
				buffer.append("0");
			}
			buffer.append(hexBuffer);
			return buffer;
		}
	}


	/**
	 * Sends the input file through the STIComm loopback port in chunks of at most
	 * MAX_STIBUF_WRDCNT * 4 bytes, and stops at the first nonzero error code.
	 */
	class LoopBackThread extends SourceThread {

		public LoopBackThread() {
			super("LoopBackThread");
		}

		/**
		 * Returns at once when stopped or when no port handle exists, so init() must have
		 * connected the port first.
		 */
		@Override
		public void run() {
			if (stopSending == true) {
				return;
			}
			if (portHandle == 0) {
				return;
			}

			try {
				FileInputStream inputStream = new FileInputStream(DataModel.getAbsolutePath(
						getInputFileName(), model));

				// available() serves as the end-of-file test; the loop ends once the stream
				// reports nothing left.
				while (inputStream.available() > 0) {
					waitWhilePaused(this);
					// The chunk size is capped by both the bytes remaining and the native limit,
					// whichever is smaller.
					byte[] loopBackData = new byte[Math.min(inputStream.available(), 
									JSTI.MAX_STIBUF_WRDCNT * 4)];
					// Counted before the send, which is enough because the decoder only checks for
					// nonzero.
					bytesLoopedBack += loopBackData.length;
					inputStream.read(loopBackData);
					int errorCode = JSTI.LoopBackData(portHandle,
							loopBackData, loopBackData.length);
					// After a failed send this thread stops itself; the decoder thread keeps
					// running.
					if (errorCode != 0) {
						System.err.println("Error in sending loopback data. ErrorCode: " + 
								errorCode);
						stopSending();
						break;
					}
				}
				// loopback of the entire input file is done
				inputStream.close();
			} catch (FileNotFoundException e) {
				Logger.error("LoopBackThread failed ro run", e);
			} catch (IOException e) {
				Logger.error("LoopBackThread failed to run", e);
			}
		}
	}

	
	/**
	 * Holds the flags that the outer thread-control methods use: paused is set by pauseThread and
	 * cleared by goOn, and stopSending ends the run loops. Both are set while the thread's own
	 * monitor is held.
	 */
	abstract class SourceThread extends Thread {
		/**
		 * The run loops read these flags without the monitor.
		 */
		boolean stopSending = false;
		boolean paused = false;

		public SourceThread(String str) {
			super(str);
		}

		/**
		 * Only sets the flag; a paused thread also needs goOn() to wake up and see it, as
		 * onDetached() does.
		 */
		public synchronized void stopSending() {
			stopSending = true;
		}

		
		/**
		 * notifyAll wakes waitWhilePaused and also newSample(), since all of them wait on this
		 * thread's monitor.
		 */
		synchronized void goOn(){
			paused = false;
			notifyAll();
		}
		
		/**
		 * Same budget countdown as newSample(), but on whichever thread it is called on.
		 */
		synchronized void pause(){
			if(--currentSample == 0){
				try {
					wait();
				} catch (InterruptedException e) {
					Logger.error("InterruptedException in pause", e);
				}
			}
		}
	
		/**
		 * Waits on this monitor until a notify, such as goOn(), arrives.
		 */
		synchronized void stopRunning(){
			try {
				wait();
			} catch (InterruptedException e) {
				Logger.error( "InterruptedException in stop", e);
			}
		}
	}

	/**
	 * Captures from the emulator into the reader's buffer until stopped. For the Dump source it
	 * then reads out everything captured, so the data is only written by the reader.
	 */
	class STIReaderThread extends SourceThread {

		public STIReaderThread() {
			super("STIReaderThread");
		}

		@Override
		public void run() {
			
			// Returns without calling STIReader_Stop if the reader handle has been released.
			while (stopSending == false) {
				if (readerHandle == 0) {
					return;
				}
				JSTI.STIReader_Capture(readerHandle);
				// Dump has no decoder thread, so reading the whole count here keeps the reader
				// buffer drained.
				if (source.equals(DUMPSOURCE)) {
					long rawBufferHandle = JSTI.STIReader_GetBuffer(readerHandle);
					int readerSize = JSTI.CircularBuffer_ReadCount(rawBufferHandle);
					JSTI.CircularBuffer_Read(rawBufferHandle, readerSize);
				}
			}
			// destroy reader in decoder thread.
			JSTI.STIReader_Stop(readerHandle);
		}
	}
	
	/**
	 * Has two modes. When a sample budget has run out (numSamples nonzero and currentSample zero),
	 * it refills the count and wakes the decoder and file threads. Otherwise it creates handles
	 * and starts or resumes the source's threads. Either way it finishes by turning decoding on.
	 */
	private void start() {
		// For example, after runAndStopAfter(100) has delivered 100 packets, currentSample is 0,
		// so setFlow(true) sets it back to 100 and wakes the parked decoder.
		if (numSamples != 0 && currentSample==0){
			currentSample = numSamples;
			
			if (decoderThread != null) {
				decoderThread.goOn();
			}
			// Threads paused by stop() resume as well.
			if (loopbackThread != null) {
				loopbackThread.goOn();
			}
			if (fileReaderThread != null) {
				fileReaderThread.goOn();
			}
			
			}else{

			// May throw PropertyException from a handle or file check, which leaves no threads
			// started.
			init();
			
			if (source.equals(LOOPBACKSOURCE)) {
				if (loopbackThread != null
						&& loopbackThread.isAlive()) {
					loopbackThread.goOn();
				} else {
					
					loopbackThread = new LoopBackThread();
					loopbackThread.start();
				}
			} else if (source.equals(FILESOURCE)) {
				if (fileReaderThread != null
						&& fileReaderThread.isAlive()) {
					fileReaderThread.goOn();
				} else {
					fileReaderThread = new FileReaderThread();
					fileReaderThread.start();
				}
			} else if (source.equals(STIREADERSOURCE)
					|| source.equals(DUMPSOURCE)) {

				if (readerThread != null && readerThread.isAlive()) {
					readerThread.goOn();
					
				}else{
				
					readerThread = new STIReaderThread();
					readerThread.start();

				}
			}

			// The decoder thread is started whenever none is alive, except for Dump.
			if (!source.equals(DUMPSOURCE)
					&& (decoderThread == null || !decoderThread.isAlive())) {
				decoderThread = new STIDecoderThread();
				decoderThread.start();
			}
		}
		
		
		// Runs in both modes, so a decoder disconnected by stop() reconnects here.
		if (decoderThread != null) {
			decoderThread.setDecoding(true);
		}
	}
	
	/**
	 * Pauses the loopback and file feeders, ends the reader thread for good, and switches the
	 * decoder to disconnected, where it idles until start() turns decoding back on.
	 */
	private void stop() {
		if (loopbackThread != null && loopbackThread.isAlive()) { 
			// The thread is flagged to pause and parks itself in wait() until goOn() is called
			// on it.
			pauseThread(loopbackThread);
			}
		if (fileReaderThread != null && fileReaderThread.isAlive()) {
			pauseThread(fileReaderThread);
		}
		// The reader thread is stopped rather than paused, so the next start() creates a new one
		// once this one has exited.
		if (readerThread != null && readerThread.isAlive()) {
			readerThread.stopSending();
			
		}
		// Disconnecting makes the decoder thread call STIDecoder_Stop once, then poll every 100
		// ms.
		if (decoderThread != null && decoderThread.isAlive()) {
			decoderThread.setDecoding(false);
		}
	}
	
	/**
	 * Only sets the flag; the thread pauses at its next waitWhilePaused check, which is between
	 * chunks.
	 */
	private void pauseThread(SourceThread thread) {
		synchronized (thread) {
			thread.paused = true;
		}
	}

	/**
	 * Called by a feeder thread on itself; it waits on that thread's monitor until goOn() clears
	 * paused or stopSending is set.
	 */
	private void waitWhilePaused(SourceThread thread) {
		synchronized (thread) {
			// A loop rather than a single check, so a wake-up without the flag cleared waits
			// again.
			while (thread.paused && !thread.stopSending) {
				try {
					thread.wait();
				} catch (InterruptedException e) {
					Logger.error("InterruptedException in pause", e);
					// On interrupt the method returns, and the feeder carries on with its next
					// chunk.
					return;
				}
			}
		}
	}

	/**
	 * Does nothing while no model is set, so the threads can deliver records even without a model.
	 */
	private void lock() {
		if (model != null) {
			model.lock();
		}
	}
	
	private void unlock() {
		if (model != null) {
			model.unLock();
		}
	}

	synchronized public
	boolean getFlow() {
		return flow;
	}

	/**
	 * Synchronized on the source, so start() and stop() from different callers do not interleave.
	 */
	synchronized public
	void setFlow(boolean flow) {
		this.flow = flow;
		if (flow) {
			start();
		} else {
			stop();
		}
	}

	/**
	 * Sets the budget, then starts; because currentSample is nonzero, start() takes the full
	 * startup branch. For example, runAndStopAfter(0) runs without a limit.
	 */
	public synchronized void runAndStopAfter(int numSamples) {
		this.numSamples = numSamples;
		this.currentSample = numSamples;
		start();
		
	}

	public int getNumSamples() {
		return numSamples;
	}
	
	/**
	 * Changes the budget under the model lock, but does not wake a decoder already parked in
	 * newSample().
	 */
	public void setNumSamples(int numSamples){
		lock();
		this.numSamples = numSamples;
		this.currentSample = numSamples;
		unlock();
	}
	/**
	 * Synchronized like setFlow, although getProgress reads the field without the lock.
	 */
	public synchronized void setProgress(IProgress.ISource fileIO) {
		this.progressMonitor = fileIO;
	}

	public IProgress.ISource getProgress() {
		return progressMonitor;
	}
	
	/**
	 * Metadata for the progress property, built the same way as getStiConfigPropertiesInfo.
	 */
	public static Object getProgressInfo(){
		return new PropertyInfo(7);
	}
}
