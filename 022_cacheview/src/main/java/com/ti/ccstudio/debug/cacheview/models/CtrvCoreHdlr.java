package com.ti.ccstudio.debug.cacheview.models;

import com.ti.ccstudio.debug.cacheview.CtrvTrace;
import com.ti.ccstudio.debug.cacheview.adrsregions.CtrvAdrsRegion;
import com.ti.ccstudio.debug.cacheview.adrsregions.CtrvAdrsRegionCreator;
import com.ti.ccstudio.debug.cacheview.adrsregions.CtrvAdrsRegionMergeList;
import com.ti.ccstudio.debug.cacheview.enums.EnumDisplayModes;
import com.ti.ccstudio.debug.cacheview.enums.EnumSortOptions;
import com.ti.ccstudio.debug.cacheview.enums.EnumStatusIcon;
import com.ti.ccstudio.debug.cacheview.enums.EnumSymbolSortOptions;
import com.ti.ccstudio.debug.cacheview.enums.EnumTargetStates;
import com.ti.ccstudio.debug.cacheview.eventhandlers.CtrvCacheInfoReadyToDisplayEvent;
import com.ti.ccstudio.debug.cacheview.eventhandlers.CtrvHaltEventArgs;
import com.ti.ccstudio.debug.cacheview.eventhandlers.CtrvMemoryAnalysisCompleteEvent;
import com.ti.ccstudio.debug.cacheview.eventhandlers.CtrvRedrawRequiredEvent;
import com.ti.ccstudio.debug.cacheview.eventhandlers.CtrvRefreshRequiredEvent;
import com.ti.ccstudio.debug.cacheview.eventhandlers.CtrvStatusRefreshRequiredEvent;
import com.ti.ccstudio.debug.cacheview.eventhandlers.CtrvSymbolRefreshRequiredEvent;
import com.ti.ccstudio.debug.cacheview.eventhandlers.ICtrvHaltEventHandler;
import com.ti.ccstudio.debug.cacheview.eventhandlers.ICtrvMemoryUpdateEventHandler;
import com.ti.ccstudio.debug.cacheview.eventhandlers.ICtrvStatusRefreshRequiredEventHandler;
import com.ti.ccstudio.debug.cacheview.eventhandlers.ICtrvSymbolRefreshRequiredEventHandler;
import com.ti.ccstudio.debug.cacheview.eventhandlers.ICtrvTargetConnectedEventHandler;
import com.ti.ccstudio.debug.cacheview.eventhandlers.ICtrvTargetDisconnectedEventHandler;
import com.ti.ccstudio.debug.cacheview.eventhandlers.ICtrvTargetRunningEventHandler;
import com.ti.ccstudio.debug.cacheview.properties.CtrvProperties;
import com.ti.ccstudio.debug.cacheview.symbols.CtrvCacheSymbolMgr;
import com.ti.ccstudio.debug.cacheview.symbols.CtrvSymbolDisplayHdlr;
import com.ti.ccstudio.debug.cacheview.symbols.CtrvSymbolDisplayHdlrCreator;
import com.ti.ccstudio.debug.cacheview.symbols.CtrvSymbolInfo;
import com.ti.ccstudio.debug.cacheview.utils.CtrvUtils;
import com.ti.ccstudio.debug.memoryserver.MemoryRequestParameters;
import com.ti.ccstudio.debug.memoryserver.analyzers.IMemoryAnalyzer;
import com.ti.ccstudio.debug.memoryserver.analyzers.MemoryAnalyzeDataDifferences;
import com.ti.ccstudio.debug.memoryserver.analyzers.MemoryAnalyzeProgramDifferences;
import com.ti.ccstudio.debug.memoryserver.configoptions.ClientConfigOptions;
import com.ti.ccstudio.debug.memoryserver.configoptions.ConfigOption;
import com.ti.ccstudio.debug.memoryserver.configoptions.ConfigOptionList;
import com.ti.ccstudio.debug.memoryserver.configoptions.ConfigOption_Boolean;
import com.ti.ccstudio.debug.memoryserver.configoptions.ConfigOption_MemoryAnalysisEnable;
import com.ti.ccstudio.debug.memoryserver.configoptions.IConfigOption;
import com.ti.ccstudio.debug.memoryserver.configoptions.IConfigOption_MemoryLevelEnable;
import com.ti.ccstudio.debug.memoryserver.enums.EnumDspValueType;
import com.ti.ccstudio.debug.memoryserver.enums.EnumStringFormatStyle;
import com.ti.ccstudio.debug.memoryserver.interfaces.IMemoryRequestClient;
import com.ti.ccstudio.debug.memoryserver.interfaces.IMemoryRequestParameters;
import com.ti.ccstudio.debug.memoryserver.memoryhierarchy.MemoryTypeDescriptor;
import com.ti.ccstudio.debug.memoryserver.requestdescriptors.CExprRequestDescriptor;
import com.ti.ccstudio.debug.memoryserver.requestdescriptors.MemoryRequestDescriptor;
import com.ti.ccstudio.debug.memoryserver.target.CacheLineDescriptor;
import com.ti.ccstudio.debug.memoryserver.util.RecyclingFactory;

import java.util.ArrayList;
import java.util.EventObject;

import org.eclipse.core.runtime.IProgressMonitor;

/** 
 * I/O operations that interact separately with the target for each technical processor (i.e., each target core). 
 */
