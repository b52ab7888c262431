/*
 * Holds the per-target state behind a table view of MMU page tables. It builds a core handler, a
 * task item and a property set from a memory server, asks the core handler to read page tables,
 * and keeps a display list plus scroll position for the table. Events from the core handler arrive
 * through the handler interfaces this class implements. They update the display list and status
 * text and are raised again through this context's own public events for its listeners. init()
 * rebuilds the core objects; it runs from the constructor and on every memory hierarchy update.
 * After dispose() the event fields and core objects are null.
 */
package com.ti.ccstudio.debug.mptv.model;

import com.ti.ccstudio.debug.memoryserver.MemoryServer;
import com.ti.ccstudio.debug.memoryserver.configoptions.ClientConfigOptions;
import com.ti.ccstudio.debug.memoryserver.interfaces.IDisposable;
import com.ti.ccstudio.debug.memoryserver.interfaces.IMemoryServer;
import com.ti.ccstudio.debug.memoryserver.public_events.IMemoryHierarchyUpdatedEventHandler;
import com.ti.ccstudio.debug.mptv.MptvTrace;
import com.ti.ccstudio.debug.mptv.enums.EnumSortOptions;
import com.ti.ccstudio.debug.mptv.enums.EnumStatusIcon;
import com.ti.ccstudio.debug.mptv.eventhandlers.IMptvMmuEnableValueChangedEventHandler;
import com.ti.ccstudio.debug.mptv.eventhandlers.IMptvMmuInfoReadyToDisplayEventHandler;
import com.ti.ccstudio.debug.mptv.eventhandlers.IMptvMmuTTBRChangedEventHandler;
import com.ti.ccstudio.debug.mptv.eventhandlers.IMptvRefreshRequiredEventHandler;
import com.ti.ccstudio.debug.mptv.eventhandlers.IMptvStatusRefreshRequiredEventHandler;
import com.ti.ccstudio.debug.mptv.eventhandlers.MptvMmuEnableValueChangedEvent;
import com.ti.ccstudio.debug.mptv.eventhandlers.MptvMmuInfoReadyToDisplayEvent;
import com.ti.ccstudio.debug.mptv.eventhandlers.MptvRefreshRequiredEvent;
import com.ti.ccstudio.debug.mptv.eventhandlers.MptvStatusRefreshRequiredEvent;
import com.ti.ccstudio.debug.mptv.properties.MptvProperties;
import com.ti.ccstudio.debug.mptv.util.UInt32;
import com.ti.ccstudio.debug.server.PropertiesEngineFactory;
import com.ti.ccstudio.debug.service.contexts.ThreadDMContext;
import com.ti.debug.properties.IBooleanProperty;
import com.ti.debug.properties.IDebugProperties;
import com.ti.debug.properties.IDebugPropertiesManager;
import com.ti.debug.properties.IGroup;
import com.ti.debug.properties.INode;
import com.ti.debug.properties.IProperties;
import com.ti.debug.properties.IProperty;

import java.util.EventObject;
import java.util.Vector;

import org.eclipse.jface.viewers.TableViewer;

