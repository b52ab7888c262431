package com.ti.uia.host.core;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;
import java.util.TreeMap;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * represents metadata for an endpoint
 */
public class EndpointMetaModel {
	
	public Properties customProperties = new Properties();
	
	/**
	 * Byte order of the target.
	 */
	public enum Endian {
		Little,
		Big
	}

	/**
	 * Identifies the target type
	 */
	public class Header {

		public Properties customProperties = new Properties();
		/**
		 * the target's name
		 */
		public String targetName = "";

		/**
		 * name of java class used to convert event message into event args
		 */
		public String binaryParser;
		
		/**
		 * the targets endian
		 */
		public Endian endian = Endian.Little;

		/**
		 * the targets underlying word size
		 */
		public int argSize = 4;
		
		/**
		 * number of bits per target character
		 */
		public int bitsPerChar = 8;	
	}

	/**
	 * Matches the Logger Metadata in the Endpoint Descriptor File
	 */
	public class Logger {
		public Properties customProperties = new Properties();

		/**
		 * Provides hierarchical user commands 
		 */
		public class MetaArgs {
						
			/**
			 * Identifies the trace logger that is considered the 'master' or 'leader'
			 * in a group.  For example, Realtime logger is the master for all other trace loggers.
			 * A value of "none" identifies that the logger is not part of a group.  If the value does not
			 * match an existing logger, it is considered non-fatal.
			 */
			public String id;
			
			/**
			 * Priority is used to select the highest available logger when more than one is available.
			 * A value of "none" identifies that the logger is not part of a group.
			 */
			public String priority;
		}
		
		/**
		 * the loggers instance id
		 */
		public int id;
		
		/**
		 *  optional trace logger names
		 */
		public String name;

		/**
		 * the loggers type e.g. data vs event trace logger
		 */
		public String type;
				
		/**
		 * the logger priority
		 */
		public int priority;

		/**
		 * list of module names this logger is assigned to
		 */
		public Vector<String> modules = new Vector<>(); 
		
		/**
		 * 	canonically named user commands
		 */
		public MetaArgs	 metaArgs;

		/**
		 * overall logger description
		 */
		public String description;

	}

	/**
	 * UIA Metadata for a system level service. It also gets a service id.
	 */
	public class Services {
		public Properties customProperties = new Properties();

		public class Service {
			public String name;
			public int    id;
		}

		ArrayList<Service> services = new ArrayList<>();
		
		public ArrayList<Service> getItems() {
			return services;
		}
	}	
	
	/**
	 * System Analyzer event set configurations
	 */
	public static class LoggingSetupConfig {
		public Properties customProperties = new Properties();

		/**
		 * names of the event sources. (eg. advanced vs detailed vs verbose views)
		 */
		public Properties systemAnalyzerEventSources = new Properties();
		
		/**
		 * Names of the available System Analyzer features
		 */
		public Properties systemAnalyzerFeatures = new Properties();
		
		/**
		 * names of the buffers that are being used by the event loggers
		 */
		public static class BufferName {
			/**
			 * the event logger's name
			 */
			public String loggerName;
			
			/**
			 * the buffer that is being used by the logger
			 */
			public String bufferName;
		}
		public ArrayList<BufferName> bufferNames = new ArrayList<>();
	}	
	
	/**
	 * UIA Metadata for system Modules.
	 */
	public class Module {	
		public Properties customProperties = new Properties();

        public int id = 0;
        public String name = null;
        public String logger = null;        
        public String diagsMask = null;  
        private String packageVersion = null, packageBase = null;
        public String cFileName = null;

		/**
		 * The package that the module comes from. example: "ti.uia.events={1,0,0}
		 * @return package version
		 */
		public String getPackageVersion() {
			return packageVersion;
		}

		public void setPackageVersion(String packageVersion) {
			this.packageVersion = packageVersion;
		}

		/**
		 * The package base that the module comes from.
		 * Note:  The package version is also encoded in the package base in most cases.
		 * @return package base
		 */
		public String getPackageBase() {
			return packageBase;
		}

		/**
		 * Setting the base always recomputes the version, so the two never disagree; a null base
		 * clears the version.
		 */
		public void setPackageBase(String packageBase) {
			this.packageBase = packageBase;
			extractPackageBaseVersion();
		}
	
