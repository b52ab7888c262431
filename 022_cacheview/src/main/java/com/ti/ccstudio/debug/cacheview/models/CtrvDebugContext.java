package com.ti.ccstudio.debug.cacheview.models;

import com.ti.ccstudio.debug.cacheview.CtrvTrace;
import com.ti.ccstudio.debug.cacheview.enums.EnumSortOptions;
import com.ti.ccstudio.debug.cacheview.enums.EnumStatusIcon;
import com.ti.ccstudio.debug.cacheview.eventhandlers.CtrvCacheInfoReadyToDisplayEvent;
import com.ti.ccstudio.debug.cacheview.eventhandlers.CtrvRedrawRequiredEvent;
import com.ti.ccstudio.debug.cacheview.eventhandlers.CtrvRefreshRequiredEvent;
import com.ti.ccstudio.debug.cacheview.eventhandlers.CtrvStatusRefreshRequiredEvent;
import com.ti.ccstudio.debug.cacheview.eventhandlers.ICtrvCacheInfoReadyToDisplayEventHandler;
import com.ti.ccstudio.debug.cacheview.eventhandlers.ICtrvMemoryAnalysisCompleteEventHandler;
import com.ti.ccstudio.debug.cacheview.eventhandlers.ICtrvRedrawRequiredEventHandler;
import com.ti.ccstudio.debug.cacheview.eventhandlers.ICtrvRefreshRequiredEventHandler;
import com.ti.ccstudio.debug.cacheview.eventhandlers.ICtrvStatusRefreshRequiredEventHandler;
import com.ti.ccstudio.debug.cacheview.properties.CtrvProperties;
import com.ti.ccstudio.debug.cacheview.symbols.CtrvCacheSymbolMgr;
import com.ti.ccstudio.debug.cacheview.utils.CtrvUtils;
import com.ti.ccstudio.debug.cacheview.utils.UInt32;
import com.ti.ccstudio.debug.memoryserver.MemoryServer;
import com.ti.ccstudio.debug.memoryserver.configoptions.ClientConfigOptions;
import com.ti.ccstudio.debug.memoryserver.configoptions.IConfigOption_MemoryLevelEnable;
import com.ti.ccstudio.debug.memoryserver.enums.EnumCacheLevel;
import com.ti.ccstudio.debug.memoryserver.enums.EnumReasonForRefresh;
import com.ti.ccstudio.debug.memoryserver.interfaces.IMemoryServer;
import com.ti.ccstudio.debug.memoryserver.interfaces.ITargetDeviceInfo;
import com.ti.ccstudio.debug.memoryserver.memoryhierarchy.MemoryTypeDescriptor;
import com.ti.ccstudio.debug.memoryserver.public_events.IMemoryHierarchyUpdatedEventHandler;
import com.ti.debug.engine.framework.IDisposable;

import java.util.EventObject;

import org.eclipse.jface.viewers.TableViewer;

/**
 * Debug context for one cache view: owns a core handler, DSP task item and properties built from a
 * memory server, and re-raises the core handler's refresh, redraw, status and cache-info events to
 * view listeners. A null memory server leaves those members null, so most getters fall back to
 * false, zero or null.
 */
