/*
 * Finds, loads and starts the native trace libraries, then exposes the native trace and decoder
 * interface as static methods. checkAndInitialize reads the trace-log property and builds the
 * library directories from the install directories with findLibPaths. It then loads the libraries
 * with loadTraceLibs, or with loadLibrary when there is no install directory, and calls InitTrace.
 * The shared static initialized flag records whether this whole chain succeeded. The native
 * methods can only be linked once a library providing them has been loaded, and nearly all are
 * synchronized on the class, so native calls run one at a time.
 */
package com.ti.dvt.xds560trace;

import com.ti.dvt.datamodel.ui.Logger;
import com.ti.dvt.util.install.Install;

import java.nio.ByteBuffer;

public class JTRACE
{
	/**
	 * Every directory constant ends with this separator, so a library file name can be appended to
	 * it directly.
	 */
	private static final String FS = System.getProperty("file.separator");
	
	/**
	 * The leading ".." is resolved against the debug server directory, so the path only names its
	 * parent when that directory string ends with a separator.
	 */
	private static final String EMU_TRACE_LOCATION_CCSV4 = ".." + FS + "emulation" + FS + "analysis" + FS + "bin" + FS;
	private static final String COMMON_LOCATION_CCSV4 = ".." + FS + "common" + FS + "bin" + FS;
	
	private static final String JTRACE_LOCATION_ALTERNATIVE = "Trace" + FS + "bin" + FS;
	private static final String JTRACE_LOCATION_ALTERNATIVE_CCSV5 = "Trace" + FS + "bin" + FS;
	
	/**
	 * These start as "." and are replaced by findLibPaths; getEmuTraceLibPath treats "." as
	 * meaning the paths have not been computed yet.
	 */
	private static String emuTraceLibPath = ".";
	private static String commonLibPath = ".";
	private static String jtraceLibPathAlternative = ".";
	private static String jtraceLibPathAlternative_CCSV5 = ".";
	
    public static Throwable lastException = null;
    private static boolean initialized = false;
    /**
     * When true, load logs every library path it tries and whether the attempt worked.
     */
    private static boolean m_bTraceLog = false;
    
    /**
     * Selects the debug flow in loadTraceLibs, which loads library names with a trailing "D".
     */
    static boolean DEBUG = false;
    
	/**
	 * Being synchronized and static, concurrent callers wait for the first one, and later calls
	 * return at once after a success. After a failure initialized stays false, so the next call
	 * repeats the whole sequence. A null debug server directory makes findLibPaths throw, and that
	 * exception leaves this method with nothing loaded.
	 */
	public synchronized static void checkAndInitialize()
	{
		if (initialized)
			return;
		
		String alFullPath = Install.getInstallDirectory();

		String tmpLog = System.getProperty("com.ti.dvt.tracelog");
		if (tmpLog != null)
		{
			// The comparison ignores case, so "TRUE" enables logging while "yes" does not; nothing
			// here ever turns the flag back off.
			if (tmpLog.toLowerCase().equals("true"))
				m_bTraceLog = true;
		}
		
		// Must run before loading, because loadTraceLibs and the InitTrace call both use the paths
		// set here.
		findLibPaths();
		
		Install.getDebugServerDirectory();
		Install.getDVTDirectory();

		if (alFullPath == null)
		{
			initialized = loadLibrary("JTrace");//load jtrace library for test or non-eclipse flow only
		}
		else
		{
			initialized = loadTraceLibs();
		}
		
		// InitTrace is called only when loading succeeded, and any failure reported by it overrides a
		// successful load.
		if (initialized && InitTrace(emuTraceLibPath) == false)
		{
			Logger.error("Failed to initialize Trace Factory.");
			initialized = false;
		}	
	}
	
	public static boolean isInitialized()
	{
		return initialized;
	}
	