public class MptvDebugContext implements IDisposable,
		IMptvMmuInfoReadyToDisplayEventHandler,
		IMptvMmuTTBRChangedEventHandler,
		IMptvRefreshRequiredEventHandler, 
		IMemoryHierarchyUpdatedEventHandler,
		IMptvMmuEnableValueChangedEventHandler,
		IMptvStatusRefreshRequiredEventHandler 
{
	
	
	/**
	 * Requires the concrete MemoryServer type because of the cast below. A null server passes the
	 * cast, but it skips config options, hierarchy registration and init(), so coreHdlr and
	 * displayList stay null.
	 */
	public MptvDebugContext(ThreadDMContext tdm, IMemoryServer memoryServer, TableViewer tableViewer) {

		this.memoryServer = (MemoryServer) memoryServer;
		// The four outgoing events are created before anything else, so they exist even when the
		// property lookup or the memory server is missing.
		onRefreshRequiredEvent = new MptvRefreshRequiredEvent(this);
		onStatusRefreshRequiredEvent = new MptvStatusRefreshRequiredEvent(this);
		onMmuInfoReadyToDisplayEvent = new MptvMmuInfoReadyToDisplayEvent(this);
		onMmuEnableValueChangedEvent = new MptvMmuEnableValueChangedEvent(this);
    	//check the ARM MMU enable property to determine if the MMU is enabled
    	
		IDebugPropertiesManager fDebugPropertiesManager = null;
    	// A failure creating the properties engine is only printed; mmuEnableProperty then stays
    	// null and isMmuEnabled() falls back to the memory server.
    	try {
    		fDebugPropertiesManager = PropertiesEngineFactory.createInstance();
    		
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    	
    	// The lookup needs a manager, a thread context and a task; without any of them there is no
    	// MMU enable property.
    	if (fDebugPropertiesManager != null && tdm != null && tdm.getTask() != null) {
    	
    		IDebugProperties fDebugProperties = fDebugPropertiesManager.getDebugPropertiesWithDB(tdm.getTask().getFullPathName(), tdm.getTask().getTargetType(), null,"ArmAdvancedFeatures",tdm.getTask());
    	    
    		String nodeName = "ARMNode";
    	    IProperty property = fDebugProperties.getProperty(nodeName);    	    
    	    if (property != null) {
    	    	((INode) property).getChildren();
    	    	
    	    
    	    	// Only a group node is searched; its children are scanned in order and the first
    	    	// property whose lower-cased name contains "mmu" is taken and cast to a boolean
    	    	// property.
    	    	if (property instanceof IGroup) {
    	    		IGroup groupProperty = (IGroup) property;
    	    		IProperties armProperties = groupProperty.getChildren();
    	    		
    	    		for (int index=0; index<armProperties.getCount(); index++) {
    	    			IProperty prop = armProperties.getProperty(index);
    	    			if (prop.getName().toLowerCase().indexOf("mmu") >= 0) {
    	    				mmuEnableProperty = (IBooleanProperty) armProperties.getProperty(index);
    	    				break;
    	    			}
    	    			
    	    		}
    	    		
    	    	}
    	    	
    	    }
    	} 
			
		// Registration for hierarchy updates comes before init(), so later memory hierarchy
		// changes rebuild this context through onMemoryHierarchyUpdatedEventHandler.
		if (this.memoryServer != null) {
			cfgOptions = memoryServer.getClientConfigOptions();
			memoryServer.registerForMemoryHierarchyUpdatedEventCallback(this);
			this.init();
		}
	}

	/**
	 * Set only by the constructor's property search; null when no matching property was found.
	 * init() hands it to each new core handler, and isMmuEnabled() prefers it over the memory
	 * server.
	 */
	private IBooleanProperty mmuEnableProperty = null;
	
	/**
	 * Tears down the previous core handler, task item and properties, then builds new ones from
	 * the memory server's DSP task. Listeners are removed from the old core handler before it is
	 * disposed, so this context stops receiving its events. properties.init() runs only after the
	 * core handler exists because it needs that handler's MMU handler. If the memory server is
	 * null or disposed, coreHdlr stays null and the display list is not replaced.
	 */
	protected void init() {
		if (coreHdlr != null && ! coreHdlr.isDisposed()) {
			coreHdlr.onStatusRefreshRequiredEvent.removeListener(this);
			coreHdlr.onMmuTTBRChangedEvent.removeListener(this);
			coreHdlr.onMmuInfoReadyToDisplayEvent.removeListener(this);
			coreHdlr.onRefreshRequiredEvent.removeListener(this);
			coreHdlr.onMmuEnableValueChangedEvent.removeListener(this);
			
			coreHdlr.dispose();
		}
		coreHdlr = null;
		
		if (dspTaskItem != null && ! dspTaskItem.isDisposed()) {
			dspTaskItem.dispose();
		}
		dspTaskItem = null;
		
		if (properties != null && ! properties.isDisposed()) {
			properties.dispose();
		}
		properties = null;
		coreHdlr = null;
		
		if (memoryServer != null && ! memoryServer.isDisposed()) {
			
				// Config options are refreshed from their factory before the new objects that
				// receive them are built.
				cfgOptions.getUpdatesFromFactory();
				dspTaskItem = new MptvDspTaskItem(memoryServer.targetHdlr.getDspTask(), memoryServer);
				properties = new MptvProperties(dspTaskItem); 
				
				coreHdlr = new MptvCoreHdlr(dspTaskItem, properties, true, cfgOptions, this, mmuEnableProperty);
				
				properties.init(coreHdlr.getMmuHdlr());
				
				// A fresh, empty display list and a row count of zero mean no old rows survive a
				// rebuild.
				this.displayList = new Vector<MptvPteDisplayHdlr>();
				numGridRowsToDisplay = 0;
		}
		
		// A new core handler starts with auto-update off; setStartAdrs() later turns it on or off
		// from the properties.
		if (coreHdlr != null) {
    		coreHdlr.setIsAutoUpdateEnabled(false);
			coreHdlr.onMmuTTBRChangedEvent.addListener(this);
			coreHdlr.onMmuInfoReadyToDisplayEvent.addListener(this);
			coreHdlr.onStatusRefreshRequiredEvent.addListener(this);
			coreHdlr.onRefreshRequiredEvent.addListener(this);	
			coreHdlr.onMmuEnableValueChangedEvent.addListener(this);
    	}
	}
	
	/**
	 * Obtained from the memory server in the constructor and shared with each core handler built
	 * by init(); released in dispose().
	 */
	private ClientConfigOptions cfgOptions = null;
	
	/**
	 * An explicit name wins. While it is empty, the DSP task's name is used; for example, with no
	 * name set and a task named "CortexA", the result is "CortexA".
	 */
	public String getName() {
		String result = name;
		if (this.name.length() == 0 && getDspTaskItem() != null) {
			result = this.getDspTaskItem().getTaskName();
		}
		
		return result;
	}
	public void setName(String value) {
		name = value;
	}
	private String name = "";
	
	public boolean isStartAdrsInitialized() {
		return isStartAdrsInitialized;
	}
	private boolean isStartAdrsInitialized = false;
	
	
	
	public IMemoryServer getMemoryServer() {
		return memoryServer;
	}
	private MemoryServer memoryServer = null;
	
	public MptvDspTaskItem getDspTaskItem() {
		return dspTaskItem;
	}
	private MptvDspTaskItem dspTaskItem = null;
	
	public MptvCoreHdlr getCoreHdlr() {
		return coreHdlr;
	}
	private MptvCoreHdlr coreHdlr = null;
	
	public MptvProperties getProperties() {
		return properties;
	}
	private MptvProperties properties = null;
	
	public MptvMmuHdlr getMmuHdlr() {
		return coreHdlr.getMmuHdlr();
	}
	
	
	public EnumSortOptions getSortBy() {
		return sortBy;
	}
	/**
	 * The new sort order is stored and pushed to every handler currently in the display list, so
	 * rows already shown adopt it.
	 */
	public void setSortBy(EnumSortOptions value) {
		sortBy = value;
		if (displayList!= null) {
			for ( MptvPteDisplayHdlr pteDisplayHdlr: displayList) {
					pteDisplayHdlr.setSortBy(value);
			}
		}
	}
	/**
	 * Rows are sorted by virtual start address until setSortBy() is called.
	 */
	private EnumSortOptions sortBy = EnumSortOptions.VIRTUAL_START_ADRS;
	
	
	public Vector<MptvPteDisplayHdlr> getDisplayList() {
		return displayList;
	}
	private Vector<MptvPteDisplayHdlr> displayList = null;


	protected MptvListOfPteDisplayHdlrs getListOfPteDisplayHdlrs() {
	
		return getMmuHdlr().getListOfPteDisplayHdlrs();
	}
	
	public boolean isVirtualMemorySupported() {
		return cfgOptions.isVirtualMemorySupported();
	}
	
	public boolean isMmuBypassSupported() {
		return memoryServer.isMmuBypassSupported();
	}
	
	public boolean isMmuInfoReady() {
		return isMmuInfoReady;
	}
	private boolean isMmuInfoReady = false;
	
	/**
	 * Marks the start address as entered, which refreshMmuPageTables() requires before it reads.
	 * Event notification on the virtual start address object is switched off while the value is
	 * written and switched back on afterwards, so this write does not fire that object's change
	 * event.
	 */
	public void setStartAdrs(long value) {
		this.isStartAdrsInitialized = true;
	
		properties.getVirtualStartAdrsObj().setIsEventNotificationDisabled(true);
		properties.setLogicalStartAdrs(value);
		properties.getVirtualStartAdrsObj().setIsEventNotificationDisabled(false);
		
		// The auto-update flag is set to properties.isAutoUpdate().
		boolean isAutoUpdateEnabled = properties.isAutoUpdate();
		setIsAutoUpdateEnabled(isAutoUpdateEnabled);
	
	}
	
	public long getStartAdrs() {
		return properties.getLogicalStartAdrs();
	}
	
	public String getStrAdrsRange() {
		
		// For example, with the defaults of 0 and 0xFFFFFFFFL this yields "Physical Address Range:
		// 0x0 to 0xffffffff"; Long.toHexString gives lower-case digits without leading zeros.
		return "Physical Address Range: 0x" + Long.toHexString(this.getAdrsRangeMin()) + " to 0x" + Long.toHexString(this.getAdrsRangeMax());
	}
	
	public boolean hasPageTableDataBeenRequestedSinceLastRefreshRequiredEvent() {
		return hasPageTableDataBeenRequestedSinceLastRefreshRequiredEvent;
	}
	/**
	 * Set by readPageTables() and cleared by handleRefreshRequiredEvent(), so callers can tell
	 * whether a read has been requested since the last refresh.
	 */
	private boolean hasPageTableDataBeenRequestedSinceLastRefreshRequiredEvent = false;
	
	/**
	 * Holds the result of the core handler's readPageTables() call; reset to false at the start of
	 * every readPageTables().
	 */
	private boolean isPageTableReadingInProgress;
	
	public boolean isPageTableReadingInProgress() {
		return isPageTableReadingInProgress;
	}
	
	/**
	 * The hex style is set on the core handler and then on each row handler already in the display
	 * list.
	 */
	public void setIsTIStyleHexFormatEnabled(boolean value) {
		coreHdlr.setIsTIStyleHexFormatEnabled(value);
		if (this.getDisplayList() != null) {
			for ( MptvPteDisplayHdlr pteDisplayHdlr: this.getDisplayList()) {
					pteDisplayHdlr.setIsTIStyleHexFormatEnabled(value);
			}
		}
	}
	
	public boolean isTIStyleHexFormatEnabled() {
		return coreHdlr.isTIStyleHexFormatEnabled();
	}
	
	public long getAdrsRangeMin() {
		return adrsRangeMin;
	}
	/**
	 * The value is passed through UInt32 and its getValue() result is stored.
	 */
	public void setAdrsRangeMin(long value) {
		UInt32 uint32 = new UInt32(value);
		adrsRangeMin = uint32.getValue();
	}
	private long adrsRangeMin = 0;
	
	public long getAdrsRangeMax() {
		return adrsRangeMax;
	}
	public void setAdrsRangeMax(long value) {
		UInt32 uint32 = new UInt32(value);
		adrsRangeMax = uint32.getValue();
	}
	/**
	 * The default maximum is the top of the 32-bit address space.
	 */
	private long adrsRangeMax = 0xFFFFFFFFL;
	
	
	
	/**
	 * Negative values are clamped to zero both here and in the setter; for example, setting -3
	 * stores 0.
	 */
	public int getTopGridRowNumberToDisplay() {
		if (topGridRowNumberToDisplay < 0) {
			topGridRowNumberToDisplay = 0;
		}
		return topGridRowNumberToDisplay;
	}
	public void setTopGridRowNumberToDisplay(int value) {
		topGridRowNumberToDisplay = value;
		if (topGridRowNumberToDisplay < 0) {
			topGridRowNumberToDisplay = 0;
		}
	}
	private int topGridRowNumberToDisplay = 0;
	
	public int getPreviousTopGridRowNumber() {
		return previousTopGridRowNumber;
	}
	public void setPreviousTopGridRowNumber(int value) {
		previousTopGridRowNumber = value;
	}
	/**
	 * -1 means no earlier top row. handleMmuInfoReadyToDisplayEvent() computes a scroll delta only
	 * when this is 1 or more.
	 */
	private int previousTopGridRowNumber = -1;
	
	public long getLogicalStartAdrsToDisplay() {
		return logicalStartAdrsToDisplay;
	}
	public void setLogicalStartAdrsToDisplay(long value) {
		logicalStartAdrsToDisplay = value;
	}
	/**
	 * A value of zero or more makes handleMmuInfoReadyToDisplayEvent() scroll to the row holding
	 * this address instead of using the bookmark.
	 */
	private long logicalStartAdrsToDisplay = 0;
	
	
	public int getNumGridRowsToDisplay() {
		return numGridRowsToDisplay;
	}
	public void setNumGridRowsToDisplay(int value) {
		numGridRowsToDisplay = value;
	}
	/**
	 * Set to the number of displayable rows each time page table info is ready; reset to zero by
	 * init().
	 */
	private int numGridRowsToDisplay = 0;
	
	
	public MptvPteDisplayHdlr getBookMarkPteHdlr() {
		return bookMarkPteHdlr;
	}
	public void setBookMarkPteHdlr(MptvPteDisplayHdlr value) {
		bookMarkPteHdlr = value;
	}
	/**
	 * The row kept in view across reloads when no display start address is set.
	 */
	private MptvPteDisplayHdlr bookMarkPteHdlr = null;
	
	
	public boolean isRunning() {
		return coreHdlr.isRunning();
	}
	public boolean isDisconnected() {
		return coreHdlr.isDisconnected();
	}
	
	public boolean isAutoUpdateEnabled() {
		return coreHdlr.isAutoUpdateEnabled();
	}
	
	
	public void setIsAutoUpdateEnabled(boolean value) {
		coreHdlr.setIsAutoUpdateEnabled(value);	
	}
	
	
	/**
	 * Public events that re-raise core handler notifications to this context's listeners. Each is
	 * null after dispose(), which is why every raise below checks for null.
	 */
	public MptvRefreshRequiredEvent onRefreshRequiredEvent = null;
	public MptvStatusRefreshRequiredEvent onStatusRefreshRequiredEvent = null;
	public MptvMmuInfoReadyToDisplayEvent onMmuInfoReadyToDisplayEvent = null;
	public MptvMmuEnableValueChangedEvent onMmuEnableValueChangedEvent = null;
	

	@Override
	public void onMemoryHierarchyUpdatedEventHandler(EventObject sender) {
		init();
	}
	
	@Override
	public void handleRefreshRequiredEvent(EventObject sourceObj) {
		hasPageTableDataBeenRequestedSinceLastRefreshRequiredEvent = false;
		displayList.clear();
		isMmuInfoReady = false;
		if (onRefreshRequiredEvent != null) {
			onRefreshRequiredEvent.raise();
		}
		
	}
	public String getMmuInfoReadyString() {
		return mmuInfoReadyString;
	}
	private String mmuInfoReadyString = "";

	@Override
	public void handleMmuInfoReadyToDisplayEvent(EventObject sourceObj) {
		
		int deltaGridRowCount = 0;
		
		
		int[] numPageTablesRead = new int[1];
		int[] totalNumPageTableEntries = new int[1];
		int totalNumPtesDisplayable = updateDisplayList(getNumGridRowsToDisplay(), numPageTablesRead, totalNumPageTableEntries);
		int totalL2PageTablesReadFromTarget = getListOfPteDisplayHdlrs().getNumPageTablesReadFromTarget();
		
		String statusMsg = "";
		if (this.getMmuHdlr().isJobCanceled()) {
			statusMsg = "MMU Page Table Read Canceled.  ";
		} else {
			statusMsg = "MMU Page Table Read complete:  ";
		}
		statusMsg += numPageTablesRead[0] + " L2 page Tables (" + 
				totalL2PageTablesReadFromTarget + " read from target, "
				+ Integer.toString(getMmuHdlr().getNumReadErrors()) + " bad table addresses). "
				+ totalNumPageTableEntries[0] + " page table entries read.";
		
		mmuInfoReadyString = statusMsg;
		
		if (MptvTrace.IsTraceEventsEnabled) {
			MptvTrace.logEvent("MMU Info Ready - " + statusMsg, "MptvDebugContext.handleMmuInfoReadyToDisplayEvent", dspTaskItem.getMemoryServer().getTargetHdlr().getInfo()); 
		}
		
		
		// With a display address set, the row is located by address and the top row moves to its
		// index; if no handler covers the address, the top row is left unchanged.
		if (getLogicalStartAdrsToDisplay() >= 0) {
			int[] indexOf = new int[1];
			MptvPteDisplayHdlr pteDisplayHdlr = getListOfPteDisplayHdlrs().getPteDisplayHdlrForAdrs(getLogicalStartAdrsToDisplay(), false, indexOf);
			if (pteDisplayHdlr != null) {
				setTopGridRowNumberToDisplay(indexOf[0]);
			}
		} else {
			
			// Keeps the bookmark at the same screen offset. For example, with top 12, previous 10
			// and a bookmark at index 30, the delta is 2 and the top becomes 32. Nothing moves
			// when the bookmark's index already equals the current or the previous top.
			if (getPreviousTopGridRowNumber() >= 1) {
				deltaGridRowCount  = getTopGridRowNumberToDisplay() - getPreviousTopGridRowNumber();
			}
			
			if (getBookMarkPteHdlr() != null) {
				if (getBookMarkPteHdlr().getDisplayIndex() != getTopGridRowNumberToDisplay() && getBookMarkPteHdlr().getDisplayIndex() != getPreviousTopGridRowNumber()) {
					setTopGridRowNumberToDisplay(getBookMarkPteHdlr().getDisplayIndex() + deltaGridRowCount);
				}
			}
			
		}
		setNumGridRowsToDisplay(totalNumPtesDisplayable);
		// The ready flag is set before the events are raised, so listeners querying
		// isMmuInfoReady() see true.
		isMmuInfoReady = true;
		if (onMmuInfoReadyToDisplayEvent != null) {
			onMmuInfoReadyToDisplayEvent.raise();
		}
		if (onStatusRefreshRequiredEvent != null) {
			onStatusRefreshRequiredEvent.raise(statusMsg, EnumStatusIcon.INFO);
		}
	}

	@Override
	public void handleMmuTTBRChangedEvent(EventObject sourceObj) {
		if (this.getMmuHdlr() != null) {
			topGridRowNumberToDisplay = 0;
			previousTopGridRowNumber = 0;
			getMmuHdlr().readMmu(false);
			if (onRefreshRequiredEvent != null) {
				onRefreshRequiredEvent.raise();
			}
		}
		
	}
	
	@Override
	public void handleStatusRefreshRequiredEvent(EventObject sourceObj, String statusString, EnumStatusIcon statusIcon) {
		if (onStatusRefreshRequiredEvent != null) {
			onStatusRefreshRequiredEvent.raise(statusString, statusIcon);
		}
	}
	
	@Override
	public void handleMmuEnableValueChangedEvent(EventObject sourceObj,	boolean isMmuEnabled) {
		if (onMmuEnableValueChangedEvent != null) {
			onMmuEnableValueChangedEvent.raise(isMmuEnabled);
		}
		
	}
	
	/**
	 * A configured MMU enable property takes precedence; otherwise a live memory server's MMU
	 * handler is asked. Once disposed, or with neither source available, the result is true.
	 */
	public boolean isMmuEnabled() {
		
		boolean result = true;
		
		if (!isDisposed) {
			if (mmuEnableProperty != null) {
				result = mmuEnableProperty.getCurValue();
			} else if (memoryServer != null && !memoryServer.isDisposed()) {
				result = memoryServer.getMmuHandler().isMmuEnabled();
			}
		}
		
		return result;
	}
	
	private int counterNumTimesCalled = 0;
	
	/**
	 * Resets the ready flag and empties both the display list and the MMU handler's list before
	 * anything is read. A read is started only when the target is neither running nor
	 * disconnected, and then only inside the branch where the status event exists: a progress
	 * message is raised first, then the core handler is asked to read with all data required.
	 */
	public void readPageTables(boolean isAllDataRequired){
		
		counterNumTimesCalled++;
	
		hasPageTableDataBeenRequestedSinceLastRefreshRequiredEvent = true;
		
		isPageTableReadingInProgress = false;
		
		isMmuInfoReady = false;
		displayList.clear();
		getListOfPteDisplayHdlrs().clear();
		
		boolean waitForPageTableReadingToComplete = false;
		boolean ok = true;
		boolean allDataRequired = true;
		
		String strStatus = "";
		if (! (coreHdlr.isRunning() || coreHdlr.isDisconnected())) {
				
				//display a status message indicating that we are reading the page tables,
				//then start the page table read operation.
				
				strStatus = "Reading MMU Master Page Table data...";
				if (onStatusRefreshRequiredEvent != null) {
					onStatusRefreshRequiredEvent.raise(strStatus, EnumStatusIcon.PROGRESS);
				        
				    
					isPageTableReadingInProgress = coreHdlr.readPageTables(allDataRequired);
					
										
					if (isPageTableReadingInProgress) {
						waitForPageTableReadingToComplete = true;
					}
					
				} else if ((ok) && (waitForPageTableReadingToComplete == false)) {
					
					strStatus = "Page Table Display complete";
					if (onStatusRefreshRequiredEvent != null) {
						onStatusRefreshRequiredEvent.raise(strStatus, EnumStatusIcon.NONE);
					}
					
				}
		}	
	}
	
	/**
	 * Clears the rows, flushes the MMU handler's cached data, then reads only if the target can be
	 * read. The checks run in order, so a target that is both disconnected and running reports the
	 * disconnected message. A missing start address blocks the read with a prompt. Any message is
	 * raised as a warning.
	 */
	public void refreshMmuPageTables()
	{
		
		String msg = "";
		getDisplayList().clear();
		
		if (coreHdlr != null) {
			
			MptvTrace.logInfo("About to call mmuHdlr().flushMmu, and then readPageTables", "MptvDebugContext.refreshMmuPageTables", null);
	
			getListOfPteDisplayHdlrs().clear();
			
			coreHdlr.getMmuHdlr().flushMmu();
			
			if (coreHdlr.isDisconnected()) {
				msg = "Cannot read page table data while target is disconnected.";
			} else if (coreHdlr.isRunning()) {
				msg = "Cannot read page table data while target is running.";
			} else if (! isStartAdrsInitialized) {
				msg = "Please enter a Virtual Start Address (e.g. 0 or a symbol such as PC).";
			} else {
				readPageTables(false);
			}
			
			if (msg.length() > 0 && onStatusRefreshRequiredEvent != null) {
				onStatusRefreshRequiredEvent.raise(msg, EnumStatusIcon.WARNING);
			}
			
		}
	}
	

	
	
	/**
	 * Copies every handler from the MMU handler's list into the display list and returns how many
	 * there are. The page table count and the entry count come back through element 0 of the two
	 * one-element arrays.
	 */
	public int updateDisplayList(int numEntriesToDisplay, int[] numPageTablesRead, int[] totalNumPageTableEntries) {
		int numPtesDisplayable = 0;
		totalNumPageTableEntries[0] = 0;
		numPageTablesRead[0] = 0;
		displayList.clear();
			
			for (MptvPteDisplayHdlr pde: getMmuHdlr().getListOfPteDisplayHdlrs()) {
				displayList.add(pde);
			}
			
		numPtesDisplayable = displayList.size();
		numPageTablesRead[0] = getListOfPteDisplayHdlrs().getNumPageTables();
		totalNumPageTableEntries[0] = getListOfPteDisplayHdlrs().size();
		
		return numPtesDisplayable;
	}
	
	
	/**
	 * Cancellation only flags the MMU handler's active progress monitor; when no monitor is active
	 * nothing happens.
	 */
	public void cancelJobInProgress() {
		if (coreHdlr.getMmuHdlr().getActiveProgressMonitor() != null) {
        	coreHdlr.getMmuHdlr().getActiveProgressMonitor().setCanceled(true);
		}
	}
	public void readL2PageTablesIfNeeded(Vector<MptvPteDisplayHdlr> listOfL2PageTablePtrHdlrs) {
	}
	
	/**
	 * The view counts as filtered when any of the page-fault, master-table-only, minimum-address
	 * or maximum-address settings differs from its default.
	 */
	public boolean isFiltered() {
		
		boolean isDefaultValue = (properties.isShowPageFaultEntriesEnabledObj.isDefaultValue()
								&& 	properties.isShowOnlyMasterPageTableEnabledObj.isDefaultValue()
								&& 	properties.getMinAdrsToDisplayObj().isDefaultValue()
								&&	properties.getMaxAdrsToDisplayObj().isDefaultValue());
		return !isDefaultValue;
	}
	
	
	public boolean hasTableBeenAutosized() {
		return hasTableBeenAutosized;
	}
	public void setHasTableBeenAutosized(boolean value) {
		hasTableBeenAutosized = value;
	}
	private boolean hasTableBeenAutosized = false;
	
	@Override
	public boolean isDisposed() {
		return isDisposed;
	}
	/**
	 * Volatile, so a dispose on one thread is seen by isDisposed() checks on others.
	 */
	private volatile boolean isDisposed = false;
	
	@Override
	public void dispose() {
		
		if (! isDisposed) {
			
			if (cfgOptions != null) {
				cfgOptions.release();
			}
			cfgOptions = null;
			
			
			if (properties != null && ! properties.isDisposed()) {
				properties.dispose();
			}
			properties = null;
			
			
			if (onRefreshRequiredEvent != null && ! onRefreshRequiredEvent.isDisposed()) {
				onRefreshRequiredEvent.dispose();
			}
			onRefreshRequiredEvent = null;
			
			if (onStatusRefreshRequiredEvent != null && ! onStatusRefreshRequiredEvent.isDisposed()) {
				onStatusRefreshRequiredEvent.dispose();
			}
			onStatusRefreshRequiredEvent = null;
			
			if (onMmuInfoReadyToDisplayEvent != null && ! onMmuInfoReadyToDisplayEvent.isDisposed()) {
				onMmuInfoReadyToDisplayEvent.dispose();
			}
			onMmuInfoReadyToDisplayEvent = null;
			
			if (onMmuEnableValueChangedEvent != null && ! onMmuEnableValueChangedEvent.isDisposed()) {
				onMmuEnableValueChangedEvent.dispose();	
			}
			onMmuEnableValueChangedEvent = null;
			
			
			
			if (coreHdlr != null && ! coreHdlr.isDisposed()) {
				coreHdlr.onStatusRefreshRequiredEvent.removeListener(this);
				coreHdlr.onMmuTTBRChangedEvent.removeListener(this);				
				coreHdlr.onMmuInfoReadyToDisplayEvent.removeListener(this);
				coreHdlr.onRefreshRequiredEvent.removeListener(this);	
				coreHdlr.onMmuEnableValueChangedEvent.removeListener(this);
				
				coreHdlr.dispose();
			}
			coreHdlr = null;
			
			if (dspTaskItem != null && ! dspTaskItem.isDisposed()) {
				dspTaskItem.dispose();
			}
			dspTaskItem = null;
			
			if (memoryServer != null) { 
				memoryServer.unRegisterForMemoryHierarchyUpdatedEventCallback(this, false);
			} 
			memoryServer = null;
			

			isDisposed = true;
			
		}
		
	}

	

	/**
	 * Returns an empty string once disposed or when there is no memory server; otherwise the
	 * device description file name from the target handler's info.
	 */
	public String getMemoryServerXmlFileName() {
		String result = "";
		if ( ! isDisposed && this.memoryServer != null) {
			result = memoryServer.targetHdlr.info.getXmlDeviceDescriptionFileName();
		}
		return result;
	}
	
	
	

}