		/**
		 * The version encoded in the package base, or null if the package base carries none.
		 */
		private PackageVersion verPackageBase = null;		
		public PackageVersion getPackageBaseVersion() {
			return verPackageBase;
		}

		private void extractPackageBaseVersion() {
			verPackageBase = null;
			if (packageBase == null) {
				return;
			}
			// The pattern is compiled again on every call; it runs once per setPackageBase call.
			Pattern p = java.util.regex.Pattern.compile(uiaPackageSpecifier);
			Matcher m = p.matcher(packageBase);
			if (m.matches()) {							
				verPackageBase = new PackageVersion();
				// Groups 2 to 5 are the four digit runs just before the trailing text, so
				// "ti_uia_uia_2_00_00_00_x" gives 2, 0, 0, 0; a base that does not match leaves
				// the version null.
				verPackageBase.setId(0, Integer.parseInt(m.group(2)));
				verPackageBase.setId(1, Integer.parseInt(m.group(3)));
				verPackageBase.setId(2, Integer.parseInt(m.group(4)));
				verPackageBase.setId(3, Integer.parseInt(m.group(5)));
			}
							
		}
	}

	/**
	 * Four part package version; unset parts are -1.
	 */
	public class PackageVersion {
		/**
		 * Every part starts at -1, so a part that was never set reads as -1.
		 */
		int[] id = {-1, -1, -1, -1};

		void setId(int index, int value) {
			assert index >= 0 && index < id.length;
			if (index >= 0 && index < id.length) {
				id[index] = value;
			}
		}

		/**
		 * An index out of range returns -1 when assertions are off.
		 */
		public int getId(int index) {
			assert index >= 0 && index < id.length;
			if (index >= 0 && index < id.length) {
				return id[index];
			}
			return -1;
		}
	}

	public class Timer {
		public Properties customProperties = new Properties();

        public Clock clock = new Clock();
        public String module = null; 
        public int moduleID = 0;
        public int cyclesPerTick = 1;	
        public boolean cyclesPerTickChangable = false;    
	}
	
	/**
	 * UIA Metadata for an Clock 
	 */
	public class Clock {
		public Properties customProperties = new Properties();

        public long frequency = 0;
        public boolean frequencyChangable = false;
		public void setFrequency(int freqLower, int freqUpper) {
			// Both halves are masked so that a negative freqLower is not sign-extended over the
			// upper word; for example upper 1 and lower -1 give 0x1FFFFFFFF.
			this.frequency  = ((long)freqUpper << 32) & 0xFFFFFFFF00000000L;
			this.frequency |= freqLower & 0x00000000FFFFFFFFL ;	
		}        			
	}	
	
	/**
	 * UIA Event Correlation MetaData
	 */
	public class EventCorrelation {
		public Properties customProperties = new Properties();

		public class SyncPointLogger {
			public String module = null; 
		   	public int moduleID = 0;
		   	public int instanceID = -1;
		   	
		   	public boolean injectIntoTraceEnabled = false;
		  	public String injectIntoTraceFxn = null;
		}
		
        public boolean enabled = false;   //states that the class have a valid config in the target config.
        public SyncPointLogger syncPointLogger; 
        public Timer cpuTimer;
        public Timer globalTimer;
	}

	/**
	 * UIA EventCorrelationHook MetaData
	 */
	public class EventCorrelationHook {
		public Properties customProperties = new Properties();
		
		public String name;
	}

	/**
	 * UIA Event MetaData
	 */
	public class Event {
		
		public Properties customProperties = new Properties();

		/**
		 * UIA Event Descriptor MetaData
		 */		
		public class Descriptor {
			
			/**
			 * UIA Event Descriptor Paramter MetaData
			 */		
			public class Parameter {
				
				public String  name;
				public String  description;
				public String  dataType;
				public String  units;
				public boolean hidden = false;
				
			}

			public String  name;
			public String  version;			
			public String  analysisType;
			
			/**
			 * true means the Event Record contains multiple Tivents from the same Logger
			 * in which case Topics should know how to parse the payload field to create those multiple Events.
			 */
			public boolean multipleEventRecordItem = false;
			public ArrayList<Parameter> parameters = new ArrayList<>();

			public String displayText;
			public String toolTip;
		}		
		
		public int moduleID;		
		public int id;
	    public EventType type;
	    