    /**
     * Requires a non-null debug server directory and throws otherwise. The emulation and common
     * paths are derived from it, and the two alternative paths from the DVT directory.
     */
    private static void findLibPaths() 
    {
    	String debugServerDir = Install.getDebugServerDirectory();
    	
    	if (debugServerDir == null)
    	{
    		throw new RuntimeException("Install.getDebugServerDirectory() returned null! found!");
    	}
		emuTraceLibPath = debugServerDir + EMU_TRACE_LOCATION_CCSV4;
		commonLibPath = debugServerDir + COMMON_LOCATION_CCSV4;
		jtraceLibPathAlternative = Install.getDVTDirectory() + JTRACE_LOCATION_ALTERNATIVE;
		jtraceLibPathAlternative_CCSV5 = Install.getDVTDirectory() + JTRACE_LOCATION_ALTERNATIVE_CCSV5;
    }
    
    /**
     * Can be called before checkAndInitialize: the paths are computed on demand when still unset,
     * empty or at their initial ".".
     */
    public static String getEmuTraceLibPath()
    {
    	if (emuTraceLibPath == null || emuTraceLibPath.equals("") || emuTraceLibPath.equals("."))
    		findLibPaths();
    	
    	return emuTraceLibPath;
    }
    
	/**
	 * Returns true as soon as one JTrace library loads. It tries four directories in order:
	 * emulation, the two DVT alternatives, then the current directory. Its dependencies are loaded
	 * first so they are already in the process when JTrace loads.
	 */
	private static boolean loadTraceLibs() 
	{
		if (DEBUG == false)
		{
			// A parser library is required. The versioned name is tried first, the plain name only
			// if that fails, and if both fail JTrace is never attempted.
			if (!load(commonLibPath,"xerces-c_2_5_0") && !load(commonLibPath,"xerces-c"))
				return false;
			
			// Failures of these two loads are ignored, so JTrace still gets its chance.
			load(emuTraceLibPath,"ctoolsif");//Not mandatory
			load(emuTraceLibPath,"ctools");//Not mandatory
			
			if (load(emuTraceLibPath,"JTrace"))
				return true;
			if (load(jtraceLibPathAlternative,"JTrace"))
				return true;
			if (load(jtraceLibPathAlternative_CCSV5,"JTrace"))
				return true;
			if (load("." + FS,"JTrace"))
				return true;
				
			return false;
		}
		else // Debug flow
		{
			// In this flow dependency failures are not checked at all; only the JTraceD result
			// decides the outcome.
			Logger.warn("Using DEBUG JTraceD");
			
			load(commonLibPath,"xerces-c_2_5_0D");
			load(emuTraceLibPath,"ctoolsifD");//Not mandatory
			load(emuTraceLibPath,"ctools");
			
			if (load(emuTraceLibPath,"JTraceD"))
				return true;
			if (load(jtraceLibPathAlternative,"JTraceD"))
				return true;
			if (load(jtraceLibPathAlternative_CCSV5,"JTraceD"))
				return true;
			if (load("." + FS,"JTraceD"))
				return true;	
			return false;
		}
	}

	/**
	 * Builds an absolute file name by appending a platform-specific name to dirPath, which must
	 * already end in a separator. For dirPath "bin/" and libName "JTrace" it gives
	 * "bin/JTrace.dll" on Windows and "bin/libJTrace.so" elsewhere. It returns false on any load
	 * failure, except the one below.
	 */
	private static boolean load(String dirPath, String libName)
	{
		String fullLibName;
		
        // The operating system name is lowercased, so any name containing "windows" in any case
        // picks the DLL naming.
        if (System.getProperty("os.name").toLowerCase().contains("windows")) {
        	fullLibName = dirPath + libName + ".dll";
        	
        } else {
        	fullLibName = dirPath + "lib" + libName + ".so";
        }

        if (m_bTraceLog)
       		Logger.log("Trace loading library: " + fullLibName);
        	
		try 
		{
			System.load(fullLibName);
			
	        if (m_bTraceLog)
	        	Logger.log("Trace loaded library successfully!: " + fullLibName);
		}
		catch(Throwable t)
		{
	        if (m_bTraceLog)
	        {
	        	Logger.log("Trace loaded library failed!: " + fullLibName);
	        	Logger.log("Trace loading library exception: " + t.getMessage());
	        }
	        
	        // A library already loaded through another classloader is treated as usable, so this
	        // case counts as success.
	        if (t.getMessage().contains("already loaded in another classloader")) // we can continue on this case...
	        	return true;
			
			return false;
		}
		
		return true;
	}

