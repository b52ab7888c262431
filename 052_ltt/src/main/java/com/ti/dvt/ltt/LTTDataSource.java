/*
 * Feeds Linux trace events into the data model as one output channel of eight-field records:
 * event, sub-event, their IDs, time, process name, PID and description. A background
 * LinuxSourceThread calls initialize, which hands an argument vector chosen by mode to
 * JLTTTraceReader. The thread then pulls entries one at a time with GetLinuxTraceData and pushes
 * each record to the connected input under the model lock. Depending on a property, the class can
 * also drive the target's tracedaemon over an HTTP CGI connection or a socket command protocol,
 * starting it either at initialization or on each start. setFlow, trigger actions, runAndStopAfter
 * and reset steer the thread through shared flags and wait/notify on the thread object, and
 * detaching stops the thread and resets the reader.
 */
package com.ti.dvt.ltt;

import com.ti.dvt.datamodel.core.ChannelDescriptor;
import com.ti.dvt.datamodel.core.DataModel;
import com.ti.dvt.datamodel.core.DataProcessor;
import com.ti.dvt.datamodel.core.IChannelDescriptor;
import com.ti.dvt.datamodel.core.IDataField;
import com.ti.dvt.datamodel.core.IDataProcessor;
import com.ti.dvt.datamodel.core.IFlowControl;
import com.ti.dvt.datamodel.core.IProgress;
import com.ti.dvt.datamodel.core.ITrigger;
import com.ti.dvt.datamodel.core.Label;
import com.ti.dvt.datamodel.core.LongInt;
import com.ti.dvt.datamodel.core.TriggerAction;
import com.ti.dvt.datamodel.core.UInteger;
import com.ti.dvt.datamodel.core.ULong;
import com.ti.dvt.datamodel.ui.Logger;
import com.ti.dvt.datamodel.ui.PropertyInfo;
import com.ti.dvt.httpcgiconnection.HttpCGIConnection;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;