public class CtrvDebugContext implements  IDisposable, ICtrvRefreshRequiredEventHandler, ICtrvRedrawRequiredEventHandler,
		IMemoryHierarchyUpdatedEventHandler, ICtrvStatusRefreshRequiredEventHandler,
		ICtrvCacheInfoReadyToDisplayEventHandler, ICtrvMemoryAnalysisCompleteEventHandler
{
	/**
	 * The four outgoing events are created before init() so init can never meet them unset. The
	 * table viewer parameter is not stored.
	 */
	public CtrvDebugContext(IMemoryServer memoryServer_, TableViewer dspTaskTable_ )
	{
		// The cast means only a MemoryServer is accepted; any other IMemoryServer implementation
		// fails here with ClassCastException.
		memoryServer = (MemoryServer) memoryServer_;
		onRefreshRequiredEvent = new CtrvRefreshRequiredEvent(this);
		onRedrawRequiredEvent = new CtrvRedrawRequiredEvent(this);
		onStatusRefreshRequiredEvent = new CtrvStatusRefreshRequiredEvent(this);
		onCacheInfoReadyToDisplayEvent = new CtrvCacheInfoReadyToDisplayEvent(this);
		if(memoryServer != null)
		{	
			cfgOptions = memoryServer_.getClientConfigOptions();
			// Registering before init() means a hierarchy update always reaches
			// onMemoryHierarchyUpdatedEventHandler, which rebuilds everything through init()
			// again.
			memoryServer_.registerForMemoryHierarchyUpdatedEventCallback(this);
			init();
		}
	}
	
	/**
	 * Sets up the fields in this Debug context
	 */
	protected void init()
	{
		// init() runs on every memory hierarchy update, so the old core handler must be unhooked
		// from all five events before disposal; otherwise a stale handler would keep raising
		// events through this context.
		if(coreHdlr != null && coreHdlr.isDisposed() == false)
		{
			coreHdlr.onStatusRefreshRequiredEvent.removeListener(this);
			coreHdlr.onRefreshRequiredEvent.removeListener(this);
			coreHdlr.onMemoryAnalysisCompleteEvent.removeListener(this);
			coreHdlr.onCacheInfoReadyToDisplayEvent.removeListener(this);
			coreHdlr.onRedrawRequiredEvent.removeListener(this);
			coreHdlr.dispose();
		}
		coreHdlr = null;
			
		if(dspTaskItem != null && dspTaskItem.isDisposed() == false)
		{
			dspTaskItem.dispose();
		}
		dspTaskItem = null;
		
		if(properties != null && properties.isDisposed() == false)
		{
			properties.dispose();
		}
		properties = null;
		
		// A disposed or missing memory server leaves core handler, task item and properties null,
		// which the null-checking getters below rely on.
		if(memoryServer != null && memoryServer.isDisposed() == false)
		{
			cfgOptions.getUpdatesFromFactory();
			cfgOptions.setIsMemoryAnalysisEnabled(true);
			// Build order matters: properties wrap the task item, and the core handler needs both
			// plus the config options.
			dspTaskItem = new CtrvDspTaskItem(memoryServer.targetHdlr.getDspTask(), memoryServer);
			properties = new CtrvProperties(dspTaskItem);
			coreHdlr = new CtrvCoreHdlr(dspTaskItem, properties, true, cfgOptions, this);
		}
		
		if(coreHdlr != null)
		{
			coreHdlr.onStatusRefreshRequiredEvent.addListener(this);
			coreHdlr.onRefreshRequiredEvent.addListener(this);
			coreHdlr.onCacheInfoReadyToDisplayEvent.addListener(this);
			coreHdlr.onMemoryAnalysisCompleteEvent.addListener(this);
			coreHdlr.onRedrawRequiredEvent.addListener(this);
			// Host caches are flushed only after the listeners are attached, so events caused by
			// the flush reach this context.
			memoryServer.flushAllHostCachesOfTargetMemory(EnumReasonForRefresh.REQUESTED_BY_MEMORY_SERVER_CLIENT);
		}
	}
	
	private ClientConfigOptions cfgOptions = null;

	/** 
	 * Returns name of the cache view instance.<br>
	 * Falls back to the DSP task name when no name has been set.
	 */
	public String getName()
	{
		String result = this.name;
		// An empty name falls back to the DSP task name; a null name would throw here, so setName
		// should not be given null.
		if(this.name.length() == 0 && this.getDspTaskItem() != null)
		{
			result = this.getDspTaskItem().getTaskName();
		}
		return result;
	}

	public void setName(String value)
	{
		this.name = value;
	}
	private String name="";	

	
	public boolean isStartAdrsInitialized() 
	{
		return isStartAdrsInitialized;
	}

	private boolean isStartAdrsInitialized = false;

	/*** The memory server instance that serves cache information ***/
	public IMemoryServer getMemoryServer() 
	{
		return memoryServer;
	}
	
	private MemoryServer memoryServer = null;
		
	/*** Target core information **/
	public ITargetDeviceInfo getTargetInfo()
	{
		ITargetDeviceInfo result = null;
		if(this.memoryServer != null)
		{
			result = this.memoryServer.getTargetHdlr().getInfo();
		}
		return result;	
	}
	
	public CtrvDspTaskItem getDspTaskItem() 
	{
		return dspTaskItem;
	}
	
	private CtrvDspTaskItem dspTaskItem = null;
	
	public CtrvCoreHdlr getCoreHdlr() 
	{
		return coreHdlr;
	}
	
	public CtrvProperties getProperties()
	{
		return properties;
	}
	
	public EnumSortOptions getSortBy()
	{
		return sortBy;
	}

	/**
	 * The sort order is pushed to every current cache line handler; handlers created later are not
	 * updated by this setter.
	 */
	public void setSortBy(EnumSortOptions value)
	{
		sortBy = value;
		CtrvCacheLineHdlrList listOfCacheLineHdlrs = this.getDisplayList();
		if(listOfCacheLineHdlrs == null)
		{
			return;
		}
		for(CtrvCacheLineHdlr item : listOfCacheLineHdlrs)
		{
			item.setSortBy(value);
		}
	}
	
	private EnumSortOptions sortBy = EnumSortOptions.LINE_ADDRESS;
		
	private CtrvCoreHdlr coreHdlr = null;
	
	private CtrvProperties properties = null;
	
	/**
	 * Get current list of cache lines to display<br>
	 * @return list of CtrvCLH.
	 */
	public CtrvCacheLineHdlrList getDisplayList() 
	{
		CtrvCacheLineHdlrList result=null;
		if(coreHdlr != null)
		{
			result = coreHdlr.getListOfCacheLineHdlrs();
		}
		return result;
	}
	
	/**
	 * Gets the list of Cache Line Handlers - Direct access to cache line handler list<br>
	 * Not for casual use by plug-ins
	 * @return CtrvCacheLineHdlrList
	 */
	protected CtrvCacheLineHdlrList getListOfCacheLineHdlrs() 
	{
		CtrvCacheLineHdlrList result=null;
		if(coreHdlr != null)
		{
			result = coreHdlr.getListOfCacheLineHdlrs();
		}
		return result;
	}
		
	/** 
	 * Gets the start address of cache tag RAM data to view in the Cache View
	 * @return long - start address
	 */
	public long getStartAdrs() 
	{
		// Throws NullPointerException when init() did not create properties, for example with no
		// memory server.
		return properties.getStartAdrs();
	}
	
	/** 
	 * Sets the start address of the cache tag RAM data to view in the Cache View
	 * @param value - starting address
	 */
	public void setStartAdrs(long value) 
	{
		// Notification is muted around the set so that setting the address programmatically does
		// not raise the property's change event; re-enabling must follow even though no
		// try/finally guards it.
		this.isStartAdrsInitialized = true;
		properties.getStartAdrsObj().setIsEventNotificationDisabled(true);
		properties.setStartAdrs(value);
		properties.getStartAdrsObj().setIsEventNotificationDisabled(false);
	}
	
	/**
	 * Get the string form of:<br>
	 * Address Range: global address range. 
	 * Typically 0x00000000 to 0xFFFFFFFF
	 * @return the address range string
	 */
	public String getStrAdrsRange() 
	{
		// Example: min 0 and max 0xFFFFFFFF give "Address Range: 0x0 to 0xffffffff", because
		// toHexString drops leading zeros and prints lower case.
		String strAdrsRange =
			"Address Range: 0x" + Long.toHexString(this.getAdrsRangeMin()) + 
			" to 0x" + Long.toHexString(this.getAdrsRangeMax());
		return strAdrsRange;
	}

	public boolean hasCacheTagRamDataBeenRequestedSinceLastRefreshRequiredEvent() {
		return hasCacheTagRamDataBeenRequestedSinceLastRefreshRequiredEvent;
	}
	private boolean hasCacheTagRamDataBeenRequestedSinceLastRefreshRequiredEvent = false;

	public boolean isCacheTagRamReadingInProgress() 
	{
		return isCacheTagRamReadingInProgress;
	}
	private boolean isCacheTagRamReadingInProgress;

	/**
	 * Set the display format for all hex values inside the cache lines - in the form 0x00000000
	 * or 0x00_00_00_00
	 * @param value - if true, use TI-style address format, else use long string format style
	 */
	public void setIsTIStyleHexFormatEnabled(boolean value)
	{
		if(coreHdlr != null)
		{
			coreHdlr.setIsTIStyleHexFormatEnabled(value);
		}
		
		if(this.getDisplayList() != null)
		{
			for(CtrvCacheLineHdlr cacheLineHdlr : this.getDisplayList())
			{
				cacheLineHdlr.setIsTIStyleHexFormatEnabled(value);
			}
		}
	}
	
	public boolean isTIStyleHexFormatEnabled()
	{
		boolean result = false;
		if(coreHdlr != null)
		{
			result = coreHdlr.isTIStyleHexFormatEnabled();
		}
		return result;
	}
	
	public long getAdrsRangeMin() {
		return this.adrsRangeMin;
	}

	public void setAdrsRangeMin(long value) 
	{
		// Values pass through UInt32 so the stored bounds stay in the unsigned 32-bit range, 0 to
		// 0xFFFFFFFF.
		UInt32 uint32 = new UInt32(value);
		this.adrsRangeMin = uint32.getValue();
	}

	private long adrsRangeMin = 0x00000000;
	
	public long getAdrsRangeMax() 
	{
		return this.adrsRangeMax;
	}

	public void setAdrsRangeMax(long value) 
	{
		UInt32 uint32 = new UInt32(value);
		this.adrsRangeMax = uint32.getValue();
	}
	
	private long adrsRangeMax = 0xFFFFFFFFL;
	
	/**
	 * Is the DSP running?
	 * @return true if DSP is currently running
	 */
	public boolean isRunning() 
	{
		boolean result = false;
		if(coreHdlr != null)
		{
			result = coreHdlr.isRunning();
		}
		return result;
	}
	
	/**
	 * Returns true if cache view is not connected to the target device
	 * @return true if disconnected
	 */
	public boolean isDisconnected() 
	{
		boolean result = false;
		if(coreHdlr != null)
		{
			result = coreHdlr.isDisconnected();
		}
		return result;
	}
	
	/**
	 * Returns true if cache auto-update is enabled, else false
	 * @return - boolean - true if auto-update is enabled, else false
	 */
	public boolean isAutoUpdateEnabled()
	{
		boolean result = false;
		if(properties != null)
		{
			result = properties.isAutoUpdate();
		}
		return result;
	}
	
	/**
	 * Enables/disables automatically reading cache tag RAM registers for currently displayed
	 * cache lines when halted
	 * @param value
	 */
	public void setIsAutoUpdateEnabled(boolean value)
	{
		if(properties != null)
		{
			properties.setIsAutoUpdate(value);
		}
	}

	/**
	 * Gets the current program counter for the DSP core in string form.<br>
	 * @return - String in the form 0xFFFFFFFF of the current DSP core program counter
	 */
	public String getPC() 
	{
		String result = "";
		// The PC is shown as an unsigned 32-bit value in 0x plus eight-digit form; the -1 that
		// marks an invalid PC would appear as 0xFFFFFFFF, so check isPCValid first.
		UInt32 u32 = new UInt32(this.getDspTaskItem().getPC());
		result = CtrvUtils.get0x8HexString(u32.getValue());
		return result;
	}

	/**
	 * Determines if the current program counter is valid
	 * @return - true if the program counter is not -1
	 */
	public boolean isPCValid() 
	{
		boolean result = false;
		if(this.getDspTaskItem().getPC() != -1)
		{
			result = true;
		}	
		return result;
	}

	public boolean isCacheInfoReady() {
		return isCacheInfoReady;
	}

	private boolean isCacheInfoReady = false;

	/**
	 * Has the table data been initially autosized when first connected?
	 * @return boolean
	 */
	public boolean hasTableBeenAutosized() {
		return hasTableBeenAutosized;
	}

	/**
	 * Sets flag that indicates the table has been auto-sized
	 * @param value boolean
	 */
	public void setHasTableBeenAutosized(boolean value)
	{
		this.hasTableBeenAutosized = value;
	}

	private boolean hasTableBeenAutosized = false;

	/**
	 * Will return true if currently displayed cache lines has been filtered.<br>
	 * Will return false if no filtering has been applied, therefore
	 * all cache lines for the target device will be shown by the Cache View.
	 * @return boolean
	 */
	public boolean isFiltered()
	{
		 // Filtered means any display option, address bound or cache-level toggle differs from its
		 // default; all twelve must be at default for false. Adding a new filter option requires
		 // adding it here.
		 boolean isDefaultValue = (this.properties.showInvalidCacheLinesObj.isDefaultValue()
				 && this.properties.showOnlyMemoryDifferencesObj.isDefaultValue()
				 && this.properties.showOnlyChangedCacheLinesObj.isDefaultValue()		 		 
				 && this.properties.showOnlyDirtyCacheLinesObj.isDefaultValue()
				 && this.properties.showSymbolsObj.isDefaultValue()
				 && this.properties.getMinAdrsToDisplayObj().isDefaultValue()
				 && this.properties.getMaxAdrsToDisplayObj().isDefaultValue()
				 && this.properties.showL1CacheLinesObj.isDefaultValue()
				 && this.properties.showL1PCacheLinesObj.isDefaultValue()
				 && this.properties.showL1DCacheLinesObj.isDefaultValue()
				 && this.properties.showL2CacheLinesObj.isDefaultValue()
				 && this.properties.showL3CacheLinesObj.isDefaultValue());
		return (isDefaultValue == false);
	}
	
	/**
	 * Returns the total number of cache lines in the caches selected for display.
	 * @return the total number of cache lines in the displayed caches
	 */
	public int getTotalNumCacheLines()
	{
		int result = 0;
		for(IConfigOption_MemoryLevelEnable memLevelEnableOption : properties.getListOfCachesToDisplay())
		{
			MemoryTypeDescriptor memType = memLevelEnableOption.getMemoryTypeDescriptor();
			// Caches without a tag RAM handler are skipped, so they add nothing to either total.
			if(memType != null && memType.getCacheTagRamHandler() != null)
			{
				result += memType.getNumCacheLines();
			}		
		}
		return result;
	}
	
	/**
	 * Returns the number of valid cache lines in the caches selected for display
	 * 
	 * @return the number valid cache lines, can range from 0 to getTotalNumCacheLines()
	 */
	public int getTotalNumValidCacheLines()
	{
		int result = 0;
		for(IConfigOption_MemoryLevelEnable memLevelEnableOption : properties.getListOfCachesToDisplay())
		{
			MemoryTypeDescriptor memType = memLevelEnableOption.getMemoryTypeDescriptor();
			if(memType != null && memType.getCacheTagRamHandler() != null)
			{
				result += memType.getCacheTagRamHandler().getNumValidCacheLines();
			}		
		}
		return result;
	}
	
	/**
	 * Returns the number of dirty cache lines that are currently displayed in the Cache View
	 * @return the number of dirty cache lines that are currently displayed in the Cache View
	 */
	public int getTotalNumDirtyCacheLines()
	{
		// Unlike the other getters this does not check for a missing core handler.
		return getCoreHdlr().getListOfCacheLineHdlrs().getNumDirtyCacheLines();
	}

	/**
	 * Reads cache info from target using Memory Analysis to find differences
	 */
	public void refreshCacheInfo()
	{
		// Flags are set before the read: cache info is not ready until
		// handleCacheInfoReadyToDisplayEvent clears the in-progress flag and sets it ready.
		isCacheInfoReady = false;
		isCacheTagRamReadingInProgress = true;	
		hasCacheTagRamDataBeenRequestedSinceLastRefreshRequiredEvent = true;
		// Single-element array used as an out parameter; the core handler sets it when memory
		// difference analysis continues after the call returns.
		boolean[] isMemoryAnalysisInProgress = new boolean[1];
		boolean isShowMemoryDifferences = (this.getProperties().showOnlyMemoryDifferences() || this.getProperties().highlightMemoryDifferences());
		String statusMsg = "";
		try
		{
			// Tag RAM is read only while the DSP is halted. When it is running, the in-progress
			// flag stays true because no ready event follows.
			if(this.isRunning() == false)
			{
				statusMsg = "Reading cache tag RAM info...";
				this.onStatusRefreshRequiredEvent.raise(statusMsg, EnumStatusIcon.PROGRESS);
				coreHdlr.refreshCacheLineHdlrList(isMemoryAnalysisInProgress, isShowMemoryDifferences);
				if(isMemoryAnalysisInProgress[0])
				{
					statusMsg = "Memory Difference Analysis in progress for " + Integer.toString(getTotalNumCacheLines()) + " cache lines...";
					this.onStatusRefreshRequiredEvent.raise(statusMsg, EnumStatusIcon.PROGRESS);
				}
			}
			else
			{
				statusMsg = "Cache Line update aborted - DSP is running.";
				this.onStatusRefreshRequiredEvent.raise(statusMsg, EnumStatusIcon.PROGRESS);
			}
		}
		catch(Exception ex)
		{
			CtrvTrace.logException("Exception reading cache lines", "CtrvDebugContext.readCacheLines", ex, null);
		}
	}	
	
	 /**
	  * Loads symbols from the symbol file for all cache lines<br>
	  * Marks symbols as loaded when at least one symbol was found
	  * @return Returns the number of symbols loaded
	  */
	public int loadSymbols()
	{
		 int numSymbols = 0;
		 CtrvCacheSymbolMgr cacheSymbolMgr = null;
		 cacheSymbolMgr = coreHdlr.getDspTaskItem().getCacheSymbolMgr();
		 // Symbols are cleared and re-read before lookup, so each call reloads from the symbol
		 // file. Lookups run for both values of the boolean flag, matching the two clearSymbols
		 // calls in clearAllSymbols.
		 cacheSymbolMgr.clearSymbols();
		 cacheSymbolMgr.getSymbols();				
		 coreHdlr.getDspTaskItem().getCacheSymbolMgr().getSymbolsForCacheLines(false, coreHdlr.getListOfCacheLineHdlrs());
		 coreHdlr.getDspTaskItem().getCacheSymbolMgr().getSymbolsForCacheLines(true, coreHdlr.getListOfCacheLineHdlrs());

		 numSymbols = cacheSymbolMgr.getListOfSymbols().size();
		 if(CtrvTrace.IsTraceInfoEnabled)
		 {
			CtrvTrace.logInfo("numSymbols = " + Integer.toString(numSymbols), 
					"CtrvDebugContext.loadSymbols", this.getTargetInfo());
		 }
		 // Zero symbols does not clear the loaded flag; only clearAllSymbols sets it false.
		 if(numSymbols > 0)
		 {
			 this.setAreSymbolsLoaded(true);
		 }
		 return numSymbols;
	}
		
	protected void clearAllSymbols()
	{
		for(CtrvCacheLineHdlr line : this.getCoreHdlr().getListOfCacheLineHdlrs())
		{
			line.clearSymbols(false);
			line.clearSymbols(true);
		}
		this.setAreSymbolsLoaded(false);
	}

	public void cancelJobInProgress()
	{
		if(this.coreHdlr.getActiveProgressMonitor() != null)
		{
			this.coreHdlr.getActiveProgressMonitor().setCanceled(true);
		}
	}
		
	/**
	 * Notifies listeners that Tag register data has been received from the target
	 * and the cache info is ready to display.
	 */
	public CtrvCacheInfoReadyToDisplayEvent onCacheInfoReadyToDisplayEvent = null;

	/**
	 * Notifies any listeners that the JFace table should refresh itself.
	 */
	public CtrvRefreshRequiredEvent onRefreshRequiredEvent = null;
	
	/**
	 * Notifies any listeners that the JFace table should redraw (but not refresh) itself.
	 */
	public CtrvRedrawRequiredEvent onRedrawRequiredEvent = null;

	/**
	 * The onStatusRefreshRequired event notifies any Cache View instances
	 * that status information needs to be renewed to indicate current status
	 * of Cache View.
	 */
	public CtrvStatusRefreshRequiredEvent onStatusRefreshRequiredEvent = null;
	
	
	/**
	 * A memory hierarchy change rebuilds the core handler, task item and properties, discarding
	 * state held by the previous ones.
	 */
	public void onMemoryHierarchyUpdatedEventHandler(EventObject sender) 
	{
		this.init();
	}

	@Override
	public void handleRefreshRequiredEvent(EventObject sourceObj) 
	{
		// Clears the flag that refreshCacheInfo sets, so callers can tell whether tag RAM was
		// requested since the last refresh.
		hasCacheTagRamDataBeenRequestedSinceLastRefreshRequiredEvent = false;
		if(this.onRefreshRequiredEvent != null)
		{
			this.onRefreshRequiredEvent.raise();
		}

	}

	@Override
	public void handleRedrawRequiredEvent(EventObject sourceObj) 
	{
		if(this.onRedrawRequiredEvent != null)
		{
			this.onRedrawRequiredEvent.raise();
		}
	}

	public String getCacheInfoReadyString() {
		return cacheInfoReadyString;
	}

	private String cacheInfoReadyString = "";
	
	/**
	 * Returns true if symbols have been loaded for this task
	 * @return boolean true if symbols have been loaded
	 */
	public boolean areSymbolsLoaded()
	{
		boolean result = false;
		if(dspTaskItem != null)
		{
			result = dspTaskItem.areSymbolsLoaded();
		}
		return result;
	}
	
	/**
	 * Sets the field that indicates if symbols have already been loaded for this task
	 * @param value
	 */
	public void setAreSymbolsLoaded(boolean value)
	{
		if(dspTaskItem != null)
		{
			dspTaskItem.setAreSymbolsLoaded(value);
		}		
	}
	
	/**
	 * Returns the number of symbols currently loaded
	 * @return int - number of symbols currently loaded
	 */
	public int getNumSymbolsLoaded()
	{
		int result = 0;
		CtrvCacheSymbolMgr cacheSymbolMgr = coreHdlr.getDspTaskItem().getCacheSymbolMgr();
		if(cacheSymbolMgr != null)
		{
			result = cacheSymbolMgr.getListOfSymbols().size();			
		}		
		return result;
	}

	@Override
	public void handleStatusRefreshRequiredEvent(EventObject sourceObj, String statusString, EnumStatusIcon statusIcon)
	{
		if(this.onStatusRefreshRequiredEvent != null)
		{
			onStatusRefreshRequiredEvent.raise(statusString, statusIcon);		
		}
	}

	@Override
	public void handleCacheInfoReadyToDisplayEvent(EventObject sourceObj) 
	{
		// The count is the size of the handler list, not the number of valid lines.
		int totalCacheLinesReadFromTarget = this.getListOfCacheLineHdlrs().size();

		String statusMsg = 
				"Cache Tag RAM Read complete:  " +
				totalCacheLinesReadFromTarget + " Cache Lines read from target";
		
		this.cacheInfoReadyString = statusMsg;
		
		if(CtrvTrace.IsTraceEventsEnabled)
		{			
			CtrvTrace.logEvent(
					"Cache Info Ready - " + statusMsg, "CtrvDebugContext.handleCacheInfoReadyToDisplayEvent",
					this.dspTaskItem.getMemoryServer().getTargetHdlr().getInfo());
		}		
		
		// The ready flags are set before the events are raised, so listeners reading
		// isCacheInfoReady see true.
		this.isCacheInfoReady = true;
		this.isCacheTagRamReadingInProgress = false;
		if(this.onCacheInfoReadyToDisplayEvent != null)
		{
			this.onCacheInfoReadyToDisplayEvent.raise();
		}
		
		if(this.onStatusRefreshRequiredEvent != null)
		{
			this.onStatusRefreshRequiredEvent.raise(statusMsg, EnumStatusIcon.INFO);
		}
	}

	@Override
	public void handleCtrvMemoryAnalysisCompleteEvent(EventObject sourceObj) 
	{
	}
	
	public void acquire() {
	}

	public boolean isDisposed() 
	{
		return this.isDisposed;
	}
	
	private volatile boolean isDisposed = false;

	/**
	 * Only the first call does work; isDisposed is volatile so other threads see the final state.
	 */
	public void dispose() 
	{
		if(this.isDisposed == false)
		{
			if(this.cfgOptions != null)
			{
				this.cfgOptions.release();
			}
			this.cfgOptions = null;
			
			if( this.properties != null && this.properties.isDisposed() == false)
			{
				this.properties.dispose();
			}
			this.properties = null;
			
			if( this.onRefreshRequiredEvent != null && this.onRefreshRequiredEvent.isDisposed() == false)
			{
				this.onRefreshRequiredEvent.dispose();
			}
			this.onRefreshRequiredEvent = null;
			
			if( this.onRedrawRequiredEvent != null && this.onRedrawRequiredEvent.isDisposed() == false)
			{
				this.onRedrawRequiredEvent.dispose();
			}
			this.onRedrawRequiredEvent = null;
			
			if( this.onStatusRefreshRequiredEvent != null && this.onStatusRefreshRequiredEvent.isDisposed() == false)
			{
				this.onStatusRefreshRequiredEvent.dispose();
			}
			this.onStatusRefreshRequiredEvent = null;
			
			if( this.onCacheInfoReadyToDisplayEvent != null && this.onCacheInfoReadyToDisplayEvent.isDisposed() == false)
			{
				this.onCacheInfoReadyToDisplayEvent.dispose();
			}
			this.onCacheInfoReadyToDisplayEvent = null;
			
			if( this.coreHdlr != null && this.coreHdlr.isDisposed() == false)
			{
				// Only two of the five listeners that init() attaches are removed here before the
				// core handler is disposed.
				this.coreHdlr.onStatusRefreshRequiredEvent.removeListener(this);
				this.coreHdlr.onRefreshRequiredEvent.removeListener(this);
				this.coreHdlr.dispose();
			}
			this.coreHdlr = null;
			
			if( this.dspTaskItem != null && this.dspTaskItem.isDisposed() == false)
			{
				this.dspTaskItem.dispose();
			}
			this.dspTaskItem = null;
			
			if( this.memoryServer != null )
			{
				// Unregistering stops hierarchy updates from calling init() on a disposed context.
				this.memoryServer.unRegisterForMemoryHierarchyUpdatedEventCallback(this, false);
			}
			this.memoryServer = null;
			this.isDisposed = true;
		}
	}

	public MemoryTypeDescriptor getMemoryTypeDescriptorForCache(short memPage, EnumCacheLevel cacheLevel)
	{
		MemoryTypeDescriptor result = null;
		if(this.getMemoryServer() != null)
		{
			result = ((MemoryServer)this.getMemoryServer()).getMemoryTypeDescriptorForCache(memPage, cacheLevel);
		}
		return result;		
	}
	
}