	    public String name;
	    public String shortName;
	    public String longName;
	    public String message;

	    public String module;
	    public int diagMask;

	    public Descriptor descriptor;
	}

	public static class Transport {
		public Properties customProperties = new Properties();
		
		public static class NonJtag
		{
			public static String None  			= "NONE";
			public static String Ethernet 		= "ETHERNET";
			public static String TCPIP    		= "TCPIP";
			public static String UDP      		= "UDP";
			public static String Uart     		= "UART";
			public static String Usb      		= "USB";
			public static String File     		= "FILE";
			public static String JTAG     		= "JTAG";
			public static String STM      		= "STM";
			public static String User     		= "USER";
		}
		
		public static class Upload
		{	
			public static String None             	= "NONE";
			public static String Sim                = "SIMULATOR";
			public static String Probe             	= "PROBEPOINT";
			public static String JtagHalt          	= "JTAGSTOPMODE";
			public static String JtagRun           	= "JTAGRUNMODE";
			public static String NonJtag       		= "NONJTAGTRANSPORT";
			public static String NonJtagAndJtagHalt = "NONJTAG_AND_JTAGSTOPMODE";
		}		
			
		
		public static class Format
		{
			public static String UIAPacket = "UIAPACKET";
			public static String UIAHeader = "UIAEVENTHDR";
		}
		
		public boolean multiCoreTransport = false; //true means that the transport can handle multiple core(or process)
		public boolean ndk = false;
		public String nonJtagTransport = NonJtag.None;
		public String uploadMode = Upload.None;

		public String address    = null;
		public String eventPort  = null;
		public String messagePort  = null;
		public boolean supportControl = false; //true means that byte[] in the property can be sent to the target		
		
		public String format = null;
	}
	
	/**
	 * the cpu clock
	 */
	public Clock cpuClock = null;
	public Clock getCpuClock() {
		return cpuClock;
	}

	/**
	 * the global clock
	 */
	public Clock globalClock = null;
	public Clock getGlobalClock() {
		return globalClock;
	}		
	
	/**
	 * Event correlation descripbe how two different cores(or virtual Cpus) gets
	 * synchronized.
	 */
	public ArrayList<EventCorrelation> eventCorrelations = new ArrayList<>();
	public ArrayList<EventCorrelation> getEventCorrelations() {
		return eventCorrelations;
	}

	/**
	 * There is only one event correlation per device/core.  If the default is missing enablement in the target config, it
	 * should still completely restore the object in the topics so that the individual fields can be edited as appropriate.
	 * @return Retruns a valid EventCorrelation in order of precedence
	 * 1) If no EventCorrelation elements, create a default and add it.
	 * 2) If only one, return it
	 * 3) Scan all to return an enabled on
	 * 4) Return the first one in the list
	 */
	public EventCorrelation getEventCorrelation() {
		// Calling this on an empty list changes the model by adding a default entry, which later
		// getEventCorrelations calls will return.
		if (eventCorrelations.isEmpty()) {
			eventCorrelations.add(new EventCorrelation());
			return eventCorrelations.get(0);
		}
		if (eventCorrelations.size() == 1) {
			return eventCorrelations.get(0);
		}
		else {
			// With two or more entries, the first enabled one wins; if none is enabled, the first
			// entry is returned.
			for (EventCorrelation e : eventCorrelations) {
				if (e.enabled) {
					return e;
				}
			}
			return eventCorrelations.get(0);
		}
	}	
	
	/**
	 * Event correlation hooks.
	 */
	public ArrayList<EventCorrelationHook> eventCorrelationHooks = new ArrayList<>();
	public ArrayList<EventCorrelationHook> getEventCorrelationHooks() {
		return eventCorrelationHooks;
	}	
	
	/**
	 * Represents important UIA services registered with the system. 
	 * A service is registered with an ID.
	 */
	public Services services = null;  // could be null if empty.
	public Services getServices() {
		return services;
	}	

	/**
	 * ETBDrainers is an array of drainers (sink) where the transports can be sourced from.
	 */
	public static class ETBDrainers {
		public class ETBDrainer {
			public int    instNum = 0;
			public int    coreID = 0;
			public int    endpointNumber = 0;
			public String type = null;
			public String exchangeFxn = null;
			public String baseAdrs = null;
			public int    packetSizeInMAUs = 0;  // buffer size where transaction is visible to HW
			public int    drainBufSizeInMAUs = 0;
		}
		