    /**
     * Loads by bare name through java.library.path, letting the runtime add the platform prefix
     * and suffix. It also treats a library already loaded in another classloader as success and
     * logs every other failure as an error.
     */
    private static boolean loadLibrary(String libraryName) 
    {
    	try {
    		System.loadLibrary(libraryName);
    	} catch(Throwable t) {
    		if (t.getMessage().contains("already loaded in another classloader")) // we can continue on this case...
    			return true;
    		
    	    Logger.error("Could not find library " + libraryName + " or dependend libraries in java.library.path", t,JTRACE.class.getName());
    	    return false;
    	}
    	
    	return true;
    }
	
	
	
	
    
    //Trace basic functions
    
    
    public native static synchronized boolean InitTrace(String dspTraceConfigFilePath);
    public native static synchronized void ShutdownTrace();
    
    public native static synchronized int CreateTraceClient();//returns ID of client to be used in OS Traceclient funcs
    public native static synchronized void DestroyTraceClient(int id);
    
    public native static synchronized String[] GetConnectedCPUNames();
    public native static synchronized double GetTraceDataFrequency(String dspName);
    
    public native static synchronized String StartRecording(int id);//returns local path of temp file
    public native static synchronized String StopRecording(int id);

    public native static synchronized String ResumeRecording(int id);
    public native static synchronized boolean ReadTDFHeader(int id, String fileName);
    public native static synchronized boolean SaveTDF(int id, String tempTdfFileName);
    
    
    public native static synchronized String CreateDecoder(int id, String cpuName, String options);
    public native static synchronized boolean FillCPUInfoFromChannelServer(int id, String cpuName);
    public native static synchronized boolean FillCPUClockFromChannelServer(int id, String cpuName);
    
    public native static synchronized String CreateDecoder(int id, String cpuName);
    public native static synchronized void DestroyDecoder(int decoderId);

    public native static synchronized boolean isSTM(int id);
    public native static synchronized boolean isITM(int id);
    public native static synchronized boolean isARM(int id);
    public native static synchronized boolean isDSP(int id);
    
    public native static synchronized String GetReceiverName(int id);
    public native static synchronized String GetCPUName(int id);
    public native static synchronized int GetCPUID(int id);
    public native static synchronized int GetCPUFamily(int id);
    public native static synchronized int GetCPUSubFamily(int id);
    public native static synchronized int GetCPURevision(int id);
    
    public native static synchronized String GetOutFileName(int id);
    public native static synchronized double GetCPUHzFrequency(int id);
    public native static synchronized String GetSourcePaths(int id);
    public native static synchronized void SetSourcePaths(int id, String sourcePaths);
    
    public native static String getDeviceConfigManagerCoffFile();
    public native static void setDeviceConfigManagerCoffFile(String coffFile);
    public native static synchronized int GetNumOfColumns(int id);
    /**
     * Returns nothing, so the column names and their attributes come back through the arrays
     * passed in by the caller.
     */
    public native static synchronized void GetColumnNames(int id, String[] names, int[] type, boolean[] canShow, int[] ZIndex, int[] width);
    public native static synchronized long GetColumnValidBits(int id, int col);
    public native static synchronized void DataSourceReset(int id);

    public native static synchronized void PreprocessTraceData(int id);
    
    public native static synchronized int DecodeTraceData(int id, int V_StartIndex, int V_LineCount, byte[] buffer,int bufSize, ByteBuffer dataPositions, ByteBuffer columnsData, ByteBuffer bStrings);
    public native static synchronized double GetDecoderProgress(int id);
	/**
	 * The decoded range is written into the caller's array rather than returned.
	 */
	public native static synchronized void GetDecodedRange(int id, double[] range);
	public native static synchronized String GetCellString(int id, int row, ByteBuffer buffer, int bufsize);
    public native static synchronized String GetStrings(int id);
    public native static synchronized int GetTracePositionByteSize(int id);
    public native static synchronized String GetBandwidthUsageStats(int id);
    