public class LTTDataSource extends DataProcessor
implements IFlowControl.ISource, DataModel.IDetachEvent, ITrigger.IActionProvider
{
	// LTT TraceDaemon
	private final static String TRACEDAEMON_BINARY = "tracedaemon";

	/**
	 * Index of the only output channel; setupChannels adds the output at this position and the
	 * thread looks it up with the same index.
	 */
	private final static int LINUXTRACELOG = 0;
	
	/**
	 * Row indices into m_argv, one argument vector for network input and one for file input.
	 * NETWORK_OPTIONS equals NETWORK_MODE and FILE_OPTIONS equals FILE_MODE, which lets initialize
	 * index m_argv by mode directly.
	 */
	private final static int NETWORK_OPTIONS = 0;
	private final static int FILE_OPTIONS = 1;
	
	/**
	 * Column indices inside an argument row. Columns 0 to 2 mean the same in both rows. From
	 * column 3 on, the meaning depends on the row: OPTION_F_TRACEFILE and OPTION_N_ADDRESS name
	 * the same slot, and the dump file sits at column 5 in the file row but column 6 in the
	 * network row.
	 */
	private final static int OPTION_COMMAND = 0;
	private final static int OPTION_MODE = 1;
	private final static int OPTION_MESSAGEFILE = 2;
	private final static int OPTION_F_TRACEFILE=3;	
	private final static int OPTION_F_PROCFILE=4;	
	private final static int OPTION_F_DUMP_FILE = 5;
	
	private final static int OPTION_N_ADDRESS = 3;
	private final static int OPTION_N_PORT = 4;
	private final static int OPTION_N_BUFFER_SIZE=5;		
	private final static int OPTION_N_DUMP_FILE = 6;

	/**
	 * Field names of the output record. setupChannels declares them and sendLinuxTraceLog looks
	 * each one up by name with findField, so the two places must use the same strings.
	 */
	private final static String EVENT = "Event";
	private final static String SUBEVENT = "SubEvent";
	private final static String EVENTID = "EventID";
	private final static String SUBEVENTID = "SubEventID";
	private final static String TIMESTAMP = "Time";
	private final static String PROCESS = "Process";
	private final static String PID = "PID";
	private final static String DESCRIPTION = "Description";
	
	private final static String TARGET_NETWORK_CATEGORY = "Board Network Address";
	private final static String READER_CATEGORY = "LTT Trace Reader";
	
	/**
	 * Strings accepted by setMode and returned by getMode. initialize, start, stop and reset
	 * compare getMode() with the literal "HTTP", which must stay equal to READER_MODE_HTTP.
	 */
	private final static String READER_MODE_FILE = "File";
	private final static String READER_MODE_HTTP = "HTTP";
	private final static String READER_MODE_NETWORK = "TCP/IP";
	
	private final static String READER_DUMPFILENAME = "Dump Filename (On Reset)";
	
	private final static String TRACE_CATEGORY = "LTT TraceDaemon Options & Event Types";
	private final static String FILE_OPTION = "-f";
	private final static String NETWORK_OPTION = "-n";
	
	/**
	 * Internal mode codes held in m_nMode. initialize maps HTTP to FILE_MODE before choosing an
	 * argument row, so HTTP mode reads through the file argument vector.
	 */
	private final static int HTTP_MODE = 2;
	private final static int FILE_MODE = 1;
	private final static int NETWORK_MODE = 0;
	
	/**
	 * TCP port on the target that startTraceDaemonBySocket connects to for the tracedaemon command
	 * protocol.
	 */
	private final static int SOCRATES_PORT = 15042;
	
	/**
	 * File name of the reader's message file, which is always placed in the same directory as the
	 * input trace file.
	 */
	private final static String MESSAGE_FILE = "decode.txt";
	
	/**
	 * setFlow records this value and getFlow reports it; nothing else reads it.
	 */
	private boolean m_bFlow = false;
	private boolean m_bInitialized = false;
	/**
	 * Keeps a failing JLTTTraceReader.Initialize from being logged on every retry. reset clears
	 * it, so the next failure after a reset is reported again.
	 */
	private boolean m_bInitErrorShown = false;
	/**
	 * m_nNumSamples is the record budget set by runAndStopAfter, and m_nCurrentSample counts it
	 * down in newSample. When the countdown reaches zero the thread waits until start wakes it.
	 */
	private int m_nNumSamples;
	private int m_nCurrentSample;
	/**
	 * Built once by getActions and returned on every later call.
	 */
	private ArrayList<ITrigger.IAction> m_aActions = null;
	private LinuxSourceThread m_linuxThread = null;

	// Input file names.
	private String m_sInputTraceFileName = new String("trace.trace");
	/**
	 * These input names are kept as the user gave them; they are turned into absolute paths only
	 * when written into m_argv.
	 */
	private String m_sInputProcFileName = new String("proc.txt");
	private String m_sInputTraceOutputFileName = new String("output.txt");
	private String m_sInputDecodeOutputFileName = new String("decode.txt");
	
	/**
	 * An empty value means no dump; reset compares the name with "" before it calls
	 * JLTTTraceReader.TraceDump.
	 */
	private String m_sDumpFile = new String("");
	
	// LTT TraceDaemon options
	private boolean m_bControlTraceDaemon = true;
	/**
	 * When false, initialize starts the daemon and reset stops it. When true, start and stop do
	 * this instead, and stop lets the thread finish the current trace before it resets.
	 */
	private boolean m_bControlTraceDaemonOnStartAndStop = false;
	/**
	 * Target-side names used in the tracedaemon command, as the MapProc argument and as the files
	 * fetched in HTTP mode. Both start out equal to the default input names.
	 */
	private String m_sTraceFileName = new String(m_sInputTraceFileName);
	private String m_sProcFileName = new String(m_sInputProcFileName);
	/**
	 * Passed as-is after -b in the tracedaemon command; the value is not checked.
	 */
	private String m_sBufferSize = new String("10000");

	// Linux Trace Events
	private boolean m_bSysEntry = true;
	private boolean m_bSysExit = true;
	private boolean m_bTrapEntry = true;
	private boolean m_bTrapExit = true;
	private boolean m_bIRQEntry = true;
	private boolean m_bIRQExit = true;
	private boolean m_bScheduleChange = true;
	private boolean m_bKernelTimer = true;
	private boolean m_bSoftIRQ = true;
	private boolean m_bProcess = true;
	private boolean m_bFileSys = true;
	private boolean m_bTimer = true;
	private boolean m_bMemory = true;
	private boolean m_bSocket = true;
	private boolean m_bIPC = true;
	private boolean m_bNetwork = true;
	private boolean m_bNewEventCreation = true;
	private boolean m_bCustom = true;
	
	// LTT TraceReader.
	private int m_argc;
	/**
	 * The two argument vectors handed to JLTTTraceReader.Initialize, indexed first by row
	 * (NETWORK_OPTIONS or FILE_OPTIONS) and then by column (OPTION_*). The setters write into them
	 * directly, so initialize does not need to rebuild them.
	 */
	private String m_argv[][];
	/**
	 * Holds one of NETWORK_MODE, FILE_MODE or HTTP_MODE.
	 */
	private int m_nMode = FILE_MODE; // Default to Local File Input mode.	
	
	/**
	 * Socket session used to command tracedaemon. The three fields are set together and cleared
	 * together when the session ends or fails.
	 */
	private Socket m_socket = null;
	private DataOutputStream m_dataOutputStream = null;
	private BufferedReader m_bufferedReader = null;

	/**
	 * m_httpCGIConnectionControl is non-null only while tracedaemon counts as started over HTTP.
	 * m_httpCGIConnectionFile carries MapProc, the proc file transfer and the trace file read.
	 */
	private HttpCGIConnection m_httpCGIConnectionControl = null;
	private HttpCGIConnection m_httpCGIConnectionFile = null;
	
	/**
	 * The message file, opened by initialize after a successful Initialize. The thread logs
	 * whatever lines are ready in it after reader calls, and reset closes it.
	 */
	private BufferedReader m_decodeOutputStream = null;
	
	/**
	 * Optional progress sink. The thread registers itself with it on every active pass and reports
	 * done when a pass finds no data.
	 */
	private IProgress.ISource progressMonitor;

	/*--------------------------------------------------------------------------*
	 *                           Constructor & Finalizer                        *
	 *--------------------------------------------------------------------------*/

	public LTTDataSource() {
		m_argc = 7;
		m_argv = new String[2][m_argc]; //Two modes, File or Network Input (TCP/IP)
		
		//Set mode invariant options.
		m_argv[NETWORK_OPTIONS][OPTION_COMMAND] = "TraceReader";
		m_argv[NETWORK_OPTIONS][OPTION_MODE] = NETWORK_OPTION;
		m_argv[NETWORK_OPTIONS][OPTION_N_ADDRESS] = "127.0.0.1";
		m_argv[NETWORK_OPTIONS][OPTION_N_PORT] = "15000";
		m_argv[NETWORK_OPTIONS][OPTION_N_BUFFER_SIZE] = "8192";
		m_argv[NETWORK_OPTIONS][OPTION_N_DUMP_FILE]=m_sDumpFile;

		//Set mode invariant options.
		m_argv[FILE_OPTIONS][OPTION_COMMAND] = m_argv[NETWORK_OPTIONS][OPTION_COMMAND];
		m_argv[FILE_OPTIONS][OPTION_MODE] = FILE_OPTION;
		
		//Set initial file options.
		m_argv[FILE_OPTIONS][OPTION_F_TRACEFILE] = DataModel.getAbsolutePath(m_sInputTraceFileName, model);
		
		// An empty proc name still produces a bare "-p" argument, so the file row keeps its
		// argument count.
		if (m_sInputProcFileName.length()>0)		
			m_argv[FILE_OPTIONS][OPTION_F_PROCFILE] = new String("-p")+DataModel.getAbsolutePath(m_sInputProcFileName, model);
		else
			m_argv[FILE_OPTIONS][OPTION_F_PROCFILE] = new String("-p");
		
		
		m_argv[FILE_OPTIONS][OPTION_F_DUMP_FILE] = m_argv[NETWORK_OPTIONS][OPTION_N_DUMP_FILE];
		
		// OPTION_F_PROCFILE+1 is column 5, the file row's dump slot, so it stays an empty string
		// until setDumpResetFile fills it. Column 6 of the file row stays null, outside the six
		// arguments passed in file mode.
		m_argv[FILE_OPTIONS][OPTION_F_PROCFILE+1]= "";
		
		File file = new File(m_argv[FILE_OPTIONS][OPTION_F_TRACEFILE]);
		m_sInputDecodeOutputFileName = file.getParent()+File.separator+MESSAGE_FILE;
		m_argv[NETWORK_OPTIONS][OPTION_MESSAGEFILE] = m_sInputDecodeOutputFileName;
		m_argv[FILE_OPTIONS][OPTION_MESSAGEFILE] = m_argv[NETWORK_OPTIONS][OPTION_MESSAGEFILE];		
		setupChannels();
	}

	@Override
	protected void finalize() throws Throwable {
		detachLTTTraceReader();
		super.finalize();
	}
	
	/*--------------------------------------------------------------------------*
	 *                     Mode Property Accessors                              *
	 *--------------------------------------------------------------------------*/

	//-- Mode (File or Network)
	public void setMode(String sMode) {
		// Any string other than "File" or "HTTP" selects TCP/IP mode, including the "TCP/IP" that
		// getMode returns.
		if (sMode.equals(READER_MODE_FILE))
			m_nMode = FILE_MODE;
		else if (sMode.equals(READER_MODE_HTTP))
			m_nMode = HTTP_MODE;
		else
			m_nMode = NETWORK_MODE;
	}

	public String getMode() {
		if (m_nMode == FILE_MODE)
			return READER_MODE_FILE;
		else if (m_nMode == HTTP_MODE)
			return READER_MODE_HTTP;
		else
			return READER_MODE_NETWORK;
	}

	/**
	 * The offered choices are only File and HTTP; TCP/IP is what setMode falls back to for any
	 * other string.
	 */
	public Object getModeInfo() {
		PropertyInfo p = new PropertyInfo(new String[]
		                             {READER_MODE_FILE, READER_MODE_HTTP}
		);
		p.setDescription("MV Linux Trace data can be read from a file or TCP/IP network connection.");
		return p;
	}
	
	//-- Dump Filename (Reset)
	public void setDumpResetFile(String sDumpFile) {
		// The absolute dump path goes into both rows, at column 6 for network and column 5 for
		// file, so switching modes keeps the same dump target.
		m_sDumpFile=sDumpFile;
		m_argv[NETWORK_OPTIONS][OPTION_N_DUMP_FILE]=DataModel.getAbsolutePath(m_sDumpFile, model);
		m_argv[FILE_OPTIONS][OPTION_F_DUMP_FILE]=m_argv[NETWORK_OPTIONS][OPTION_N_DUMP_FILE];
	}

	public String getDumpResetFile() {
		return m_sDumpFile;
	}
	
	public Object getDumpResetFileInfo() {
		PropertyInfo p = new PropertyInfo(1);
		p.setDescription("If specified, the output will dumped to a file on reset.");
		p.setLabel(READER_DUMPFILENAME);
		return p;
	}
	
	/*--------------------------------------------------------------------------*
	 *                     LTT TraceDaemon Property Accessors                   *
	 *--------------------------------------------------------------------------*/

	//-- Control TraceDaemon
	public void setControlTraceDaemon(boolean bControl) {
		m_bControlTraceDaemon = bControl;
	}

	public boolean getControlTraceDaemon() {
		return m_bControlTraceDaemon;
	}
	
	public Object getControlTraceDaemonInfo() {
		return new PropertyInfo(3);
	}

	//-- Control TraceDaemon On Start/Stop
	public void setControlTraceDaemonOnStartAndStop(boolean bControl) {
		m_bControlTraceDaemonOnStartAndStop = bControl;
	}

	public boolean getControlTraceDaemonOnStartAndStop() {
		return m_bControlTraceDaemonOnStartAndStop;
	}
	
	public Object getControlTraceDaemonOnStartAndStopInfo() {
		return new PropertyInfo(3);
	}

	//-- Input Trace File Name
	public void setInputTraceFileName(String sFileName) {
		// Changing the trace file also moves the message file, because that file lives beside the
		// trace file; both rows share the new message path.
		m_sInputTraceFileName = sFileName;
		m_argv[FILE_OPTIONS][OPTION_F_TRACEFILE] = DataModel.getAbsolutePath(m_sInputTraceFileName, model);

		File file = new File(m_argv[FILE_OPTIONS][OPTION_F_TRACEFILE]);
		m_sInputDecodeOutputFileName = file.getParent()+File.separator+MESSAGE_FILE;
		m_argv[NETWORK_OPTIONS][OPTION_MESSAGEFILE] = m_sInputDecodeOutputFileName;
		m_argv[FILE_OPTIONS][OPTION_MESSAGEFILE] = m_argv[NETWORK_OPTIONS][OPTION_MESSAGEFILE];			
	}

	public String getInputTraceFileName() {
		return m_sInputTraceFileName;
	}

	public Object getInputTraceFileNameInfo() {
		PropertyInfo p = new PropertyInfo(1);
		p.setCategory(READER_CATEGORY);
		p.setDescription("This input file will be used as a source of MV Linux Trace data when \""+READER_MODE_FILE+"\" mode is selected.");
		return p;
	}

	//-- Input Proc File Name
	public void setInputProcFileName(String sFileName) {
		// An empty name keeps the "-p" flag with no path. A name of "proc.txt" gives "-p" followed
		// directly by the absolute path, with no space between them.
		m_sInputProcFileName = sFileName;
		if (m_sInputProcFileName.length()>0)
			m_argv[FILE_OPTIONS][OPTION_F_PROCFILE] = new String("-p")+DataModel.getAbsolutePath(m_sInputProcFileName, model);
		else 
			m_argv[FILE_OPTIONS][OPTION_F_PROCFILE] = new String("-p");			
	}

	public String getInputProcFileName() {
		return m_sInputProcFileName;
	}

	public static Object getInputProcFileNameInfo() {
		PropertyInfo p = new PropertyInfo(1);
		p.setCategory(READER_CATEGORY);
		p.setDescription("This proc file will be used as a source of MV Linux Trace data when \""+READER_MODE_FILE+"\" mode is selected.");
		return p;
	}

	//-- Input Trace Output File Name
	public void setInputTraceOutputFileName(String sFileName) {
		// initialize reads this file after a successful Initialize and logs its lines about lost
		// events and errors.
		m_sInputTraceOutputFileName = sFileName;
	}

	public String getInputTraceOutputFileName() {
		return m_sInputTraceOutputFileName;
	}

	public static Object getInputTraceOutputFileNameInfo() {
		PropertyInfo p = new PropertyInfo(1);
		p.setCategory(READER_CATEGORY);
		p.setDescription("This output file will be used as a source of LTT error logs when \""+READER_MODE_FILE+"\" mode is selected.");
		return p;
	}
	
	//-- Trace File Name
	public void setTraceFileName(String sFileName) {
		// Used on the target side: in the tracedaemon command, and in HTTP mode as the remote
		// trace file that is read.
		m_sTraceFileName = sFileName;
	}

	public String getTraceFileName() {
		return m_sTraceFileName;
	}

	public static Object getTraceFileNameInfo() {
		PropertyInfo p = new PropertyInfo(0);
		p.setCategory(TRACE_CATEGORY);
		p.setDescription("");
		return p;
	}

	//-- Proc File Name
	public void setProcFileName(String sFileName) {
		m_sProcFileName = sFileName;
	}

	public String getProcFileName() {
		return m_sProcFileName;
	}
	
	public Object getProcFileNameInfo() {
		PropertyInfo p = new PropertyInfo(0);
		p.setCategory(TRACE_CATEGORY);
		p.setDescription("");
		return p;
	}

	//-- Buffer Size
	public void setBufferSize(String sBufferSize) {
		// Appended verbatim after -b in getTraceDaemonOptions.
		m_sBufferSize = sBufferSize;
	}

	public String getBufferSize() {
		return m_sBufferSize;
	}

	public Object getBufferSizeInfo() {
		PropertyInfo p = new PropertyInfo(0);
		p.setCategory(TRACE_CATEGORY);
		p.setDescription("");
		return p;
	}

	//-- Logging Trace Event Options
	public void set01_SystemCallEntry(boolean bEnable) {
		// Each of these event flags adds one -e option to the tracedaemon command in
		// getTraceDaemonOptions.
		m_bSysEntry = bEnable;
	}
	public boolean get01_SystemCallEntry() {
		return m_bSysEntry;
	}
	public Object get01_SystemCallEntryInfo() {
		PropertyInfo p = new PropertyInfo(3);
		p.setCategory(TRACE_CATEGORY);
		return p;
	}

	public void set02_SystemCallExit(boolean bEnable) {
		m_bSysExit = bEnable;
	}
	public boolean get02_SystemCallExit() {
		return m_bSysExit;
	}
	public Object get02_SystemCallExitInfo() {
		PropertyInfo p = new PropertyInfo(3);
		p.setCategory(TRACE_CATEGORY);
		return p;
	}

	public void set03_TrapEntry(boolean bEnable) {
		m_bTrapEntry = bEnable;
	}
	public boolean get03_TrapEntry() {
		return m_bTrapEntry;
	}
	public Object get03_TrapEntryInfo() {
		PropertyInfo p = new PropertyInfo(3);
		p.setCategory(TRACE_CATEGORY);
		return p;
	}

	public void set04_TrapExit(boolean bEnable) {
		m_bTrapExit = bEnable;
	}
	public boolean get04_TrapExit() {
		return m_bTrapExit;
	}
	public Object get04_TrapExitInfo() {
		PropertyInfo p = new PropertyInfo(3);
		p.setCategory(TRACE_CATEGORY);
		return p;
	}

	public void set05_IRQEntry(boolean bEnable) {
		m_bIRQEntry = bEnable;
	}
	public boolean get05_IRQEntry() {
		return m_bIRQEntry;
	}
	public Object get05_IRQEntryInfo() {
		PropertyInfo p = new PropertyInfo(3);
		p.setCategory(TRACE_CATEGORY);
		return p;
	}

	public void set06_IRQExit(boolean bEnable) {
		m_bIRQExit = bEnable;
	}
	public boolean get06_IRQExit() {
		return m_bIRQExit;
	}
	public Object get06_IRQExitInfo() {
		PropertyInfo p = new PropertyInfo(3);
		p.setCategory(TRACE_CATEGORY);
		return p;
	}

	public void set07_ScheduleChange(boolean bEnable) {
		m_bScheduleChange = bEnable;
	}
	public boolean get07_ScheduleChange() {
		return m_bScheduleChange;
	}
	public Object get07_ScheduleChangeInfo() {
		PropertyInfo p = new PropertyInfo(3);
		p.setCategory(TRACE_CATEGORY);
		return p;
	}

	public void set08_KernelTimer(boolean bEnable) {
		m_bKernelTimer = bEnable;
	}
	public boolean get08_KernelTimer() {
		return m_bKernelTimer;
	}
	public Object get08_KernelTimerInfo() {
		PropertyInfo p = new PropertyInfo(3);
		p.setCategory(TRACE_CATEGORY);
		return p;
	}

	public void set09_SoftIRQ(boolean bEnable) {
		m_bSoftIRQ = bEnable;
	}
	public boolean get09_SoftIRQ() {
		return m_bSoftIRQ;
	}
	public Object get09_SoftIRQInfo() {
		PropertyInfo p = new PropertyInfo(3);
		p.setCategory(TRACE_CATEGORY);
		return p;
	}

	public void set10_Process(boolean bEnable) {
		m_bProcess = bEnable;
	}
	public boolean get10_Process() {
		return m_bProcess;
	}
	public Object get10_ProcessInfo() {
		PropertyInfo p = new PropertyInfo(3);
		p.setCategory(TRACE_CATEGORY);
		return p;
	}

	public void set11_FileSystem(boolean bEnable) {
		m_bFileSys = bEnable;
	}
	public boolean get11_FileSystem() {
		return m_bFileSys;
	}
	public Object get11_FileSystemInfo() {
		PropertyInfo p = new PropertyInfo(3);
		p.setCategory(TRACE_CATEGORY);
		return p;
	}

	public void set12_Timer(boolean bEnable) {
		m_bTimer = bEnable;
	}
	public boolean get12_Timer() {
		return m_bTimer;
	}
	public Object get12_TimerInfo() {
		PropertyInfo p = new PropertyInfo(3);
		p.setCategory(TRACE_CATEGORY);
		return p;
	}

	public void set13_Memory(boolean bEnable) {
		m_bMemory = bEnable;
	}
	public boolean get13_Memory() {
		return m_bMemory;
	}
	public Object get13_MemoryInfo() {
		PropertyInfo p = new PropertyInfo(3);
		p.setCategory(TRACE_CATEGORY);
		return p;
	}

	public void set14_SocketCommunications(boolean bEnable) {
		m_bSocket = bEnable;
	}
	public boolean get14_SocketCommunications() {
		return m_bSocket;
	}
	public Object get14_SocketCommunicationsInfo() {
		PropertyInfo p = new PropertyInfo(3);
		p.setCategory(TRACE_CATEGORY);
		return p;
	}

	public void set15_IPCCommunications(boolean bEnable) {
		m_bIPC = bEnable;
	}
	public boolean get15_IPCCommunications() {
		return m_bIPC;
	}
	public Object get15_IPCCommunicationsInfo() {
		PropertyInfo p = new PropertyInfo(3);
		p.setCategory(TRACE_CATEGORY);
		return p;
	}

	public void set16_NetworkDevice(boolean bEnable) {
		m_bNetwork = bEnable;
	}
	public boolean get16_NetworkDevice() {
		return m_bNetwork;
	}
	public Object get16_NetworkDeviceInfo() {
		PropertyInfo p = new PropertyInfo(3);
		p.setCategory(TRACE_CATEGORY);
		return p;
	}

	public void set19_NewEventCreation(boolean bEnable) {
		m_bNewEventCreation = bEnable;
	}
	public boolean get19_NewEventCreation() {
		return m_bNewEventCreation;
	}
	public Object get19_NewEventCreationInfo() {
		PropertyInfo p = new PropertyInfo(3);
		p.setCategory(TRACE_CATEGORY);
		return p;
	}

	public void set20_Custom(boolean bEnable) {
		m_bCustom = bEnable;
	}
	public boolean get20_Custom() {
		return m_bCustom;
	}
	public Object get20_CustomInfo() {
		PropertyInfo p = new PropertyInfo(3);
		p.setCategory(TRACE_CATEGORY);
		p.setDescription("");
		return p;
	}

	
	//-- Input Network Address
	public void setNetworkAddress(String sAddress) {
		// Stored straight into the network argument row. It is also the host for both HTTP
		// connections and for the command socket.
		m_argv[NETWORK_OPTIONS][OPTION_N_ADDRESS] = sAddress;
	}

	public String getNetworkAddress() {
		return m_argv[NETWORK_OPTIONS][OPTION_N_ADDRESS];
	}

	public static Object getNetworkAddressInfo() {
		PropertyInfo p = new PropertyInfo();
		p.setCategory(TARGET_NETWORK_CATEGORY);
		p.setDescription("This network/HTTP address will be used as a source of MV Linux Trace data.");
		return p;
	}
	/*--------------------------------------------------------------------------*
	 *                               Execution Controls                         *
	 *--------------------------------------------------------------------------*/

	//-- Output Flow Control
	public boolean getFlow() {
		return m_bFlow;
	}

	/**
	 * lock and unlock do nothing when no model is attached.
	 */
	private void lock() {
		if (model != null)
			model.lock();
	}

	private void unlock() {
		if (model != null)
			model.unLock();
	}

	/*--------------------------------------------------------------------------*
	 *                     Source Flow Control Implementation                   *
	 *--------------------------------------------------------------------------*/
		
	public void onDetached()
	{
		// Called when the processor is detached from the model; it stops the thread for good and
		// resets the reader.
		detachLTTTraceReader();
	}

	private void detachLTTTraceReader()
	{
		// stop and the m_bStopped write run while holding the thread's monitor, the same one its
		// synchronized flag methods use. m_bStopped ends run's loop after the current pass. reset
		// runs even when there is no thread.
		if (m_linuxThread != null)
			synchronized (m_linuxThread)
		{
			stop();
			m_linuxThread.m_bStopped = true;
		}
		reset();
	}

	private void setupChannels()
	{
		// Declares the single output format. The field order here fixes the layout of the record
		// that createRecord builds, while sendLinuxTraceLog finds each field by name.
		ChannelDescriptor outputFormat = new ChannelDescriptor("Linux Trace Log");
		outputFormat.addField(EVENT, Label.class);
		outputFormat.addField(SUBEVENT, Label.class);
		outputFormat.addField(EVENTID,UInteger.class);
		outputFormat.addField(SUBEVENTID,UInteger.class);
		outputFormat.addField(TIMESTAMP,ULong.class);
		outputFormat.addField(PROCESS, Label.class);
		outputFormat.addField(PID,LongInt.class);
		outputFormat.addField(DESCRIPTION, Label.class);

		Output output = new Output();
		output.setFormat(outputFormat);
		outputs.add(LINUXTRACELOG, output);
	}

	/**
	 * true starts or resumes sending. false only acts when a thread exists, and stop then runs
	 * under that thread's monitor.
	 */
	public void setFlow(boolean bFlow)
	{
		m_bFlow = bFlow;
		if (bFlow)
			start();
		else
			if (m_linuxThread != null)
				synchronized (m_linuxThread)
			{
				stop();
			}
	}
	/**
	 * Builds the tracedaemon command line. Example: buffer 10000, only system call entry enabled,
	 * bLTT095 false and default names give "/bin/tracedaemon -b10000 -eSTART -eSYS_ENTRY
	 * trace.trace proc.txt". -eSTART is always present. With bLTT095 true, " /dev/tracer" goes
	 * before the two file names.
	 */
	private StringBuffer getTraceDaemonOptions(boolean bLTT095)
	{
		StringBuffer sbTraceDaemonCommand = new StringBuffer("");
		sbTraceDaemonCommand.append("/bin/"+TRACEDAEMON_BINARY);
		sbTraceDaemonCommand.append(" -b"+m_sBufferSize);
		sbTraceDaemonCommand.append(" -eSTART");		
		if (get01_SystemCallEntry())
			sbTraceDaemonCommand.append(" -eSYS_ENTRY");
		if (get02_SystemCallExit())
			sbTraceDaemonCommand.append(" -eSYS_EXIT");
		if (get03_TrapEntry())
			sbTraceDaemonCommand.append(" -eTRAP_ENTRY");
		if (get04_TrapExit())
			sbTraceDaemonCommand.append(" -eTRAP_EXIT");
		if (get05_IRQEntry())
			sbTraceDaemonCommand.append(" -eIRQ_ENTRY");
		if (get06_IRQExit())
			sbTraceDaemonCommand.append(" -eIRQ_EXIT");
		if (get07_ScheduleChange())
			sbTraceDaemonCommand.append(" -eSCHED");
		if (get08_KernelTimer())
			sbTraceDaemonCommand.append(" -eKTIMER");
		if (get09_SoftIRQ())
			sbTraceDaemonCommand.append(" -eSIRQ");
		if (get10_Process())
			sbTraceDaemonCommand.append(" -ePROCESS");
		if (get11_FileSystem())
			sbTraceDaemonCommand.append(" -eFS");
		if (get12_Timer())
			sbTraceDaemonCommand.append(" -eTIMER");
		if (get13_Memory())
			sbTraceDaemonCommand.append(" -eMEM");
		if (get14_SocketCommunications())
			sbTraceDaemonCommand.append(" -eSOCKET");
		if (get15_IPCCommunications())
			sbTraceDaemonCommand.append(" -eIPC");
		if (get16_NetworkDevice())
			sbTraceDaemonCommand.append(" -eNET");
		if (get19_NewEventCreation())
			sbTraceDaemonCommand.append(" -eNEWEV");
		if (get20_Custom())
			sbTraceDaemonCommand.append(" -eCSTM");
		if (bLTT095)
			sbTraceDaemonCommand.append(" /dev/tracer");
		sbTraceDaemonCommand.append(" "+m_sTraceFileName+" "+m_sProcFileName);
		
		return sbTraceDaemonCommand;
	}


	/**
	 * Returns false and does nothing when daemon control is off or a control connection already
	 * exists. Otherwise it runs the command and confirms success by asking for tracedaemon process
	 * IDs. A null or empty list counts as failure and drops the connection, so a later call can
	 * try again.
	 */
	private boolean startTraceDaemonByHTTP() {
		boolean success = false;
		if (getControlTraceDaemon() && (m_httpCGIConnectionControl == null))
		{
			// Running TraceDaemon
			StringBuffer sbTraceDaemonCommand = getTraceDaemonOptions(false);
			String sCommand = sbTraceDaemonCommand.toString();

			//Create HttpCGIConnection and execute tracedaemon command
			m_httpCGIConnectionControl = new HttpCGIConnection(getNetworkAddress());
			success = m_httpCGIConnectionControl.executeCommand(sCommand);

			if (success)
			{
				//MonitorTraceDaemon process.
				int[] pid = m_httpCGIConnectionControl.processRunning(TRACEDAEMON_BINARY);

				if (pid==null || pid.length<=0)
					success=false;
			}
			if (!success)
			{
				m_httpCGIConnectionControl = null;
			}
			else
			{
				// Start MapProc.
				if (m_httpCGIConnectionFile==null)
				{
					m_httpCGIConnectionFile = new HttpCGIConnection(getNetworkAddress());
					m_httpCGIConnectionFile.executeCommand("./MapProc "+getProcFileName());

					// Wait for MapProc to exit.
					int[] pid = null;
					do {
						pid = m_httpCGIConnectionFile.processRunning("MapProc");
					} while (pid != null && pid.length > 0);
				}	
			}
		}
		return success;
	}

	/**
	 * Kills every tracedaemon process ID reported. The result reflects only the last kill, and is
	 * false when no process was found. The control connection is dropped either way, so the next
	 * start launches the daemon again.
	 */
	private boolean stopTraceDaemonByHTTP() {
		boolean success = false;
		if (getControlTraceDaemon() && (m_httpCGIConnectionControl != null))
		{
			// Stop TraceDaemon.
			//MonitorTraceDaemon process.
			int[] pid = m_httpCGIConnectionControl.processRunning(TRACEDAEMON_BINARY);
			if (pid!=null && pid.length>0)
			{
				// Terminate TraceDaemon process ID.
				for (int procID : pid) {
					success = m_httpCGIConnectionControl.killProcessID(procID);
				}	

			}	
			m_httpCGIConnectionControl = null;
	
		}
		return success;
	}


	/**
	 * Opens the command socket, reads one version line, and sends "s " plus the tracedaemon
	 * command through writeUTF, which adds a two-byte length prefix. A version of LTT_0_9_5, in
	 * any case, adds the /dev/tracer argument. A "failure" reply closes the session and logs an
	 * error. The m_socket check keeps an open session from being reopened.
	 */
	private void startTraceDaemonBySocket()
	{
		if (getControlTraceDaemon() && (m_socket == null))
		{
			// Connecting to the board via Socket
			try 
			{
				m_socket = new Socket(getNetworkAddress(), SOCRATES_PORT);

				if (m_dataOutputStream == null)
				{
					OutputStream os = m_socket.getOutputStream();
					m_dataOutputStream = new DataOutputStream(os);
					if (m_bufferedReader == null)
					{
						InputStream is = m_socket.getInputStream();
						m_bufferedReader = new BufferedReader(new InputStreamReader(is));
						String ver=m_bufferedReader.readLine();
						StringBuffer sbCommand = new StringBuffer("s ");	
						sbCommand.append(getTraceDaemonOptions(ver.equalsIgnoreCase("LTT_0_9_5")));
						m_dataOutputStream.writeUTF(sbCommand.toString());

						String sResponse = m_bufferedReader.readLine();
						if (sResponse.equalsIgnoreCase("failure"))
						{
							m_dataOutputStream.close();
							m_dataOutputStream = null;
							m_bufferedReader.close();
							m_bufferedReader = null;
							m_socket.close();
							m_socket = null;

							Logger.error("Failed to start tracedaemon on target.");
						}
					}
				}
			} 
			catch (ConnectException e) 
			{
				Logger.error("Failed to connect to host: "+getNetworkAddress());
			}
			catch (UnknownHostException e) 
			{
				e.printStackTrace();
				m_dataOutputStream = null;
				m_bufferedReader = null;
				m_socket = null;

			} 
			catch (IOException e) 
			{
				e.printStackTrace();
				m_dataOutputStream = null;
				m_bufferedReader = null;
				m_socket = null;
			}
		}		
	}

	/**
	 * Sends "t" and reads one reply line. Either reply ends the session by closing both streams
	 * and the socket, and a "failure" reply also logs an error. Does nothing unless daemon control
	 * is on and a session is open.
	 */
	private void stopTraceDaemonBySocket()
	{
		// Stopping TraceDaemon by sending the stop command and closing the socket.
		try {
			if (getControlTraceDaemon() && (m_socket != null) && (m_dataOutputStream != null))
			{
				m_dataOutputStream.writeUTF("t");

				String sResponse = m_bufferedReader.readLine();
				if (sResponse.equalsIgnoreCase("failure"))
				{
					m_dataOutputStream.close();
					m_dataOutputStream = null;
					m_bufferedReader.close();
					m_bufferedReader = null;

					m_socket.close();
					m_socket = null;
					Logger.error("Failed to start tracedaemon on target.");
				}
				else
				{
					m_dataOutputStream.close();
					m_dataOutputStream = null;
					m_bufferedReader.close();
					m_bufferedReader = null;

					m_socket.close();
					m_socket = null;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			try {
				if (m_socket != null)
					m_socket.close();
			} catch (IOException ce) {
				ce.printStackTrace();
			}
			m_dataOutputStream = null;
			m_bufferedReader = null;
			m_socket = null;
		}
	}

	/**
	 * Prepares the reader once per reset cycle and returns whether it is ready. The thread calls
	 * it at the start of every pass, so a failed attempt is retried after the thread's one-second
	 * wait.
	 */
	protected boolean initialize()
	{
		if (!m_bInitialized)
		{
			// HTTP mode reads through the file row, so argc is 6 for file and HTTP and 7 for
			// network. That matches the columns filled in each row.
			int nMode = m_nMode;	
			if (nMode==HTTP_MODE)
				nMode=FILE_MODE;
		
			int argc = (nMode==FILE_MODE)? 6:7;
			String argv[] = m_argv[nMode];
			
			// Starts the daemon here only when it is not tied to start and stop; this happens
			// before the reader opens its input.
			if(!getControlTraceDaemonOnStartAndStop())
			{
				if(this.getMode().equals("HTTP"))
					startTraceDaemonByHTTP();
				else
					startTraceDaemonBySocket();
			}
			
			// In HTTP mode the proc file is copied from the target into the local input proc path.
			// Then a read of the remote trace file is started and a first chunk is fetched with
			// getFileData.
			if(this.getMode().equals("HTTP"))
			{
				if(m_httpCGIConnectionFile==null)
					m_httpCGIConnectionFile = new HttpCGIConnection(getNetworkAddress());
				
				if(m_httpCGIConnectionFile!=null)
				{
					String procFilePath =  DataModel.getAbsolutePath(getInputProcFileName(),model);
					m_httpCGIConnectionFile.transferFile(getProcFileName(),procFilePath);

					m_httpCGIConnectionFile.startReadFile(getTraceFileName(),procFilePath,true);
				}

				if (m_httpCGIConnectionFile!=null)
					m_httpCGIConnectionFile.getFileData();
			}
			
			String errMsg = null;

			// Initialize reports failure as a non-empty message. The reader is then destroyed, any
			// HTTP read is ended, and downstream gets an "End of Data" discontinuity, while
			// m_bInitialized stays false.
			if ((errMsg = JLTTTraceReader.Initialize(argc, argv)).length() > 0)
			{
				// Fail to open trace log files.
				if (!m_bInitErrorShown)
				{
					Logger.log("Failed to initialize: " + errMsg);
					m_bInitErrorShown = true;
				}

				JLTTTraceReader.DestroyTrace();
				if(m_httpCGIConnectionFile!=null)
				{
					m_httpCGIConnectionFile.endReadFile();
					m_httpCGIConnectionFile = null;
				}

				sendDiscontinuity();
			}
			else
			{
				// After success, lines in the trace output file that mention a lost event buffer,
				// events lost for a CPU or an errcode are logged as errors. The scan stops as soon
				// as ready() reports no more input.
				String decodeTraceFile = DataModel.getAbsolutePath(getInputTraceOutputFileName(),model);
				
				try {
					m_decodeOutputStream= new BufferedReader(new FileReader(decodeTraceFile));
					
					while (m_decodeOutputStream.ready())
					{
						String sLine = m_decodeOutputStream.readLine();					
						if (sLine != null && ( 
									sLine.contains("INCOMPLETE EVENT BUFFER LOST") ||
									sLine.contains("EVENTS HAVE BEEN LOST FOR CPU") ||
									sLine.contains("errcode")
								))
								Logger.error(sLine);								
					}
					
					m_decodeOutputStream.close();					
					m_decodeOutputStream=null;
					
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				
				// The message file stays open so later passes can log what the reader writes to
				// it. A missing file is only printed, and initialization still counts as done.
				try {
					m_decodeOutputStream= new BufferedReader(new FileReader(m_sInputDecodeOutputFileName));
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
				m_bInitialized = true;
			}			
		}
		
		// In HTTP mode every call, including those after setup, fetches more data over the file
		// connection.
		if(this.getMode().equals("HTTP") && m_httpCGIConnectionFile!=null)
		{	
			m_httpCGIConnectionFile.getFileData();
		}

		return m_bInitialized;
	}

	private void sendDiscontinuity()
	{
		// Sends one "End of Data" discontinuity to each output that has a connected input. The
		// model lock is taken for each call and released in finally.
		for (int i=0;i<outputs.size();i++)
		{
			IDataProcessor.IInput reciever=outputs.get(i).getInput();
			if (reciever!=null)
			try {
				lock();
				reciever.processDiscontinuity("End of Data");
			}
			finally{unlock();}
		}
	}

	/**
	 * When daemon control is tied to start and stop, starts the daemon first. A used-up sample
	 * budget is refilled and the waiting thread woken; otherwise a live thread is woken or a new
	 * one is started. startSending then clears the stop flag. Example: after runAndStopAfter(5)
	 * and five records the count is 0, so start sets it back to 5.
	 */
	private void start()
	{
		if(getControlTraceDaemonOnStartAndStop())
		{
			if(this.getMode().equals("HTTP"))
				startTraceDaemonByHTTP();
			else
				startTraceDaemonBySocket();
		}

		if (m_nNumSamples != 0 && m_nCurrentSample == 0)
		{
			m_nCurrentSample = m_nNumSamples;
			if (m_linuxThread != null)
				m_linuxThread.goOn();
		}
		else
			if (m_linuxThread != null && m_linuxThread.isAlive())
				m_linuxThread.goOn();
			else
			{
				m_linuxThread = new LinuxSourceThread();
				m_linuxThread.start();
			}

		m_linuxThread.startSending();
	}

	/**
	 * When daemon control is tied to start and stop, the daemon is stopped and the thread is told
	 * to stop, and reset, once the reader reports no more data. Otherwise the thread stops sending
	 * at once, at the next record or pass, without resetting.
	 */
	private void stop()
	{
		if(getControlTraceDaemonOnStartAndStop())
		{
			if(this.getMode().equals("HTTP"))
				stopTraceDaemonByHTTP();
			else
				stopTraceDaemonBySocket();

			if (m_linuxThread != null)
			{ 
				m_linuxThread.stopSendingAfterDone();
			}
		}
		else
			if (m_linuxThread != null)
			{
				m_linuxThread.stopSending();
			}
	}

	/**
	 * Sets both counts, so the thread emits nNumSamples records and then waits in newSample.
	 */
	public void runAndStopAfter(int nNumSamples)
	{
		m_nNumSamples = nNumSamples;
		m_nCurrentSample = nNumSamples;
	}
	/**
	 * Created on the first call; every later call returns the same list.
	 */
	@SuppressWarnings("unchecked")
	public ArrayList getActions()
	{
		if (m_aActions != null)
			return m_aActions;

		m_aActions = new ArrayList<ITrigger.IAction>();
		m_aActions.add(new TriggerAction.Start(this));
		m_aActions.add(new TriggerAction.Stop(this));
		return m_aActions;
	}


	/*--------------------------------------------------------------------------*
	 *            LinuxSourceThread runs in a separate thread and sends         *
	 *            the trace records to the output                               *
	 *--------------------------------------------------------------------------*/
	class LinuxSourceThread extends java.lang.Thread
	{

		/**
		 * Flags shared with the outer class. m_bStopped ends run, m_bStopSending makes it idle,
		 * and m_bStopSendingAfterDone turns a pass that finds no data into a stop plus reset.
		 * m_bCurrentlySending is volatile because reset polls it from another thread to learn
		 * whether a pass is under way.
		 */
		JLTTTraceReader.LinuxTraceData m_linuxTraceData = null;
		boolean m_bStopped = false;
		boolean m_bStopSending = false;
		boolean m_bStopSendingAfterDone = false;
		volatile boolean m_bCurrentlySending = false;
		int m_nSequenceId = 0;

		public LinuxSourceThread()
		{
			super("LinuxThread");
		}

		//-- Output Flow Control

		public synchronized void stopSending()
		{
			m_bStopSending = true;
		}
		
		public synchronized void stopSendingAfterDone()
		{
			m_bStopSendingAfterDone = true;
		}

		public synchronized void startSending()
		{
			m_bStopSending = false;
		}

		/**
		 * Wakes the thread whether it is blocked in newSample or in one of its timed waits, since
		 * all of them wait on this monitor.
		 */
		synchronized void goOn()
		{
			notifyAll();
		}

		synchronized void pause() 
		{
			if(--m_nCurrentSample == 0)
				try {
					wait();
				} catch (InterruptedException e) {
					Logger.error(e.getMessage(), e);
				}
		}
		/**
		 * Counts down the outer sample budget after each record; reaching exactly 0 blocks until
		 * goOn. Example: a budget of 2 becomes 1 after the first record and 0 after the second,
		 * where the thread waits.
		 */
		synchronized void newSample() {
			if(--m_nCurrentSample == 0)
				try {
					wait();
				} catch (InterruptedException e) {
					Logger.error(e.getMessage(), e);
				}                  
		}
	            
		IDataField[] linuxTraceLogData;
		/**
		 * Creates the record array once from the output format and reuses it, so every
		 * processInput call receives the same array refilled with new values.
		 */
		IDataField[] linuxTraceLogData() throws IllegalAccessException, InstantiationException
		{
			if (linuxTraceLogData != null)
				return linuxTraceLogData; 
			
			IChannelDescriptor format = getOutput(LINUXTRACELOG).getFormat();
			linuxTraceLogData = format.createRecord();
			return linuxTraceLogData;
		} 

		/**
		 * Loops until m_bStopped. Idle passes wait up to one second on this monitor. Active passes
		 * set m_bCurrentlySending around one sendLinuxTraceLog call. The trace data holder is
		 * created on the first active pass and reused after that.
		 */
		public void run() 
		{
			if (progressMonitor != null)
				progressMonitor.setThread(this);
			
			while (!m_bStopped)
			{		
				if (m_bStopSending)
				{
					try 
					{
						synchronized (this)
					    {
							wait(1000);
						}
					}
					catch (InterruptedException e) 
					{
						e.printStackTrace();
					}
				}			
                else
				{
					if (progressMonitor != null)
					{ 
						progressMonitor.setThread(this);
						progressMonitor.canContinue(-1, 100);
					}
					
					if (m_linuxTraceData == null)
						m_linuxTraceData = new JLTTTraceReader.LinuxTraceData();
					
					m_bCurrentlySending = true;
					sendLinuxTraceLog();
					m_bCurrentlySending = false;
				}
			}
			if (progressMonitor != null) 
				progressMonitor.done();
		}
		
		
		/**
		 * One pass: initialize, then TraceReader. A result of 0 logs pending message lines,
		 * preprocesses the trace and streams records. Any other result, or a failed
		 * initialization, logs pending messages and reports done. It may also turn a pending
		 * stop-after-done into a stop plus reset, then waits up to one second.
		 */
		private void sendLinuxTraceLog()
		{
			
			// Reading in trace and proc files
			if (initialize())
			{
				// Reading in LTT trace events
				if(JLTTTraceReader.TraceReader()==0)
				{
					
					try {
						if (m_decodeOutputStream != null)
						{
							while (m_decodeOutputStream.ready())
							{
								String sLine = m_decodeOutputStream.readLine();
								
								if (sLine != null)
									Logger.error(sLine);								
							}
						}					
					} catch (IOException e) {
						e.printStackTrace();
					}
					
					JLTTTraceReader.PreProcessTrace();
					
					// Reading in LTT trace events
					m_linuxTraceData.ClearLinuxTraceData();
					
					// A negative result from GetLinuxTraceData ends the loop, 0 is an event to
					// emit, and a positive value is skipped. The holder is cleared before each
					// fetch, so no field carries over from the previous entry.
					int msgtype = JLTTTraceReader.GetLinuxTraceData(m_linuxTraceData);
					while (msgtype >= 0)
					{
						if (msgtype == 0)
						{
							try {
								IDataField[] record = linuxTraceLogData();
								IChannelDescriptor format = getOutput(LINUXTRACELOG).getFormat();
		
								// PID 0 is labelled as the idle process and an empty name becomes
								// "Unnamed child".
								if (m_linuxTraceData.m_nProcessID == 0) {
									m_linuxTraceData.m_sProcess = "process 0 " + "\"idle\"";
								} else if (m_linuxTraceData.m_sProcess.length() == 0) {
									m_linuxTraceData.m_sProcess = "Unnamed child";
								}
							
								((Label)record[format.findField(EVENT)]).setText( m_linuxTraceData.m_sEvent);
								((Label)record[format.findField(SUBEVENT)]).setText( m_linuxTraceData.m_sSubEvent);
								((UInteger)record[format.findField(EVENTID)]).setInteger( m_linuxTraceData.m_nEventID);
								((UInteger)record[format.findField(SUBEVENTID)]).setInteger( m_linuxTraceData.m_nSubEventID);
								((ULong)record[format.findField(TIMESTAMP)]).setLong( m_linuxTraceData.m_nTimeStamp);
								((Label)record[format.findField(PROCESS)]).setText( m_linuxTraceData.m_sProcess);
								((LongInt)record[format.findField(PID)]).setLong( m_linuxTraceData.m_nProcessID);
								((Label)record[format.findField(DESCRIPTION)]).setText( m_linuxTraceData.m_sDescription);
		
								// Delivery happens under the model lock, and only when an input is
								// connected. With no input the record is still filled and still
								// counts toward the sample budget.
								lock();
								if (getOutput(LINUXTRACELOG).getInput() != null)
									getOutput(LINUXTRACELOG).getInput().processInput(record);
								unlock();

								newSample();
								// Checked after every record, so stopSending takes effect in the
								// middle of a pass.
								if (m_bStopSending) break;
							}
							catch (NoSuchFieldException e) {
							} catch (IllegalAccessException e) {
								e.printStackTrace();
							} catch (InstantiationException e) {
								e.printStackTrace();
							}
						}
						m_linuxTraceData.ClearLinuxTraceData();
						msgtype = JLTTTraceReader.GetLinuxTraceData(m_linuxTraceData);
					}
				}
				else
				{
					try {
						if (m_decodeOutputStream != null)
						{
							while (m_decodeOutputStream.ready())
							{
								String sLine = m_decodeOutputStream.readLine();
								
								if (sLine != null)
									Logger.error(sLine);								
							}
						}					
					} catch (IOException e) {
						e.printStackTrace();
					}					
					// Sending a done notice to the progressMonitor if
					// a progress bar is used to show the progress of the Trace Reader.
					if (progressMonitor != null)
						progressMonitor.done();
					// m_bCurrentlySending is cleared before reset because reset spins while it is
					// true, and here reset runs on this same thread.
					if (m_bStopSendingAfterDone)
					{
						m_bStopSendingAfterDone = false;
						m_bStopSending = true;
						m_bCurrentlySending = false;
						reset();
					}
					try 
					{
						synchronized (this)
					    {
							wait(1000);
						}
					}
					catch (InterruptedException e) 
					{
						e.printStackTrace();
					}
					 
				}	
			}
			else
			{
				try {
					if (m_decodeOutputStream != null)
					{
						while (m_decodeOutputStream.ready())
						{
							String sLine = m_decodeOutputStream.readLine();
							
							if (sLine != null)
								Logger.error(sLine);								
						}
					}					
				} catch (IOException e) {
					e.printStackTrace();
				}					
				// Sending a done notice to the progressMonitor if
				// a progress bar is used to show the progress of the Trace Reader.
				if (progressMonitor != null)
					progressMonitor.done();
				// Same stop-after-done handling as for a reader with no data; m_bCurrentlySending
				// is cleared first for the same reason, since reset runs on this thread.
				if (m_bStopSendingAfterDone)
				{
					m_bStopSendingAfterDone = false;
					m_bStopSending = true;
					m_bCurrentlySending = false;
					reset();
				}
				try 
				{
					synchronized (this)
				    {
						wait(1000);
					}
				}
				catch (InterruptedException e) 
				{
					e.printStackTrace();
				}				
			}
		}
	}
	
	/**
	 *  Inputs are not supported.
	 */
	public int getNumInputs() {
		// No inputs: this processor only produces data.
		return 0;
	}

	public IDataProcessor.IInput getInput(int n) {
		return null;
	}
	
	/*
	 * Reset puts everything back to the state where we can start  again.
	 */
	public void reset() {
		// Stops the daemon when initialize started it. The rest runs only after a successful
		// initialize. It dumps the trace if a dump file is set, waits for an active pass to end,
		// destroys the reader, closes the message file and ends any HTTP read; the next pass then
		// initializes again.
		if(!this.getControlTraceDaemonOnStartAndStop())
		{
			if(this.getMode().equals("HTTP"))
				stopTraceDaemonByHTTP();
			else
				stopTraceDaemonBySocket();		
		}

		m_bInitErrorShown = false;
		if(m_bInitialized) {
			m_bInitialized = false;

			// The thread is woken repeatedly until it leaves its current pass, including one
			// blocked on its sample budget, so DestroyTrace runs only after the pass has ended.
			if (!m_sDumpFile.equals(new String("")))
				JLTTTraceReader.TraceDump();

			while(m_linuxThread.m_bCurrentlySending){ m_linuxThread.goOn(); Thread.yield(); };
			
			JLTTTraceReader.DestroyTrace();
			try{
				if(m_decodeOutputStream!=null)
					m_decodeOutputStream.close();
			}catch(IOException ioe){
				ioe.printStackTrace();
			}
			if(this.getMode().equals("HTTP"))
			{
				if(m_httpCGIConnectionFile!=null)
				{
					m_httpCGIConnectionFile.endReadFile();
					m_httpCGIConnectionFile = null;
				}
			}
		}
	}                                                                    

	public synchronized void setProgress(IProgress.ISource progress)
	{
		// The thread checks this field on every active pass and registers itself with it, so a
		// sink set later is picked up on the next pass.
		progressMonitor = progress;
	}

	public IProgress.ISource getProgress()
	{
		return progressMonitor;
	}

	public static Object getProgressInfo()
	{
		return new PropertyInfo(7);
	}
}