		public static String Type_STM = "STMTrace";
		public static String Type_CPU = "CPUTrace";
		
		public Properties customProperties = new Properties();
		
		public String moduleName = null;
		public int moduleID = 0;
		public ArrayList<ETBDrainer> drainers = new ArrayList<>();
	}
	public ETBDrainers etbDrainers = null;
	public ETBDrainers getETBDrainers() {
		return etbDrainers;
	}		
	
	public LoggingSetupConfig loggingSetupConfig = null;
	public LoggingSetupConfig getLoggingSetupConfig() {
		return loggingSetupConfig;
	}

	Header header = new Header();
	ArrayList<Logger> loggers = new ArrayList<>();
	ArrayList<Module> modules = new ArrayList<>();
	ArrayList<Event> events = new ArrayList<>();	
	ArrayList<Transport> transports = new ArrayList<>();
	
	/**
	 * Only events, modules and loggers are cleared; the lookup maps keep their entries until
	 * buildLookups runs again.
	 */
	public void reset() {
		events.clear();
		modules.clear();
		loggers.clear();
		
	}
		
	/**
	 * Gets the header.
	 * @return the header
	 */
	public Header getHeader() {
		return header;
	}
	
	/**
	 * Gets the loggers.
	 * @return the loggers
	 */
	public ArrayList<Logger> getLoggers() {
		return loggers;
	}
	
	/**
	 * Gets the modules.
	 * @return the modules
	 */
	public ArrayList<Module> getModules() {
		return modules;
	}
	
	/**
	 * Gets the events.
	 * @return the events
	 */
	public ArrayList<Event> getEvents() {
		return events;
	}
	
	/**
	 * Gets the transports.
	 * @return ArrayList<Transport> transports.
	 */
	public ArrayList<Transport> getTransports() {
		return transports;
	}
	
	/**
	 * Gets the preferred transport object.
	 * @return the first transport that is not an STM transport, otherwise the first transport.
	 * A default transport is created if there is none.
	 */
	public Transport getTransport() {
		// Like getEventCorrelation, this adds a default Transport when the list is empty, so the
		// list is never empty after this call.
		if (transports.isEmpty()) {
			transports.add(new Transport());
			return transports.get(0);
		}
		if (transports.size() == 1) {
			return transports.get(0);
		}
		
		//always give priority to the non STM transport
		for (Transport transport : transports) {
			// Transports with a null type are skipped, and so are STM ones; if every entry is
			// skipped, the first entry is returned even if it is STM.
			if (transport.nonJtagTransport==null) {
				continue;
			}
			if (transport.nonJtagTransport.equalsIgnoreCase(Session.TRANSPORT_STM)) {
				continue;
			}
			return transport;
		}
		
		return transports.get(0);
	}	
	
	/**
	 * Gets a list of transports with a given Transport Type, e.g. all data transports of type
	 * Transport.Type.STM.
	 * @return Non null wrapper list of transports
	 */
	public ArrayList<Transport> getTransportByType(String type) {
		ArrayList<Transport> wrappers = new ArrayList<>();
		for (Transport transport : transports) {
			if (transport.nonJtagTransport==null) {
				continue;
			}
			if (transport.nonJtagTransport.equalsIgnoreCase(type)) {
				wrappers.add(transport);
			}
		}		
		return wrappers;
	}	
	
	/**
	 * Gets the word size in bits
	 * @return the word size in bits, 32 for 32 bit based processors.
	 */
	public int getWordSizeInBits() {
		// With the defaults, argSize 4 times bitsPerChar 8 gives 32.
		return header.argSize * header.bitsPerChar;
	}
	
	/**
	 * Gets the word size in BYTES
	 * @return the word size in BYTES, 4 for 32 bit based processors.
	 */	
	public int getWordSize() {
		return header.argSize;
	}	
	
	/******************************************************************************
	 * 
	 * For Performance reasons, we will build lookup maps that will help us retrieve
	 * the Metadata Objects efficiently.
	 */

	//***** Module Lookup Maps
	TreeMap<Integer, Module>             modIdMap;
	HashMap<String, Module>              modNameMap;
	