    public final static int eInputSTMMsg = 125;

    
	// Event
    public native static synchronized String GetEventTraceNames(int id);

	
	public native static synchronized boolean TraceEventRegisterHandler(Class<?> handler, String cpuName);
	public native static synchronized void TraceEventUnregisterHandler(Class<?> handler, String cpuName);
	public native static synchronized void GetLastChannelStatusEvent(String cpuName);
	
	/**
	 * Unlike TraceEventUnlock and the event getters, this lock call is not synchronized on the
	 * class.
	 */
	public native static void			TraceEventLock();
	public native static synchronized void 		TraceEventUnlock();
	public native static synchronized int		TraceEventGetEventType();
	public native static synchronized String	TraceEventGetCPUName();
	public native static synchronized int		TraceEventGetState();
	public native static synchronized String	TraceEventGetStateDescription();
	public native static synchronized boolean	TraceEventGetInitialized();
	public native static synchronized boolean	TraceEventGetCanStart();
	public native static synchronized boolean	TraceEventGetCanResume();
	public native static synchronized boolean	TraceEventGetCanStop();
	public native static synchronized boolean	TraceEventGetCanUploadData();
	
	public enum eEventType 
	{
		eOnChannelEvent,
		eOnUpdateObjectFile
	}

	public enum eChannelState 
	{
		eNone,
		eUnInitialized,
	    eShowConfig,
	    eInitializing,
	    ePortSetup,
	    eDeskewing,
	    eRecording,
	    eReading,
	    eStoppedFull,
	    eStoppedTrigger,
	    eStoppedError,
  		eStoppedUserRequest,
  		eReset,
  		eRemoved,
  		eUserCancelled,
  		eChannelError,
  		eReady,
  		eStoppedTraceTrigger,
  		eStoppedPCContextChanged,
  		eStoppedTraceJobModified,
  		eCPUAdded,
  		eUndefinedState
	}
	
	
	//Overlay related 
	public native static boolean AreOverlaysSupported(int id);
    public native static synchronized boolean ClearOverlayChoices(int id);
    public native static synchronized void SetOverlayChoice(int id, byte[] id64, long choice);
    /**
     * The choice is written into the first slot of the caller's array, with the boolean as the
     * separate result.
     */
    public native static synchronized boolean GetOverlayChoice(int id, byte[] id64, long[] choice);
    public native static synchronized void SaveOverlayFile(int id, String fileName);
    public native static synchronized void LoadOverlayFile(int id, String fileName);
    public native static synchronized boolean OverlayDataNeedsSaving(int id);
    
    //Overlay Analysis Mode
	public native static synchronized boolean SetOverlayAnalysisMode( int id, int eOverlayAnalysisMode);
	public native static synchronized int GetOverlayAnalysisMode(int id );
	public native static synchronized void SetRedecodingSameData(int id, boolean bValue);
	public native static synchronized long[] GetOverlayCandidates(int id, long overlayId);
	public native static synchronized String[] GetOverlayCandidatesString(int id, long overlayId);
	
    public enum eOverlayAnalysisMode
    {		
    	eOverlayAnalysisModeManual,           // When this mode selected Analysis Engine calls ShowOverlayCollisionConfigDialog automatically                                     
    	eOverlayAnalysisModeAutomatic         // Analysis Engine itself solves conflict and reports action as an information
    }

   public native static synchronized boolean ProgramDataHasOverlays(int id);
   public native static synchronized void ResetDecoder(int id); 
   public native static double GetSeekReadSeconds(int id); 

   
   //Decoder constants
   public static class eTraceSeek
   {
       public final static int Start = 0;
       public final static int Percentage = 1;
       public final static int TPos = 2;
       public final static int NextPage = 3;
       public final static int PreviousPage = 4;
       public final static int End = 5;
   };
   
   /**
    * Selects only the lowest bit of a long bit set.
    */
   public final static long GAPS_AND_ERRORS_FLAG_MASK = 1L;
}