public class CtrvCoreHdlr implements 
	ICtrvHaltEventHandler, 
	ICtrvMemoryUpdateEventHandler,
	ICtrvSymbolRefreshRequiredEventHandler,
	ICtrvTargetRunningEventHandler, 
	ICtrvTargetConnectedEventHandler, 
	ICtrvTargetDisconnectedEventHandler,
	IMemoryRequestClient
{
	private RecyclingFactory adrsRegionFactory = null;
	public CtrvAdrsRegionCreator adrsRegionCreator = null;

	private IMemoryRequestParameters memoryServerRequestParams = null;

	private int numOutstandingMemoryServerRequests = 0;

	private CtrvAdrsRegionMergeList adrsRegionMergeList = null;
	
	private RecyclingFactory cacheLineHdlrFactory = null;

	private CtrvCacheLineHdlrCreator cacheLineHdlrCreator = null;

	private boolean isTIStyleHexFormatEnabled = true;

	private CtrvProperties properties = null; 

	private String strCoreId = "0";		/**< Core ID. */
	private String strTargetDescription = ""; /**< Brief description of target technical processor. */
	private IProgressMonitor activeProgressMonitor = null;
	/**
	 * Contains CtrvDspTaskItem object for the current target technical processor.  
	 */
	private CtrvDspTaskItem dspTaskItem = null;
	
	private RecyclingFactory symbolDisplayHdlrFactory = null;

	protected CtrvSymbolDisplayHdlrCreator symbolDisplayHdlrCreator = null;
	
	//==========================================================================
	//  Declare cacheline and symbol handlers
	//==========================================================================
	/**
	 * Contains a CtrvCacheLineHdlr for each cacheline being displayed.  
	 */
	private CtrvCacheLineHdlrList listOfCacheLineHdlrs = null;

	public CtrvSymbolRefreshRequiredEvent onSymbolRefreshRequiredEvent = null;

	public CtrvRefreshRequiredEvent onRefreshRequiredEvent = null;

	/** 
	 * Raised when the display needs to be redrawn. 
	 */
	public CtrvRedrawRequiredEvent onRedrawRequiredEvent = null;

	//==========================================================================
	//  Declare event objects
	//==========================================================================
	public CtrvStatusRefreshRequiredEvent onStatusRefreshRequiredEvent = null;

	//==========================================================================
	//  Declare event objects
	//==========================================================================
	public CtrvCacheInfoReadyToDisplayEvent onCacheInfoReadyToDisplayEvent = null;

	//==========================================================================
	//  Declare event objects
	//==========================================================================
	public CtrvMemoryAnalysisCompleteEvent onMemoryAnalysisCompleteEvent = null;

	//==========================================================================
	//  Declare member variables
	//==========================================================================

	private volatile boolean isDisposed = false;

	//==========================================================================
	//  Class constructor code
	//==========================================================================
	public CtrvCoreHdlr(
		CtrvDspTaskItem dspTaskItem,
		CtrvProperties properties,
		boolean isTIStyleHexFormatEnabled,
		ClientConfigOptions clientCfgOptions,
		ICtrvStatusRefreshRequiredEventHandler statusRefreshEventHandler
	) {
		// Listeners are registered before the event objects below are created, so an event raised
		// during construction sees them still null.
		super();
		
		this.dspTaskItem = dspTaskItem; 

		//======================================================================
		//  Hook up event handlers 
		//======================================================================
		this.dspTaskItem.onTargetRunningEvent.addListener(this);
		this.dspTaskItem.onTargetHaltedEvent.addListener(this);
		this.dspTaskItem.onTargetConnected.addListener(this);
		this.dspTaskItem.onTargetDisconnected.addListener(this);
		this.dspTaskItem.onSymbolRefreshRequiredEvent.addListener(this);

		this.dspTaskItem.onMemoryUpdateEvent.addListener(this);
		this.dspTaskItem.onMemoryHierarchyUpdateEvent.addListener(this);
		
		this.properties = properties;
		
		strCoreId = dspTaskItem.getStrCoreId();
		strTargetDescription = dspTaskItem.getTaskName();

		this.isTIStyleHexFormatEnabled = isTIStyleHexFormatEnabled;

		
		// Shared parameters for the cache coherency reads: page zero, DSP_INT values, C-style hex
		// and no memory level enable flags.
		this.memoryServerRequestParams = new MemoryRequestParameters( 
			(short)0,
			EnumDspValueType.DSP_INT,
			(short)0, 
			EnumStringFormatStyle.C_STYLE_HEX,
			0, // memoryLevelEnableFlags 
			clientCfgOptions,
			null // cexprRequestDescriptorList 
		); 

		
		cacheLineHdlrCreator = new CtrvCacheLineHdlrCreator(this.isTIStyleHexFormatEnabled);
		cacheLineHdlrFactory = new CtrvCacheLineHdlrFactory("CacheLineHdlr Factory", cacheLineHdlrCreator);
		
		listOfCacheLineHdlrs = new CtrvCacheLineHdlrList(this.dspTaskItem, this);
		
		symbolDisplayHdlrCreator = new CtrvSymbolDisplayHdlrCreator();
		symbolDisplayHdlrFactory = new RecyclingFactory("SymbolDisplayHdlrFactory", symbolDisplayHdlrCreator);
		
		
		adrsRegionCreator = new CtrvAdrsRegionCreator();
		adrsRegionFactory = new RecyclingFactory("AdrsRegionFactory", adrsRegionCreator);

		adrsRegionMergeList = new CtrvAdrsRegionMergeList();
		
		
		//======================================================================
		//  Declare event objects
		//======================================================================
		onRefreshRequiredEvent = new CtrvRefreshRequiredEvent(this); 	
		
		onRedrawRequiredEvent = new CtrvRedrawRequiredEvent(this); 	
		
		onStatusRefreshRequiredEvent = new CtrvStatusRefreshRequiredEvent(this);

		//======================================================================
		//  Declare event objects
		//======================================================================
		onCacheInfoReadyToDisplayEvent = new CtrvCacheInfoReadyToDisplayEvent(this); 	

		//======================================================================
		//  Declare event objects
		//======================================================================
		onMemoryAnalysisCompleteEvent = new CtrvMemoryAnalysisCompleteEvent(this); 	
		
	}

	//==========================================================================
	//  Getters and setters
	//==========================================================================
	
	public RecyclingFactory getCacheLineHdlrFactory() {
		return cacheLineHdlrFactory;
	}

	public void setIsTIStyleHexFormatEnabled(boolean value) {
		isTIStyleHexFormatEnabled = value;

		cacheLineHdlrCreator.setIsTIStyleHexFormatEnabled(value);

		// Handlers already in the list are updated too, not just those the creator makes from now
		// on.
		for (CtrvCacheLineHdlr hdlr : listOfCacheLineHdlrs) {
			hdlr.setIsTIStyleHexFormatEnabled(value);
		}
	}
	
	public boolean isTIStyleHexFormatEnabled() {
		return isTIStyleHexFormatEnabled;
	}

	public CtrvProperties getProperties() {
		return properties;
	}
	
	public String getStrCoreId() {
		return strCoreId;
	}

	public String getStrTargetDescription() {
		return strTargetDescription;
	}
	
	public boolean isAutoUpdateEnabled() {
		boolean result = false;

		if (properties != null) {
			result = properties.isAutoUpdate(); 
		}

		return result;
	}

	/**
	 * Indicates if the target is currently running.  This is used to skip cache
	 * reads while the target is running. 
	 * 
	 * @return True if the target is running.
	 */
	public boolean isRunning() {
		// Defaults to false when the target handler cannot be reached, so callers that skip reads
		// while running will go ahead.
		boolean result = false;
		
		if (!isDisposed() 
			&& dspTaskItem != null && !dspTaskItem.isDisposed() 
			&& dspTaskItem.getMemoryServer() != null && !dspTaskItem.getMemoryServer().isDisposed() 
			&& dspTaskItem.getMemoryServer().targetHdlr != null
		) {
			result = dspTaskItem.getMemoryServer().targetHdlr.isRunning();
		}

		return result;
	}

	/**
	 * Indicates if the target is currently disconnected.
	 * 
	 * @return True if the target is disconnected, false if it isn't.
	 * 
	 */
	public boolean isDisconnected() {
		// Defaults to true, so any missing or disposed link from this object to the target handler
		// reads as disconnected.
		boolean result = true;

		if (!isDisposed() 
			&& dspTaskItem != null && !dspTaskItem.isDisposed() 
			&& dspTaskItem.getMemoryServer() != null && !dspTaskItem.getMemoryServer().isDisposed() 
			&& dspTaskItem.getMemoryServer().targetHdlr != null
		) {
			result = dspTaskItem.getMemoryServer().targetHdlr.isDisconnected();
		}

		return result;
	}

	public String getStrTargetStatus() {
		String result = "";

		switch (getTargetState()) {
		case DISCONNECTED:
			result = "Disconnected";
			break;

		case NOT_INITIALIZED:
			result = "Not Initialized";
			break;
		
		case CONNECTED:
			result = "Connected";
			break;
		
		case HALTED:
			// A negative PC shows plain "Halted" instead of an address.
			if (getDspTaskItem().getPC() >= 0) {
				result = "PC = " + CtrvUtils.get0x8HexString(getDspTaskItem().getPC());
			}
			else {
				result = "Halted";
			}
			break;
		
		case RUNNING:
			result = "Running";
			break;
		
		default:
			break;
		}

		return result;
	}
	
	/**
	 * Determines the current target state.
	 * 
	 * @return One of the following values: DISCONNECTED, CONNECTED, HALTED, or RUNNING.
	 * 
	 */
	public EnumTargetStates getTargetState() {
		// Defaults to CONNECTED; HALTED is reported only when a PC value of zero or more is
		// available. Disconnected takes precedence over running.
		EnumTargetStates result = EnumTargetStates.CONNECTED;

		if (isDisconnected()) {
			result = EnumTargetStates.DISCONNECTED;
		}
		else if (isRunning()) {
			result = EnumTargetStates.RUNNING;
		}
		else if (getDspTaskItem().getPC() >= 0) {
			result = EnumTargetStates.HALTED;
		}

		return result;
	}

	public IProgressMonitor getActiveProgressMonitor() {
		return activeProgressMonitor;
	}

	public void setActiveProgressMonitor(IProgressMonitor value) {
		// If a different progress monitor is already active, then end it... 
		

		if (activeProgressMonitor != null && (activeProgressMonitor != value)) {
			activeProgressMonitor.done();
		}

		activeProgressMonitor = value;
	}

	
	public CtrvDspTaskItem getDspTaskItem() {
		return dspTaskItem;
	}

	
	public RecyclingFactory getSymbolDisplayHdlrFactory() {
		return symbolDisplayHdlrFactory;
	}


	public CtrvCacheLineHdlrList getListOfCacheLineHdlrs() {
		return listOfCacheLineHdlrs;
	}
	
	/**
	 * Calculates and returns the number of active cachelines from the caches being displayed.  This
	 * is the sum of the number of active cachelines in every cache displayed.
	 * 
	 * @return Number of active cachelines being displayed.
	 */
	public int getNumActiveCacheLines() {
		int numLines = 0;
		
		//======================================================================
		//  Loop through each cache being displayed 
		//======================================================================
		for (
			IConfigOption_MemoryLevelEnable memLevelEnableCfgOption : properties.getListOfCachesToDisplay() 
		) {
			MemoryTypeDescriptor memType = memLevelEnableCfgOption.getMemoryTypeDescriptor(); 

			//==================================================================
			//  Add the number of active cachelines for the current cache to 
			//  the grand total. 
			//==================================================================
			if (memType != null && memType.getCacheTagRamHandler() != null) {
				numLines += memType.getCacheTagRamHandler().getNumCacheLinesRead(); 
			}
		}

		return numLines;
	}

	
	//==========================================================================
	//  Methods
	//==========================================================================
	
	/**
	 * Reads the Cache Tag RAM and stores the cachelines in the list of cacheline 
	 * handlers.  This method returns the number of cachelines read from the 
	 * enabled caches.  
	 * 
	 * @return Number of cachelines read.
	 */
	public synchronized int getCacheLines() { 
		int numCacheLines = 0; 

		// Clear the list of active cache lines from the last time the cache was read.
		listOfCacheLineHdlrs.clear();

		if (!(
			isDisposed() 
			|| dspTaskItem == null || dspTaskItem.isDisposed() 
			|| dspTaskItem.getMemoryServer() == null || dspTaskItem.getMemoryServer().isDisposed() 
					
		)) {
			// Get the list of cache descriptors 
			ArrayList<MemoryTypeDescriptor> listOfCaches = dspTaskItem.getMemoryServer().getMemoryHierarchyHandler((short)0).getListOfTargetCaches();

			// Parse Cache Tag Registers for each cache. 
			if (null != listOfCaches) {
				for (MemoryTypeDescriptor memType : listOfCaches) {

					// Only read cache levels that are enabled. 
					if (!memType.isCacheEnabled()) {
						continue;
					}

					// Skip the current level cache while the target is 
					// running, since the cache tag values would be stale. 
					if (isRunning()) {
						continue;
					}
					
					numCacheLines += readCacheTagRam(memType);
				}
				
				if (CtrvTrace.IsTraceInfoEnabled) {
					CtrvTrace.logInfo("Num cache lines read = " + Long.toString(numCacheLines), "CtrvCoreHdlr.getCacheLines()", dspTaskItem.getMemoryServer().getTargetHdlr().getInfo());
				} 

				if (onCacheInfoReadyToDisplayEvent != null) {
					onCacheInfoReadyToDisplayEvent.raise();
				}
			}
		}

		return numCacheLines;
	}

	private synchronized int readCacheTagRam(MemoryTypeDescriptor memType) {
		int numLinesRead = 0;

		boolean[] isValid = new boolean[1];
		CtrvCacheLineHdlr hdlr = null;
		
		if (null != memType.getCacheTagRamHandler()) {
			final int numLoopsUntilProgressBarUpdate = 128; 
			int progressBarCtr = 0;
			
			int ctr = 0; 
			
			for (CacheLineDescriptor line : memType.getCacheTagRamHandler().getListCacheLineDescriptors()) { 
				// Checked per line as well, so a target that starts running mid-read yields a
				// partial list instead of mixing halted and running tag data.
				if (isRunning()) {
					break;
				}

				hdlr = createCacheLineHdlr(line, memType, EnumDisplayModes.ROW_PER_CACHE_LINE, isValid);
				listOfCacheLineHdlrs.add(hdlr);
						
				progressBarCtr++;
				ctr++; 
				numLinesRead++;

				// The counter wraps every 128 lines; nothing else is done at that point.
				if (progressBarCtr == numLoopsUntilProgressBarUpdate) {
					progressBarCtr = 0;
					
				}
				
				// Caps the number of lines taken from this cache at its line count, even if the
				// descriptor list holds more entries.
				if (ctr >= memType.getNumCacheLines()) {
					break; 
				}
			}
		}

		return numLinesRead;
	}
	
	/**
	 * Calculates the cacheline start and end addresses, and then calls
	 * back to the memory server to download the data for each set of contiguous
	 * cachelines.
	 * 
	 * @param numPendingMemoryRequests
	 *            Integer variable to collect number of total outstanding memory
	 *            server requests.
	 */
	public void cacheCoherencyAnalysis(int[] numPendingMemoryRequests) {
		CtrvAdrsRegion adrsRegion = null;
		CtrvCacheLineHdlr line = null;

		//
		// Clear merge list. 
		//
		adrsRegionMergeList.clear();
		

		//======================================================================
		//  Unhighlight any previously highlighted cache lines, and create a list 
		//  of all the valid cache lines. 
		//======================================================================
		for (int index = 0; index < getListOfCacheLineHdlrs().size(); index++) {
			line = getListOfCacheLineHdlrs().get(index);

			// Unhighlight the cache line. 
			line.setIsDisplayable(false);
			
			// Add all valid cache lines to a merge list that is used to 
			// minimize the number of memory download requests sent to the 
			// target. 
			if (line.isValid()) {
				adrsRegion = (CtrvAdrsRegion) adrsRegionFactory.createInstance();
				adrsRegion.config(line);
				adrsRegionMergeList.add(adrsRegion);
			}
		}

		//
		// Merge adjacent regions
		//
		adrsRegionMergeList.mergeAdjacentRegions();
		
		//
		// Create request descriptor for each merge list entry. 
		//
		String[] strErrorInfo = { "" };
		long[] requestId = new long[1]; 
		
		// Set before any request is sent because completions may arrive while the loop is still
		// issuing requests. With zero valid lines the merge list is empty, no request is sent and
		// the caller sees zero pending.
		numOutstandingMemoryServerRequests = adrsRegionMergeList.size();

		for (int regionIndex = 0; regionIndex < adrsRegionMergeList.size(); regionIndex++) {
			CtrvAdrsRegion region = adrsRegionMergeList.get(regionIndex); 
				
			getDspTaskItem().getMemoryServer()
				.requestTargetMemoryRead(
					this, 
					region.getStartAdrs(), 
					(int)region.getLengthInMAUs(), 
					memoryServerRequestParams, 
					this, 
					region, 
					requestId, // returns request ID 
					strErrorInfo 
				)
			;

			
			// The request ID is returned through the one-element array and stored on the region.
			// The array is reused for every region, so it must be read right after each call.
			region.setRequestId(requestId[0]);
		}

		numPendingMemoryRequests[0] = numOutstandingMemoryServerRequests; 
	}

	
	private CtrvCacheLineHdlr createCacheLineHdlr(
		CacheLineDescriptor line,
		MemoryTypeDescriptor memType,
		EnumDisplayModes displayOption,
		boolean[] isLineValid
	) {
		CtrvCacheLineHdlr hdlr = null;
		
		// The valid flag is returned through the one-element array; any nonzero valid bit counts
		// as valid.
		isLineValid[0] = (line.getValidBit() != 0);

		// Create the cacheline data object
		hdlr = (CtrvCacheLineHdlr)cacheLineHdlrFactory.createInstance();
		// Handlers come from a recycling factory, so config must reset every field a reused
		// instance might still hold.
		hdlr.config(this, line, memType, EnumSortOptions.NONE, true);

		return hdlr; 
	}
	
	/** 
	 * Assigns symbols to cachelines for row-per-symbol display, so that each 
	 * cacheline handler shows at most one symbol. 
	 * 
	 * @return The number of displayed cachelines. 
	 */
	public int readCacheTagRam_RowPerSymbol() {
		CacheLineDescriptor cacheLine = null;
		CtrvCacheLineHdlr hdlr = null; 
		int numDisplayedLines = 0; 
		long lengthOfCacheLine = 0;
		long hdlrStartAdrs = 0;
		long hdlrEndAdrs = 0;
		boolean[] isValid = new boolean[1];
		
		// Get the symbol manager object for the current target processor. 
		CtrvCacheSymbolMgr symbolMgr = getDspTaskItem().getCacheSymbolMgr();
		CtrvSymbolDisplayHdlr symbolDisplayHdlr = null;
		
		// Symbols are sorted by address before the walk below.
		symbolMgr.setSortBy(EnumSymbolSortOptions.SORT_BY_ADDRESS);
		
		// If there are no symbols, then no cachelines will be displayed in 
		// row-per-symbol mode. 
		long symbolAdrs = 0;
		long lengthOfSymbol = 0;
		long nextCacheLineStartAdrs = 0; 
		boolean usePreviousLineAdrs = false;
		
		// If there are no symbols, no cachelines are displayed in row-per-symbol mode.
		if (symbolMgr.getListOfSymbols().size() > 0) {
			
			//======================================================================
			//  Loop through each symbol for the specified target core symbol 
			//======================================================================
			for (CtrvSymbolInfo symbol : symbolMgr.getListOfSymbols()) {
				//======================================================================
				//  Skip symbols outside the boundaries of the current view.
				//======================================================================
				if (
					symbol.getEndAdrs() < getProperties().getMinAdrsToDisplay()
					|| symbol.getStartAdrs() > getProperties().getMaxAdrsToDisplay()
				) {
					continue; 
				}

				for (
					
					IConfigOption_MemoryLevelEnable memLevelEnableCfgOption : properties.getListOfCachesToDisplay() 
				) {
					MemoryTypeDescriptor memType = memLevelEnableCfgOption.getMemoryTypeDescriptor(); 

					//======================================================================
					//  Skip memory types that don't match.  Symbols for code sections are 
					//  skipped from being displayed in data cache lines, and vice-versa. 
					//======================================================================
					if (
						symbol.isCode() == memType.isProgramMemory()
						|| symbol.isData() == memType.isDataMemory()
					) {
						symbolAdrs = symbol.getStartAdrs();
						lengthOfSymbol = symbol.getLengthInMAUs();
						lengthOfCacheLine = memType.getCacheLineSize();
						
						// Start of the line after the one holding the symbol's start. For 32-MAU
						// lines and a symbol at 0x1010, this gives 0x1020, so the first step
						// consumes 0x10 MAUs.
						nextCacheLineStartAdrs = memType.getStartAddressOfLineContainingAdrs(symbolAdrs + lengthOfCacheLine);
												
						//======================================================================
						//  Loop so the symbol can extend across multiple cache lines. 
						//======================================================================
						while (lengthOfSymbol > 0) {
								
							// Look for circumstances where there can be 2 cachelines in the 
							// valid cacheline data structures for the same LRU entry. 
							usePreviousLineAdrs = false;  // Start out using the current cache line address to match the cache address first 
							// Two passes per address: the first matches the line's current
							// address, the second its previous line address, because two valid
							// cacheline entries can share one LRU entry.
							for (int pass = 0; pass < 2; pass++) { 
								cacheLine = null;
								if (memType != null && memType.getCacheTagRamHandler() != null) { 
									cacheLine = memType.getCacheTagRamHandler().getCacheLineContainingAdrs(symbolAdrs, usePreviousLineAdrs); 
								}

								if (cacheLine != null) {
									hdlr = null; 
									
									if (!usePreviousLineAdrs) {
										hdlrStartAdrs = cacheLine.getLineAdrs();
									}
									else {
										hdlrStartAdrs = cacheLine.getPreviousLineAdrs();
									}

									hdlrEndAdrs = hdlrStartAdrs + lengthOfCacheLine - 1;
									
									//======================================================================
									//  Check the cacheline against the boundaries of the current view.
									//======================================================================
									if (
										hdlrEndAdrs >= getProperties().getMinAdrsToDisplay()
										|| hdlrStartAdrs < getProperties().getMaxAdrsToDisplay()
									) {
										// On the second pass a handler is created only when the
										// previous line address differs from the current one, so
										// the same line is not added twice.
										if (pass == 0 || cacheLine.getLineAdrs() != cacheLine.getPreviousLineAdrs())  {
											// Create the cacheline data object
											hdlr = createCacheLineHdlr(cacheLine, memType, properties.getDisplayMode(), isValid);
											listOfCacheLineHdlrs.add(hdlr);
										}
										
										//
										// Add a symbol handler object to the 
										// current cacheline handler object 
										// 
										if (hdlr != null && hdlr.isDisplayable()) {
											numDisplayedLines++;
											
											// Only the current-address match gets the symbol
											// attached; a previous-address match adds to the
											// displayed count without a symbol.
											if (!usePreviousLineAdrs) {
												symbolDisplayHdlr = (CtrvSymbolDisplayHdlr)symbolDisplayHdlrFactory.createInstance();
												symbolDisplayHdlr.config(hdlrStartAdrs, lengthOfCacheLine, symbol);
												hdlr.addSymbol(symbolDisplayHdlr, false, true);
											}
										}
									}
								}
								
								// The second pass checks the previous line address of the cacheline. 
								usePreviousLineAdrs = true; 
							}		
											
							// Update length of symbol so that it doesn't wrap into the next cache line
							lengthOfSymbol -= nextCacheLineStartAdrs - symbolAdrs;

							// Move to next cache line
							symbolAdrs = nextCacheLineStartAdrs;
							nextCacheLineStartAdrs += lengthOfCacheLine; 
						}
					}
				}
				
			}
		}

		
		//======================================================================
		// Make sure that no more than one symbol is shown per cacheline 
		//======================================================================
		int numLines = listOfCacheLineHdlrs.size();
		CtrvCacheLineHdlr newLineHdlr = null;
		CtrvSymbolDisplayHdlr symbolHdlr = null;

		
		//======================================================================
		//  Handle each processor cache line 
		//======================================================================
		for (int lineCtr = 0; lineCtr < numLines; lineCtr++) {
			hdlr = listOfCacheLineHdlrs.get(lineCtr); 

			//======================================================================
			//  Skip cache lines that already have symbols assigned 
			//======================================================================
			if (hdlr.getListOfSymbols().size() != 0) {
				continue; 	
			}

			//======================================================================
			//  Add a symbol to the cache line being parsed 
			//======================================================================
			dspTaskItem.getCacheSymbolMgr().getSymbolsForCacheLine(false, hdlr);

			//======================================================================
			//  Move any extra symbols to a new cacheline 
			//======================================================================
			while (hdlr.getListOfSymbols().size() > 1) {
				newLineHdlr = (CtrvCacheLineHdlr)cacheLineHdlrFactory.createInstance();
				newLineHdlr.config(hdlr, false, true);

				symbolHdlr = hdlr.getListOfSymbols().get(hdlr.getListOfSymbols().size() - 1);

				newLineHdlr.addSymbol(symbolHdlr, false, true);
				
				hdlr.getListOfSymbols().remove(hdlr.getListOfSymbols().size() - 1);

				listOfCacheLineHdlrs.add(newLineHdlr);
			}
		}

		// The final pass runs over the whole list, including the split copies added above.
		dspTaskItem.getCacheSymbolMgr().getSymbolsForCacheLines(true, listOfCacheLineHdlrs);

		return numDisplayedLines; 
	}

	/**
	 * This method reads cachelines from active caches to create a list of cacheline handler objects,
	 * which may contain more than one symbol handler object.
	 * 
	 * @param isMemoryAnalysisInProgress	Set to true if memory analysis requests are pending.
	 * @param isShowMemoryDifferences		Whether cachelines are compared against memory.
	 */
	public void refreshCacheLineHdlrList(boolean[] isMemoryAnalysisInProgress, boolean isShowMemoryDifferences) {
		isMemoryAnalysisInProgress[0] = false;
		int[] numPendingMemoryRequests = new int[1];
		
		// Skip list refresh while the target is running, to avoid 
		// reading stale cache tag data.  
		if (!isRunning()) {
			getCacheLines();

			// If differences shall be shown, then we compare the 
			// cachelines to their corresponding memory locations to 
			// see if they match exactly, or if they are different.
			if (isShowMemoryDifferences) {
				cacheCoherencyAnalysis(numPendingMemoryRequests);  // Read data to detect and highlight changes
	
				if (numPendingMemoryRequests[0] > 0) {
					isMemoryAnalysisInProgress[0] = true;
				}
			}
		}
	}
	
	/**
	 * Calls the CCS memory server to download the current cacheline data for 
	 * the specified cacheline object. 
	 *  
	 * @param cacheLineHdlr 		Stores the current cacheline data. 
	 * @param memoryRequestClient 	A callback handler that will be invoked when the cacheline is read from memory.  
	 */
	public void getCacheLineData(
		CtrvCacheLineHdlr cacheLineHdlr,
		IMemoryRequestClient memoryRequestClient 
	) {
		long[] requestId = new long[1];
		String[] strErrorInfo = { "" };

		// Skips the read while the target runs; no request is sent and the callback is never
		// invoked.
		if (!(
			isRunning() 	
		)) {
			// Per-line parameters use the cacheline's own memory page and level enable flags,
			// keeping value type and string format from the shared parameters.
			MemoryRequestParameters cacheMemoryRequestParams = new MemoryRequestParameters(
				cacheLineHdlr.getMemType().getMemoryPageNumber(), 
				memoryServerRequestParams.getDSPValueType(),
				(short)0, 
				memoryServerRequestParams.getDSPStringFormat(), 
				cacheLineHdlr.getMemType().getMemoryLevelEnableFlags(), 
				getDspTaskItem().getClientConfigOptions(), 
				null // cexprRequestDescriptorList 
			);

			getDspTaskItem().getMemoryServer()
				.requestTargetMemoryRead(
					this, 
					cacheLineHdlr.getAdrs(), 
					cacheLineHdlr.getMemType().getCacheLineSize(), 
					cacheMemoryRequestParams, 
					memoryRequestClient, 
					cacheLineHdlr, 
					requestId, // returns request ID 
					strErrorInfo 
				);
			}
	}
	
	
	//==========================================================================
	// Memory analyzer lookup  
	//==========================================================================
	private IMemoryAnalyzer getProgramDifferencesMemoryAnalyzer() {
		IMemoryAnalyzer result = null; 

		ClientConfigOptions cfgOptions = dspTaskItem.getClientConfigOptions(); 

		ConfigOptionList memAnalyzerCfgOptionList = null; 
		
		// Only the first memory analysis enable option is used; any later one is ignored.
		for (
			IConfigOption option : cfgOptions
		) {
			if (option instanceof ConfigOption_MemoryAnalysisEnable) {
				ConfigOption_MemoryAnalysisEnable cfgOption = (ConfigOption_MemoryAnalysisEnable)option;
				
				memAnalyzerCfgOptionList = (ConfigOptionList)cfgOption.getNestedConfigOptionList(); 
				
				break;
			}
		}

		if (memAnalyzerCfgOptionList == null) {
			return result;
		}
		
		for (
			IConfigOption option : memAnalyzerCfgOptionList
		) {
			ConfigOption cfgOption = (ConfigOption)option;
			
			Object tagObject = cfgOption.getMemoryServerOwnedTagObject();

			// Only boolean options whose memory-server tag is an analyzer are considered; the
			// first program-differences analyzer found wins.
			if (
				(option instanceof ConfigOption_Boolean) 
				&& tagObject != null
				&& tagObject instanceof IMemoryAnalyzer
			) {
				IMemoryAnalyzer analyzer = (IMemoryAnalyzer)tagObject;
				
				if (analyzer instanceof MemoryAnalyzeProgramDifferences) {
					result = analyzer;
					
					break;
				}
			}
		}
		
		return result; 
	}

	private IMemoryAnalyzer getDataDifferencesMemoryAnalyzer() {
		IMemoryAnalyzer result = null; 

		ClientConfigOptions cfgOptions = dspTaskItem.getClientConfigOptions(); 

		ConfigOptionList memAnalyzerCfgOptionList = null; 
		
		for (
			IConfigOption option : cfgOptions
		) {
			if (option instanceof ConfigOption_MemoryAnalysisEnable) {
				ConfigOption_MemoryAnalysisEnable cfgOption = (ConfigOption_MemoryAnalysisEnable)option;
				
				memAnalyzerCfgOptionList = (ConfigOptionList)cfgOption.getNestedConfigOptionList(); 
				
				break;
			}
		}

		if (memAnalyzerCfgOptionList == null) {
			return result;
		}
		
		for (
			IConfigOption option : memAnalyzerCfgOptionList
		) {
			ConfigOption cfgOption = (ConfigOption)option;
			
			Object tagObject = cfgOption.getMemoryServerOwnedTagObject();

			// Same lookup as the program case, but matching the data-differences analyzer.
			if (
				(option instanceof ConfigOption_Boolean) 
				&& tagObject != null
				&& tagObject instanceof IMemoryAnalyzer
			) {
				IMemoryAnalyzer analyzer = (IMemoryAnalyzer)tagObject;
				
				if (analyzer instanceof MemoryAnalyzeDataDifferences) {
					result = analyzer;
					
					break;
				}
			}
		}
		
		return result; 
	}

	private void memoryAnalysisComplete() {
		if (onMemoryAnalysisCompleteEvent != null) {
			onMemoryAnalysisCompleteEvent.raise();
		}
	}


	//==========================================================================
	// Declare event handlers used to implement handling of target events and 
	// asynchronous memory server request responses. 
	//==========================================================================

	@Override
	public void handleTargetRunningEvent(EventObject sender) {
		// Not null-checked, unlike the other handlers, so this handler relies on running before
		// dispose clears the event.
		onStatusRefreshRequiredEvent.raise("Target is running...", EnumStatusIcon.INFO);

		if (onRedrawRequiredEvent != null) {
			onRedrawRequiredEvent.raise();
		}
	}
	
	/**
	 * Handles the event when the core halts 
	 *  
	 * @param sender		Object that raised this event.
	 * @param args			Halt event arguments.
	 */ 
	@Override
	public void handleHaltEvent(EventObject sender, CtrvHaltEventArgs args) {
		if (properties != null) {
			// Both address limits are updated on every halt, before any refresh is requested, so a
			// refresh sees the new bounds.
			properties.getMinAdrsToDisplayObj().updateOnTargetHalt();
			properties.getMaxAdrsToDisplayObj().updateOnTargetHalt(); 
		}

		// A halt triggers a refresh only when auto update is enabled; connect and disconnect
		// always trigger one.
		if (isAutoUpdateEnabled() && onRefreshRequiredEvent != null) { 
			onRefreshRequiredEvent.raise();
		}
	}

	@Override
	public void handleMemoryUpdateEvent(EventObject sender, long startAdrs, long lengthInMAUs, boolean fullRefreshRequired) {
	}

	@Override
	public void handleTargetConnectedEvent(EventObject sender) {
		if (onRefreshRequiredEvent != null) {
			onRefreshRequiredEvent.raise();	
		}
	}

	@Override
	public void handleTargetDisconnectedEvent(EventObject sender) {
		if (onStatusRefreshRequiredEvent != null) {
			onStatusRefreshRequiredEvent.raise("Target Disconnected", EnumStatusIcon.WARNING);
		}

		if (onRefreshRequiredEvent != null) {
			onRefreshRequiredEvent.raise();
		}
	}

	/**
	 * Handles the completion of a C expression evaluation asynchronous request. 
	 * @param cExprEvalRequestDescriptor 
	 */
	public void onCExpressionEvaluationCompleteHandler(CExprRequestDescriptor cExprEvalRequestDescriptor) { 
		// Nothing to do here as this method is just a required callback function used by the memory server. 
	}
	
	public void onMemoryRequestCompleteHandler(
		MemoryRequestDescriptor req, 
		long requestStartAdrs, 
		long requestLengthInMAUs
	) {
		// We use a try-catch here so that any exception occurring 
		// within this method is logged. 
		try {
			// The count is set once per analysis pass by cacheCoherencyAnalysis to the number of
			// merged regions; the guard keeps a late or extra completion from driving it below
			// zero.
			if (numOutstandingMemoryServerRequests > 0) {
				numOutstandingMemoryServerRequests--;
			}
						
			// The client tag is the merged region passed to requestTargetMemoryRead in
			// cacheCoherencyAnalysis, so this callback serves only requests issued there;
			// getCacheLineData passes the cacheline handler as its tag instead.
			CtrvAdrsRegion adrsRegion = (CtrvAdrsRegion)req.getClientTagObject();
			CtrvCacheLineHdlr hdlr;
			long adrs; 
			long adrsIncr = dspTaskItem.getMemoryServer().getNumMAUsPerMemoryItem(req);

			String[] analysisResult = { "" }; 
						
			for (int index = 0; index < adrsRegion.getListOfCacheLinesInThisRegion().size(); index++) {
				hdlr = adrsRegion.getListOfCacheLinesInThisRegion().get(index);
				
				adrs = hdlr.getAdrs();
								
				IMemoryAnalyzer memoryAnalyzer = null; 
				
				// Only one of the next two "if" conditions will resolve to a memory analyzer object.   
				while (adrs < hdlr.getAdrs() + hdlr.getMemType().getCacheLineSize()) { 
					// First check if we're looking at data memory or program 
					// memory, then assign the appropriate memory analyzer
					// object to this reference variable. 
					if (
						hdlr.getMemType().isDataMemory()
						&& (getDataDifferencesMemoryAnalyzer() != null)
					) {
						memoryAnalyzer = getDataDifferencesMemoryAnalyzer(); 
					}
					else if (
						hdlr.getMemType().isProgramMemory() 
						&& (getProgramDifferencesMemoryAnalyzer() != null)
					) {
						memoryAnalyzer = getProgramDifferencesMemoryAnalyzer();
					}
					else {
						memoryAnalyzer = null; 
					}

					if (
						(memoryAnalyzer != null)
						&& memoryAnalyzer.isAdrsHighlightingRequired(adrs, req, analysisResult)
					) {
						hdlr.setIsCacheDifferentThanMappedMemory(true);
						hdlr.setIsDisplayable(true);
						break;
					}
					adrs += adrsIncr; 
				}
			}

						
			
			// Completion fires only once the last region of the pass has answered and the target
			// is still halted, so listeners see one completion per pass and never a result mixed
			// with running-target data.
			if (
				numOutstandingMemoryServerRequests == 0 
				&& isRunning()==false 
			) {
				memoryAnalysisComplete();
				
				if (onCacheInfoReadyToDisplayEvent != null) {
					onCacheInfoReadyToDisplayEvent.raise(); 
				}
			}
		}
		catch (Exception ex) {
			CtrvTrace.logException(
				"Exception while doing memory analysis for " + req.toString(), 
				"CtrvCoreHdlr.OnCcsMemoryRequestCompleteHandler", 
				ex, 
				null
			);
		}
		
	}

	@Override
	public void handleSymbolRefreshRequiredEvent(EventObject sourceObj) {
		// Symbols are reloaded only while they are shown; otherwise the old symbol list stays as
		// it is.
		if (properties != null && properties.showSymbols()) {
			dspTaskItem.getCacheSymbolMgr().clearSymbols();
			dspTaskItem.getCacheSymbolMgr().getSymbols();
		}
	}

	public boolean isDisposed() {
		return isDisposed;
	}

	/** 
	 * Removes this object from the task item's listener lists and disposes 
	 * the event objects. 
	 */
	public void dispose() {
		// Repeated calls do nothing. Events are set to null after disposal, which is why the
		// handlers and callbacks null-check them.
		if (!isDisposed) {
			//==================================================================
			//  Remove self from handler lists 
			//==================================================================
			dspTaskItem.onMemoryUpdateEvent.removeListener(this);
			dspTaskItem.onTargetRunningEvent.removeListener(this);
			dspTaskItem.onTargetHaltedEvent.removeListener(this);
			dspTaskItem.onTargetConnected.removeListener(this);
			dspTaskItem.onTargetDisconnected.removeListener(this);
			dspTaskItem.onSymbolRefreshRequiredEvent.removeListener(this);

			if (onRefreshRequiredEvent != null && !onRefreshRequiredEvent.isDisposed()) { 
				onRefreshRequiredEvent.dispose();
			}
			onRefreshRequiredEvent = null;

			if (onRedrawRequiredEvent != null && !onRedrawRequiredEvent.isDisposed()) { 
				onRedrawRequiredEvent.dispose();
			}
			onRedrawRequiredEvent = null;

			if (onStatusRefreshRequiredEvent != null && !onStatusRefreshRequiredEvent.isDisposed()) { 
				onStatusRefreshRequiredEvent.dispose();
			}
			onStatusRefreshRequiredEvent = null;

			if (onCacheInfoReadyToDisplayEvent != null && !onCacheInfoReadyToDisplayEvent.isDisposed()) { 
				onCacheInfoReadyToDisplayEvent.dispose();
			}
			onCacheInfoReadyToDisplayEvent = null;
			
			if (onMemoryAnalysisCompleteEvent != null && !onMemoryAnalysisCompleteEvent.isDisposed()) { 
				onMemoryAnalysisCompleteEvent.dispose();
			}
			onMemoryAnalysisCompleteEvent = null;
			
			isDisposed = true;
		}
	}
}