	//***** Event Lookup Maps
	TreeMap<Integer, Event>              evtIdMap;
	HashMap<String, Event>               evtNameMap;

	//***** Logger Lookup Maps
	TreeMap<Integer, Logger>             loggerIdMap;
	HashMap<String, Logger>              loggerNameMap;

	/**
	 * The bracket is a character class, not a choice of prefixes: group 1 must end in one of those
	 * letters or "_" or "|", and the greedy ".+" takes as much as it can before the four digit
	 * groups.
	 */
	private static final String          uiaPackageSpecifier = "(.+[uia_|xdctools_|bios_])(\\d+)_(\\d+)_(\\d+)_(\\d+).+";
	
	/** 
	 * Constructor
	 */
	public EndpointMetaModel() {
		
		modIdMap     = new TreeMap<Integer, Module>();
		modNameMap   = new HashMap<String, Module>();
		
		evtIdMap     = new TreeMap<Integer, Event>();
		evtNameMap   = new HashMap<String, Event>();
		
		loggerIdMap  = new TreeMap<Integer, Logger>();
		loggerNameMap= new HashMap<String, Logger>();		
	}

	/**
	 * Tells the version of the uia package that the endpoint was built with.  The version is derived from the location 
	 * of a specific uia module identified by "ti.uia.runtime.UIAMetaData".
	 * A sample package base looks like this: ti_uia_uia_2_00_00_00
	 * @return PackageVersion 
	 */
	public PackageVersion getUIAPackageBaseVersion() {
		// This returns null both when the module is absent and when its package base holds no
		// version; the lookup maps must already be built.
		Module pMod = lookupModule("ti.uia.runtime.UIAMetaData");
		if (pMod == null) {
			return null;
		}
		return pMod.getPackageBaseVersion();
	}
	
	/**
	 * Tells the version of the xdctools package that the endpoint was built with.  The version is derived from the location 
	 * of a specific xdctools module identified by "xdc.runtime.Core".
	 * A sample package base looks like this: xdctools_3_30_03_42_core_1_4_0
	 * @return PackageVersion 
	 */	
	public PackageVersion getXDCPackageBaseVersion() {
		Module pMod = lookupModule("xdc.runtime.Core");
		if (pMod == null) {
			return null;
		}
		return pMod.getPackageBaseVersion();
	}
	
	/**
	 * Tells the version of the bios package that the endpoint was built with.  The version is derived from the location 
	 * of a specific bios module identified by "ti.sysbios.knl.Idle".
	 * A sample package base looks like this: bios_6_38_0_19_core_1_4_0
	 * @return PackageVersion 
	 */	
	public PackageVersion getBIOSPackageBaseVersion() {
		Module pMod = lookupModule("ti.sysbios.knl.Idle");
		if (pMod == null) {
			return null;
		}
		return pMod.getPackageBaseVersion();
	}	
	
	/**
	 * Find a specific module metadata object using its id.  This is a high overhead call.
	 *
	 * @param modId module id
	 * @return a module meta data object
	 */
	public Module findModule(int modId) {
		// This is a linear scan of the list, so it works even before buildLookups has run.
		for (Module m : modules) {
			if (m.id == modId) {
				return m;
			}
		}
	
		return null;
	}

	/**
	 * Find Event types from their string names
	 * @param typeName Event type
	 * @return EventType
	 */
	public EventType findEventType(String typeName) {
		// The test is a case-sensitive substring match; a null typeName throws.
		EventType resType = EventType.UNKNOWN;
		
		// EMERGENCY and CRITICAL are tested first because a name can contain more than one type
		// token; the loop below takes the first match in declaration order, so UNKNOWN wins when
		// the name contains "UNKNOWN".
		if      (typeName.contains(EventType.EMERGENCY.toString())) { resType = EventType.EMERGENCY; }
		else if (typeName.contains(EventType.CRITICAL.toString()))  { resType = EventType.CRITICAL;  }
		else {
			EventType[] typs = EventType.values();
			for (int i=0; i < typs.length; i++) {
				EventType curTyp = typs[i];
				if (typeName.contains(curTyp.toString())) {
					resType = curTyp;
						break;
					}			
				}
			}
		return resType;
	}
	
    /**
	 * Find a specific event metadata object using its id.  This is a high overhead call.
	 * @param evtId integer event id
     * @return Event meta data model
     */
	public Event findEvent(int evtId) {
		for (Event e : events) {
			if (e.id == evtId) {
				return e;
			}
		}
	
		return null;
	}
	
	/**
	 * Clears the lookup maps
	 */
	void clearLookups() {
		modIdMap.clear();
		modNameMap.clear();

		evtIdMap.clear();
		evtNameMap.clear();

		loggerIdMap.clear();
		loggerNameMap.clear();		
	}
	
	/**
	 * Builds hashmap lookups.
	 * Augments the logger metadata with the set of modules that are assigned to each logger.
	 */
	public void buildLookups() {
		Module curModule;
		Logger curLogger;
		
		// The maps are rebuilt from the lists each time, so they only reflect the lists as they
		// were at the last call.
		clearLookups();

		//LOGGERS
		for (Logger logger : loggers) {
			// When ids or names repeat, the last entry in list order replaces earlier ones in the
			// maps.
			loggerIdMap.   put(logger.id, logger);
			loggerNameMap. put(logger.name, logger);
		}
		
		//MODULES
		for (Module module : modules) {
			curModule = module;
			modIdMap. put(curModule.id, curModule);
			modNameMap. put(curModule.name, curModule);	
			
			// reload the modules to each logger's metadata
			curLogger = lookupLogger(curModule.logger);
			// The contains check keeps repeated builds from adding a module name to a logger
			// twice.
			if (curLogger != null && !curLogger.modules.contains(curModule.name)) {
				curLogger.modules.add(curModule.name);
			}
			
		}
		
		//EVENTS
		for (Event event : events) {
		  evtIdMap.put(event.id, event);
		  evtNameMap.put(event.name, event);
		}
	}
	
	/**
	 * Finds a logger with the specified id.
	 * @param id logger id
	 * @return a logger meta data object if it was found, null otherwise
	 */
	public Logger lookupLogger(int id)	{
		return loggerIdMap.get(id);
	}
		
	/**
	 * Finds a logger with the specified name.
	 * @param loggerName logger name
	 * @return a logger meta data object if it was found, null otherwise
	 */
	public Logger lookupLogger(String loggerName)
	{
		return loggerNameMap.get(loggerName);
	}
	
	/**
	 * Finds a module with the specified id.
	 * @param id module id
	 * @return a module meta data object if it was found, null otherwise
	 */
	public Module lookupModule(int id) {
		return modIdMap.get(id);
		}
	
	/**
	 * Finds a module with the specified name.
	 * @param modName module name
	 * @return a module meta data object if it was found, null otherwise
	 */
	public Module lookupModule(String modName) {
		return modNameMap.get(modName);
	}

	/**
	 * Finds a Event with the specified id.
	 * @param evtId Event id
	 * @return a Event meta data object if it was found, null otherwise
	 */
	public Event lookupEvent(int evtId) {
		return evtIdMap.get(evtId);
		}
	
	/**
	 * Finds a Event with the specified name.
	 * @param evtName Event name
	 * @return a Event meta data object if it was found, null otherwise
	 */
	public Event lookupEvent(String evtName) {
		return evtNameMap.get(evtName);
		}
	
	/**
	 * A convenience method that will return all LoggerMetadata of a given type.  
	 * @param type Type will be matched as a case-insensitive suffix of the Logger type string. Thus "ring" "segment" or 
	 * "doure.eventlogger.ring" will all return the same LoggerMetadata items.
	 
	 * @return Will return a non-null container that will be empty if nothing matches.
	 */
	public ArrayList<Logger> getLoggersByType(String type) {
		ArrayList<Logger> loggersRes = new ArrayList<>();
		// A null type, or a logger whose type is null, throws here.
		type = type.toLowerCase();
		
		for (Logger l : getLoggers()) {
			if (l.type.toLowerCase().endsWith(type)) {
				loggersRes.add(l);
			}
		}		

		return loggersRes;
	}
		
	/**
	 * Event types
	 */
	public enum EventType {
		UNKNOWN,
		ERROR,
		WARNING,
		INFO,
		DETAILS,
		LIFECYCLE,
		ANALYSIS,
		MODULE1,
		MODULE2,
		MODULE3,

		// Error based  types created so tooling can identify them
		EMERGENCY,
		CRITICAL
	}
}
