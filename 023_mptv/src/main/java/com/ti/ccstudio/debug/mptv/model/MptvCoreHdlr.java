/*
 * Connects one DSP task's target events to an MMU handler that reads its page tables, and turns
 * register changes, memory writes and halts into events for the page-table views. The constructor
 * subscribes to the task item, builds the factories and event objects, and then calls init, which
 * creates the MMU handler and subscribes to its register handlers. readPageTables either starts an
 * MMU read right away or, when table-address registers are not yet valid, queues register reads
 * and waits for a completion callback. dispose reverses every subscription made in the constructor
 * and init, then disposes and nulls the owned objects.
 */
package com.ti.ccstudio.debug.mptv.model;

import com.ti.ccstudio.debug.memoryserver.configoptions.ClientConfigOptions;
import com.ti.ccstudio.debug.memoryserver.enums.EnumRegisterRequestType;
import com.ti.ccstudio.debug.memoryserver.eventhandlers.IGetRegisterContextValuesCompleteEventHandler;
import com.ti.ccstudio.debug.memoryserver.eventhandlers.IRegisterRequestCompleteEventHandler;
import com.ti.ccstudio.debug.memoryserver.eventhandlers.RegisterUpdateArgs;
import com.ti.ccstudio.debug.memoryserver.events.internal.IRegisterValueChangedEventHandler;
import com.ti.ccstudio.debug.memoryserver.interfaces.IMemoryRequestClient;
import com.ti.ccstudio.debug.memoryserver.requestdescriptors.CExprRequestDescriptor;
import com.ti.ccstudio.debug.memoryserver.requestdescriptors.MemoryRequestDescriptor;
import com.ti.ccstudio.debug.memoryserver.target.RegisterDecoder;
import com.ti.ccstudio.debug.memoryserver.target.RegisterHandler;
import com.ti.ccstudio.debug.memoryserver.util.RecyclingFactory;
import com.ti.ccstudio.debug.mptv.MptvTrace;
import com.ti.ccstudio.debug.mptv.adrsregions.MptvAdrsRegionCreator;
import com.ti.ccstudio.debug.mptv.enums.EnumSortOptions;
import com.ti.ccstudio.debug.mptv.enums.EnumStatusIcon;
import com.ti.ccstudio.debug.mptv.enums.EnumTargetStates;
import com.ti.ccstudio.debug.mptv.eventhandlers.IMmuInfoReadyEventHandler;
import com.ti.ccstudio.debug.mptv.eventhandlers.IMptvHaltEventHandler;
import com.ti.ccstudio.debug.mptv.eventhandlers.IMptvMemoryUpdateEventHandler;
import com.ti.ccstudio.debug.mptv.eventhandlers.IMptvRegisterUpdateEventHandler;
import com.ti.ccstudio.debug.mptv.eventhandlers.IMptvStatusRefreshRequiredEventHandler;
import com.ti.ccstudio.debug.mptv.eventhandlers.IMptvTargetConnectedEventHandler;
import com.ti.ccstudio.debug.mptv.eventhandlers.IMptvTargetDisconnectedEventHandler;
import com.ti.ccstudio.debug.mptv.eventhandlers.IMptvTargetRunningEventHandler;
import com.ti.ccstudio.debug.mptv.eventhandlers.MptvHaltEventArgs;
import com.ti.ccstudio.debug.mptv.eventhandlers.MptvMmuConfigurationChangedEvent;
import com.ti.ccstudio.debug.mptv.eventhandlers.MptvMmuEnableValueChangedEvent;
import com.ti.ccstudio.debug.mptv.eventhandlers.MptvMmuInfoReadyToDisplayEvent;
import com.ti.ccstudio.debug.mptv.eventhandlers.MptvMmuReadOnlyAccessFlagChangedEvent;
import com.ti.ccstudio.debug.mptv.eventhandlers.MptvMmuSystemReadAccessFlagChangedEvent;
import com.ti.ccstudio.debug.mptv.eventhandlers.MptvMmuTTBRChangedEvent;
import com.ti.ccstudio.debug.mptv.eventhandlers.MptvRefreshRequiredEvent;
import com.ti.ccstudio.debug.mptv.eventhandlers.MptvStatusRefreshRequiredEvent;
import com.ti.ccstudio.debug.mptv.properties.MptvProperties;
import com.ti.ccstudio.debug.mptv.util.MptvUtils;
import com.ti.debug.properties.IBooleanProperty;

import java.util.EventObject;

/**
 * Contains the objects that handle the Page Tables for 
 * a DSP task. 
 */
public class MptvCoreHdlr implements IMptvHaltEventHandler,
		IMptvMemoryUpdateEventHandler, 
		IMptvRegisterUpdateEventHandler,
		IMptvTargetRunningEventHandler,
		IMptvTargetConnectedEventHandler,
		IMptvTargetDisconnectedEventHandler,
		IRegisterRequestCompleteEventHandler,
		IRegisterValueChangedEventHandler,
		IMmuInfoReadyEventHandler,
		IMemoryRequestClient,
		IGetRegisterContextValuesCompleteEventHandler 
{
	/**
	 * Only handed to MptvMmuHdlr in init; this class never reads it itself.
	 */
	private IBooleanProperty mmuEnableProperty = null;
	/**
	 * Built with the memory server's target handler and passed to the MMU handler, which uses it
	 * to create page table handlers; disposed in dispose.
	 */
	private MptvPageTableHdlrFactory pageTableHdlrFactory = null;
	private MptvPageTableEntryHdlrFactory pageTableEntryHdlrFactory = null;
	
	/**
	 * Recycling factory whose instances come from adrsRegionCreator; passed to the MMU handler in
	 * init.
	 */
	private RecyclingFactory adrsRegionFactory = null;
	public MptvAdrsRegionCreator adrsRegionCreator = null;
	
	/** Number of Memory Server Requests that have not completed*/
	private int numOutstandingMemoryServerRequests = 0;
	
	/**pageTableHdlr that is used as a template to create PageTableHdlrs 
	    for each physical page table in the MMU*/
	public MptvPageTableHdlr templatePageTableHdlr = null;
	
	/**PTE Handler Factory*/
	public MptvPageTableEntryHdlrFactory pteHdlrFactory = null;
	
	/**Creates the PteDisplayHdlrs for each Page Table Handler*/
	public MptvPteDisplayHdlrCreator pteDisplayHdlrCreator = null;
	
	/** The DSP Task represented by this MptvCoreHdlr*/
	private MptvDspTaskItem dspTaskItem = null;
	
	/**mmuHdlr does the following:
    * 1. Sets up/maintains the linkage between the Register Decoders and the 
    *    memory addresses that contain the Page Tables used by the MPU/MMU.
	* 2. Reads those memory address and contructs the Page Table data structures
	*    used to display Page Table information
	* 3. Allows reconstructing an analysis request at a different memory 
	*    location if the page tables have been relocated by reprogramming the MMU.
	* 4. Provides access to the Page Table data structures so that the Page Tables 
	*    information can be produced.
	*/
	private MptvMmuHdlr mmuHdlr = null;
	
	/**Creates and contains the PteDisplayHdlrs for each PageTableHdlr*/
	private MptvPteDisplayHdlrFactory pteDisplayHdlrFactory = null;

	/**If isTIStyleHexFormatEnabled = true, hex numbers will be displayed TI Style (0x8000_0000)
	   Else hex numbers will be displayed C Style*/
	private boolean isTIStyleHexFormatEnabled = true;
	
	/**Stores the property values for MptvViewer Display configuartion*/
	private MptvProperties properties = null;
	
	/** CCS Core ID for this DSP Task*/
	private String strCoreId = "0";
	
	/** The task name of this DSP Task */
	private String strTargetDescription = "";
	
	/** Flag to enable/disable automatically refreshing the mmuHdlr data when a halt event occurs*/
	private boolean isAutoUpdateEnabled = true;
	
	/**Raised when the Mmu Enable Flag changes*/
	public MptvMmuEnableValueChangedEvent onMmuEnableValueChangedEvent = null;

	/**Raised when the Mmu Read Only Access Flag changes*/
	public MptvMmuReadOnlyAccessFlagChangedEvent onMmuReadOnlyAccessFlagChangedEvent = null;
	
	/**Raised when the Mmu System Read Access Flag changes*/
	public MptvMmuSystemReadAccessFlagChangedEvent onMmuSystemReadAccessFlagChangedEvent = null;
	
	/**Raised when one of the TTBR Register values changes*/
	public MptvMmuTTBRChangedEvent onMmuTTBRChangedEvent = null;
	
	/**Raised when Mmu Configuration Changes*/
	public MptvMmuConfigurationChangedEvent onMmuConfigurationChangedEvent = null;
	
	/**Raised when memory holding page tables has been updated*/
	public MptvMmuEnableValueChangedEvent onPhysicalMemoryUpdateEvent = null;
	
	/**Raised when the mmu info is ready to be displayed*/
	public MptvMmuInfoReadyToDisplayEvent onMmuInfoReadyToDisplayEvent = null;
	
	/**Raised when a full refresh of the views is required*/
	public MptvRefreshRequiredEvent onRefreshRequiredEvent = null;
	
	/**Raised when the status bar needs to be updated*/
	public MptvStatusRefreshRequiredEvent onStatusRefreshRequiredEvent = null;
	
	/**Is disposed*/
	private volatile boolean isDisposed = false;
	
	/**
	 * Listeners are registered on the task item before the event objects and properties are
	 * assigned, and the handlers that raise events check those fields for null, so an event that
	 * arrives mid-construction raises nothing instead of reaching an unset event.
	 */
	public MptvCoreHdlr(MptvDspTaskItem dspTaskItem, MptvProperties properties, 
			boolean isTIStyleHexFormatEnabled, ClientConfigOptions clientCfgOptions, 
			IMptvStatusRefreshRequiredEventHandler statusRefreshEventHandler,
			IBooleanProperty mmuEnableProperty)
	{
		this.dspTaskItem = dspTaskItem;
		this.dspTaskItem.onTargetRunningEvent.addListener(this);
		this.dspTaskItem.onTargetHaltedEvent.addListener(this);
		this.dspTaskItem.onTargetConnected.addListener(this);
		this.dspTaskItem.onTargetDisconnected.addListener(this);
		this.dspTaskItem.onMemoryUpdateEvent.addListener(this);
		// Core id and task name are copied once here, so getStrCoreId and getStrTargetDescription
		// return these snapshots, not live values from the task item.
		this.strCoreId = dspTaskItem.getStrCoreId();
		this.strTargetDescription = dspTaskItem.getTaskName();
		this.properties = properties;
		this.pageTableHdlrFactory = new MptvPageTableHdlrFactory("pageTableHdlrFactory", 
																dspTaskItem.getMemoryServer().getTargetHdlr());
		this.pteHdlrFactory = new MptvPageTableEntryHdlrFactory("pteHdlrFactory");
		this.pageTableEntryHdlrFactory = new MptvPageTableEntryHdlrFactory("pageTableEntryHdlrFactory");
		this.isTIStyleHexFormatEnabled = isTIStyleHexFormatEnabled;
		// The creator keeps its own copy of the hex-format flag; setIsTIStyleHexFormatEnabled must
		// update both it and the existing display handlers.
		this.pteDisplayHdlrCreator = new MptvPteDisplayHdlrCreator(isTIStyleHexFormatEnabled);
		this.pteDisplayHdlrFactory = new MptvPteDisplayHdlrFactory("pteDisplayHdlrFactory", 
																	this.pteDisplayHdlrCreator);
		this.adrsRegionCreator = new MptvAdrsRegionCreator();
		this.adrsRegionFactory = new RecyclingFactory("adrsRegionFactory", this.adrsRegionCreator);
		this.onMmuEnableValueChangedEvent = new MptvMmuEnableValueChangedEvent(this);
		this.onMmuReadOnlyAccessFlagChangedEvent = new MptvMmuReadOnlyAccessFlagChangedEvent(this);
		this.onMmuSystemReadAccessFlagChangedEvent = new MptvMmuSystemReadAccessFlagChangedEvent(this);
		this.onMmuConfigurationChangedEvent = new MptvMmuConfigurationChangedEvent(this);
		this.onPhysicalMemoryUpdateEvent = new MptvMmuEnableValueChangedEvent(this);
		this.onMmuInfoReadyToDisplayEvent = new MptvMmuInfoReadyToDisplayEvent(this);
		this.onRefreshRequiredEvent = new MptvRefreshRequiredEvent(this);
		this.onStatusRefreshRequiredEvent = new MptvStatusRefreshRequiredEvent(this);
		this.onMmuTTBRChangedEvent = new MptvMmuTTBRChangedEvent(this);
		this.mmuEnableProperty = mmuEnableProperty;
		// init must run last because it passes the factories and mmuEnableProperty built above
		// into MptvMmuHdlr; calling it earlier would hand over null fields.
		init(statusRefreshEventHandler);
	}

	/**
	 * Builds the MMU handler only while mmuHdlr is null, so a second call does nothing unless the
	 * handler was cleared through setMmuHdlr(null).
	 */
	public void init(IMptvStatusRefreshRequiredEventHandler statusRefreshEventHandler) 
	{
		// Memory page 0 is the page number the MMU handler is created with.
		short memPageNum = 0;
		if (this.mmuHdlr == null) {
			this.mmuHdlr = new MptvMmuHdlr(dspTaskItem.getMemoryServer(), this, 
								memPageNum, this.pageTableHdlrFactory, 
								this.pteHdlrFactory, this.pteDisplayHdlrFactory, 
								this.adrsRegionFactory, this.mmuEnableProperty);
			// Wiring happens only when the MMU handler offers at least one page table template;
			// the first template becomes templatePageTableHdlr. With an empty list, no listener is
			// attached and only a trace error is logged.
			if (this.mmuHdlr != null
					&& this.mmuHdlr.getListOfPageTableHdlrTemplates().size() > 0) 
			{
				this.templatePageTableHdlr = this.mmuHdlr.getListOfPageTableHdlrTemplates()
																	.get(0);
				// MMU-info-ready goes to handleMmuInfoReadyEvent, while status refreshes go
				// straight to the caller's handler, not through this object's own status event.
				this.mmuHdlr.onMmuInfoReadyEvent.addListener(this);
				this.mmuHdlr.onStatusRefreshRequiredEvent.addListener(statusRefreshEventHandler);
				// Each of the five register handlers may be absent; those present feed
				// handleRegisterValueChangedEvent, and dispose removes the same five
				// subscriptions.
				if (this.mmuHdlr.getRegHdlrMmuEnableConfig() != null) {
					this.mmuHdlr.getRegHdlrMmuEnableConfig().onRegisterValueChangedEvent
																	.addListener(this);
				}
				if (this.mmuHdlr.getRegHdlrReadOnlyAccess() != null) {
					this.mmuHdlr.getRegHdlrReadOnlyAccess().onRegisterValueChangedEvent
																	.addListener(this);
				}
				if (this.mmuHdlr.getRegHdlrSystemReadAccess() != null) {
					this.mmuHdlr.getRegHdlrSystemReadAccess().onRegisterValueChangedEvent
																	.addListener(this);
				}
				if (this.mmuHdlr.getRegHdlrDomainAccessPermissions() != null) {
					this.mmuHdlr.getRegHdlrDomainAccessPermissions().onRegisterValueChangedEvent
															.addListener(this);
				}
				if (this.mmuHdlr.getRegHdlrMmuVersionConfig() != null) {
					this.mmuHdlr.getRegHdlrMmuVersionConfig().onRegisterValueChangedEvent
																	.addListener(this);
				}
			}
			else {
				// The message tells apart a missing handler from a template list of size zero.
				if (MptvTrace.IsTraceErrorsEnabled) {
					String msg = "";
					if (mmuHdlr == null) {
						msg = "mmuHdlr == null";
					}
					else {
						msg = "mmuHdlr.getListOfPageTableHdlrTemplates().size() = " + 
							Integer.toString(mmuHdlr.getListOfPageTableHdlrTemplates().size());
					}
					MptvTrace.logError("Error initializing MptvCoreHdlr: " + msg,
										"MptvCoreHdlr.init", null);
				}
			}
		}
	}

	/**Getter/Setter Methods***********************************************************************/
	
	public MptvDspTaskItem getDspTaskItem() {
		return dspTaskItem;
	}

	public MptvMmuHdlr getMmuHdlr() {
		return mmuHdlr;
	}

	public void setMmuHdlr(MptvMmuHdlr value) {
		this.mmuHdlr = value;
	}

	public MptvPteDisplayHdlrFactory getPteDisplayHdlrFactory() 
	{
		return pteDisplayHdlrFactory;
	}
	
	/**
	 * Updates the creator so new display handlers use the format, then pushes it to every display
	 * handler the MMU handler already has; mmuHdlr is dereferenced without a check, so this must
	 * only be called after init succeeded and before dispose.
	 */
	public void setIsTIStyleHexFormatEnabled(boolean value) 
	{
		this.isTIStyleHexFormatEnabled = value;
		this.pteDisplayHdlrCreator.setIsTIStyleHexFormatEnabled(value);
		for (MptvPteDisplayHdlr hdlr : mmuHdlr.getListOfPteDisplayHdlrs()) {
			hdlr.setIsTIStyleHexFormatEnabled(value);
		}
	}

	public boolean isTIStyleHexFormatEnabled() 
	{
		return isTIStyleHexFormatEnabled;
	}
	
	public MptvProperties getProperties() {
		return properties;
	}

	public String getStrCoreId() {
		return strCoreId;
	}
	
	public String getStrTargetDescription() {
		return strTargetDescription;
	}

	public boolean isAutoUpdateEnabled() {
		return isAutoUpdateEnabled;
	}

	public void setIsAutoUpdateEnabled(boolean value) {
		this.isAutoUpdateEnabled = value;
	}

	/**
	 * Without a task item the target counts as not running.
	 */
	public boolean isRunning() {
		boolean result = false;
		if (this.dspTaskItem != null) {
			result = this.dspTaskItem.getMemoryServer().targetHdlr.isRunning();
		}
		return result;
	}

	/**
	 * Without a task item the target counts as disconnected.
	 */
	public boolean isDisconnected() {
		boolean result = true;
		if (this.dspTaskItem != null) {
			result = this.dspTaskItem.getMemoryServer().targetHdlr.isDisconnected();
		}
		return result;
	}

	/**
	 * Maps getTargetState to a status-bar label; a halted target shows its PC formatted by
	 * MptvUtils.get0x8HexString.
	 */
	public String getStrTargetStatus() {
		String result = "";
		switch (getTargetState()) {
			case NOT_INITIALIZED:
				result = "Not Initialized";
				break;
			case DISCONNECTED:
				result = "Disconnected";
				break;
			case CONNECTED:
				result = "Connected";
				break;
			case HALTED:
				if (this.getDspTaskItem().getPC() >= 0) {
					result = "PC = " + MptvUtils.get0x8HexString(this.getDspTaskItem().getPC());					
				}
				else {
					result = "Halted";
				}
				break;
			case RUNNING:
				result = "Running";
				break;
		}
		return result;
	}

	/**
	 * Checks are ordered: disconnected wins over running, and running wins over halted. A
	 * connected, stopped target reports HALTED only for a PC of 0 or more; for example a PC of -1
	 * leaves it CONNECTED, while a PC of 0x100 gives HALTED.
	 */
	public EnumTargetStates getTargetState() {
		EnumTargetStates result = EnumTargetStates.CONNECTED;
		if (this.isDisconnected()) {
			result = EnumTargetStates.DISCONNECTED;
		}
		else if (this.isRunning()) {
			result = EnumTargetStates.RUNNING;
		}
		else {
			if (this.getDspTaskItem().getPC() >= 0) {
				result = EnumTargetStates.HALTED;
			}
		}
		return result;
	}

	
	/**Methods*************************************************************************************/
	
	public void getRegistersAndRefreshWhenReady() 
	{
		// Registers can only be read from a connected, stopped target, so nothing is requested
		// otherwise.
		if (isRunning() || isDisconnected()) {
			/**Register values cannot be read while the target is running or disconnected*/
			return;
		}
		else {
			// The listener is attached before the request so that a completion raised at once is
			// not missed; handleGetRegisterContextValuesCompleteEvent removes it again, which
			// makes each call a one-shot subscription ending in a full refresh.
			this.mmuHdlr.getListOfRegHandlers()
							.onGetRegisterContextValuesComplete.addListener(this);
			this.mmuHdlr.getListOfRegHandlers().getRegisterContextValues(false);
			return;
		}
	}

	/**Reads the MTPL1PTA, MTPL1PTB, and the MHT PTA+Offset -  PTnA+Offset 
    * (where n = Page Tables 1-n)*/
	 public boolean readPageTables(boolean isAllPageTableDataRequired) {
		// Returns false when the MMU configuration is unsupported or the target is running.
		// Otherwise it returns true, either after starting readMmu or after queuing register reads
		// whose completion is reported to this object.
		boolean result = true;
		if (this.mmuHdlr.isMmuConfigurationSupported()) {
			if (isRunning()) {
				result = false;
			}
			else {
				/**Check to see if additional information is required to display the Master Page Tables*/
				if (this.getProperties().getSortBy() != EnumSortOptions.VIRTUAL_START_ADRS) {
					this.getMmuHdlr().setIsAllPageTableDataRequired(true);
				}
				else {
					this.getMmuHdlr().setIsAllPageTableDataRequired(false);
				}
				this.getMmuHdlr().isAllPageTableDataRequired();
				/**Check to see if all the table descriptor registers are known*/
				boolean areTTBRegsReady = true;
				RegisterHandler lastTableAdrsRegHdlr = null;
				RegisterHandler regHdlr = null;
				for (MptvL1PageTableController ptc : this.getMmuHdlr().getListOfMasterPageTableControllers()) {
					if (ptc.getMasterPageTableHdlr().getDecoder_TableAdrs() != null) {
						if (ptc.getMasterPageTableHdlr().getDecoder_TableAdrs().getOwner() != null) {
							lastTableAdrsRegHdlr = ptc.getMasterPageTableHdlr().getDecoder_TableAdrs().getOwner();
							if (!lastTableAdrsRegHdlr.isContextValid()) {
								areTTBRegsReady = false;
							}
						}
					}
				}
				// Not ready: the domain-access register is read, then each invalid table-address
				// register other than the last one. The last one gets this object as a
				// list-read-complete listener before its read is requested, so its completion
				// cannot arrive ahead of the subscription.
				if (areTTBRegsReady == false) {
					this.mmuHdlr.getRegHdlrDomainAccessPermissions().requestRegisterRead();
					for (MptvL1PageTableController ptc : this.getMmuHdlr().getListOfMasterPageTableControllers()) {
						if (ptc.getMasterPageTableHdlr().getDecoder_TableAdrs() != null) {
							if (ptc.getMasterPageTableHdlr().getDecoder_TableAdrs().getOwner() != null) {
								regHdlr = ptc.getMasterPageTableHdlr().getDecoder_TableAdrs().getOwner();
								if ((regHdlr != lastTableAdrsRegHdlr) 
										&& (regHdlr.isContextValid() == false)) {
									regHdlr.requestRegisterRead();
								}
							}
						}
					}
					lastTableAdrsRegHdlr.onRegisterListReadCompleteEvent.addListener(this);
					lastTableAdrsRegHdlr.requestRegisterRead();
				}
				else {
					result = true;
					// All table-address registers are valid, so the MMU can be read with the
					// caller's flag.
					this.mmuHdlr.readMmu(isAllPageTableDataRequired);
				}
			}
		}
		else {
			/**Not Supported*/
			String msg = this.mmuHdlr.getStrMmuVersionConfiguration();
			if (this.onStatusRefreshRequiredEvent != null) {
				this.onStatusRefreshRequiredEvent.raise(msg, EnumStatusIcon.ERROR);
			}
			result = false;
		}
		return result;
	}
	
	
	/**HANDLERS************************************************************************************/
	
	public void handleTargetRunningEvent(EventObject sender) {
	}
	
	/**
	 * Acts only when properties exist and auto update is on; it raises the full refresh first,
	 * then lets the minimum, maximum and virtual-start address settings update for the halt.
	 */
	public void handleHaltEvent(EventObject sender, MptvHaltEventArgs args) {
		if (this.properties != null) {
			if (this.isAutoUpdateEnabled) {
				/**Request a full refresh of the views*/
				if (this.onRefreshRequiredEvent != null) {
					this.onRefreshRequiredEvent.raise();
				}
				this.properties.getMinAdrsToDisplayObj().updateOnTargetHalt();
				this.properties.getMaxAdrsToDisplayObj().updateOnTargetHalt();
				this.properties.getVirtualStartAdrsObj().updateOnTargetHalt();				
			}
		}
	}

	@Override
	public void onCExpressionEvaluationCompleteHandler(
			CExprRequestDescriptor cExprEvalRequestDescriptor) 
	{
	}

	/**
	 * Decrements the outstanding count without going below zero and announces that MMU info is
	 * ready once it reaches zero. For example, a count of 2 raises nothing on the first completion
	 * and raises on the second; at 0 every completion raises. Exceptions are logged with the
	 * request text and not rethrown.
	 */
	@Override
	public void onMemoryRequestCompleteHandler(MemoryRequestDescriptor req,
			long requestStartAdrs, 
			long requestLengthInMAUs) 
	{
		try {
			/** Always decrement the number of outstanding CCS Requests*/
			if (this.numOutstandingMemoryServerRequests > 0) {
				this.numOutstandingMemoryServerRequests--;
			}
			if (this.numOutstandingMemoryServerRequests == 0) {
				if (this.onMmuInfoReadyToDisplayEvent != null) {
					this.onMmuInfoReadyToDisplayEvent.raise();
				}
			}
		}
		catch (Exception ex) {
			MptvTrace.logException("Exception while doing memory analysis for "
									+ req.toString(), 
									"MptvCoreHdlr.OnCcsMemoryRequestCompleteHandler", 
									ex, null);
		}
	}

	/**
	 * Relays the MMU handler's ready event to this object's own listeners.
	 */
	@Override
	public void handleMmuInfoReadyEvent(EventObject sender) 
	{
		if (this.onMmuInfoReadyToDisplayEvent != null) {
			this.onMmuInfoReadyToDisplayEvent.raise();
		}
	}

	/**
	 * Both register-update paths end in forwardRegisterChangedEvent; sources that are not
	 * RegisterHandlers are ignored.
	 */
	@Override
	public void handleRegisterUpdateEvent(EventObject sender, RegisterUpdateArgs args) 
	{
		RegisterHandler regHdlr = null;
		if (sender.getSource() instanceof RegisterHandler) {
			regHdlr = (RegisterHandler) sender.getSource();
			forwardRegisterChangedEvent(regHdlr);
		}
	}

	@Override
	public void handleRegisterValueChangedEvent(EventObject sender) 
	{
		RegisterHandler regHdlr = null;
		if (sender.getSource() instanceof RegisterHandler) {
			regHdlr = (RegisterHandler) sender.getSource();
			forwardRegisterChangedEvent(regHdlr);			
		}		
	}

	/**
	 * The checks are not exclusive, so one register can raise several events. The TTBR event is
	 * raised once for each controller whose table-address decoder is owned by regHdlr, so two
	 * controllers sharing one register raise it twice. regHdlr must be non-null because equals is
	 * called on it, while null getters simply never match.
	 */
	protected void forwardRegisterChangedEvent(RegisterHandler regHdlr) 
	{
		if (regHdlr.equals(this.mmuHdlr.getRegHdlrMmuEnableConfig())) {
			if (this.onMmuEnableValueChangedEvent != null) {
				this.onMmuEnableValueChangedEvent.raise(this.mmuHdlr.isMmuEnabled());
			}
		}
		if (regHdlr.equals(this.mmuHdlr.getRegHdlrReadOnlyAccess())) {
			if (this.onMmuReadOnlyAccessFlagChangedEvent != null) {
				this.onMmuReadOnlyAccessFlagChangedEvent.raise(this.mmuHdlr.isReadOnlyAccessEnabled());
			}
		}
		if (regHdlr.equals(this.mmuHdlr.getRegHdlrSystemReadAccess())) {
			if (this.onMmuSystemReadAccessFlagChangedEvent != null) {
				this.onMmuSystemReadAccessFlagChangedEvent.raise(
						this.mmuHdlr.isSystemReadAccessEnabled());
			}
		}
		if (regHdlr.equals(this.mmuHdlr.getRegHdlrDomainAccessPermissions())) {
			if (this.onRefreshRequiredEvent != null) {
				this.onRefreshRequiredEvent.raise();
			}
		}
		MptvL1PageTableController ptc = null;
		RegisterDecoder tblAdrsDecoder = null;
		RegisterHandler ttbrRegHdlr = null;
		// The list is fetched again on each pass rather than held, so the index walks whatever
		// list the MMU handler returns now.
		for (int index = 0; index < mmuHdlr.getListOfMasterPageTableControllers().size(); index++) {
			ptc = mmuHdlr.getListOfMasterPageTableControllers().get(index);
			if (ptc != null) {
				tblAdrsDecoder = ptc.getMasterPageTableHdlr().getDecoder_TableAdrs();
				if (tblAdrsDecoder != null) {
					ttbrRegHdlr = tblAdrsDecoder.getOwner();
					if (regHdlr.equals(ttbrRegHdlr)) {
						if (this.onMmuTTBRChangedEvent != null) {
							this.onMmuTTBRChangedEvent.raise();
						}
					}
				}
			}
		}
		if (regHdlr.equals(this.mmuHdlr.getRegHdlrMmuVersionConfig())) {
			if (this.onMmuConfigurationChangedEvent != null) {
				this.onMmuConfigurationChangedEvent.raise(this.mmuHdlr.isMmuConfigurationSupported());
			}
		}
	}

	/**
	 * Removing the listener first makes the subscription from getRegistersAndRefreshWhenReady last
	 * for one completion only.
	 */
	@Override
	public void handleGetRegisterContextValuesCompleteEvent(EventObject sender) 
	{
		this.mmuHdlr.getListOfRegHandlers()
						.onGetRegisterContextValuesComplete.removeListener(this);
		if (this.onRefreshRequiredEvent != null) {
			this.onRefreshRequiredEvent.raise();
		}
	}

	/**
	 * Connection changes post a status message and then request a full refresh of the views.
	 */
	@Override
	public void handleTargetConnectedEvent(EventObject sender) 
	{
		if (this.onStatusRefreshRequiredEvent != null) {
			this.onStatusRefreshRequiredEvent.raise("Target Connected", EnumStatusIcon.INFO);
		}
		if (this.onRefreshRequiredEvent != null) {
			this.onRefreshRequiredEvent.raise();
		}
	}

	/**
	 * The same sequence as on connect, with a warning icon instead of info.
	 */
	@Override
	public void handleTargetDisconnectedEvent(EventObject sender) 
	{
		if (this.onStatusRefreshRequiredEvent != null) {
			this.onStatusRefreshRequiredEvent.raise("Target Disconnected", EnumStatusIcon.WARNING);
		}
		if (this.onRefreshRequiredEvent != null) {
			this.onRefreshRequiredEvent.raise();
		}
	}

	@Override
	public void handleMemoryUpdateEvent(EventObject sender, long startAdrs,
			long lengthInMAUs,
			boolean fullRefreshRequired) 
	{
		/**NOT Good Enough for table entries that are now pointing 
		to a L2 table or L2 tables that are now being used as L1.*/ 
		MptvL1PageTableController l1 = null;
		MptvPageTableHdlr masterPgTblHdlr = null;
		MptvPageTableHdlr pgTblHdlr = null;
		// The page table ranges are examined only when no full refresh was requested and the MMU
		// handler reports the MMU as not enabled.
		boolean isRefreshRequired = fullRefreshRequired;
		if ((isRefreshRequired == false) &&
			(!this.mmuHdlr.isMmuEnabled())) 
		{
			for (MptvL1PageTableController controller : getMmuHdlr().getListOfMasterPageTableControllers()) {
				l1  = controller;
				masterPgTblHdlr = l1.getMasterPageTableHdlr();
				if (masterPgTblHdlr != null) {
					/**First check to see if the update intersects with the Master Page Table Region*/
					if ((masterPgTblHdlr.getTableAdrs() < (startAdrs + lengthInMAUs))
							&& ((masterPgTblHdlr.getTableAdrs() + 
									(masterPgTblHdlr.getNumMausPerEntry() * masterPgTblHdlr.getNumEntries())) 
							> startAdrs))
					{
						isRefreshRequired = true;
						/**The Master Page Table Range has changed.  Perform a full refresh*/
						fullRefreshRequired = true;
					}
					else if (masterPgTblHdlr.getListOfPageTableHdlrs().size() > 0) {
						/**Then check to see if the update intersects with any of the Page Tables*/
						int index = 0;
						// After a removal the index is not advanced, because the next table has
						// shifted into the same slot; a while loop is used so the size is re-read
						// after each removal.
						while (index < masterPgTblHdlr.getListOfPageTableHdlrs().size()) {
							pgTblHdlr = masterPgTblHdlr.getListOfPageTableHdlrs().get(index);
							if ((pgTblHdlr.getTableAdrs() < (startAdrs + lengthInMAUs))
									&& ((pgTblHdlr.getTableAdrs() + 
											(pgTblHdlr.getNumMausPerEntry() * pgTblHdlr.getNumEntries()))
											> startAdrs))
							{
								isRefreshRequired = true;
								/**Remove the page table and invalidate its memory*/
								masterPgTblHdlr.getListOfPageTableHdlrs().remove(index); 
								pgTblHdlr.flush();
							}
							else {
								index++;
							}
						}
					}
				}
				// Once isRefreshRequired is set it stays set, so every later controller in the
				// loop also raises the physical-memory event, each time with the current
				// full-refresh flag.
				if (isRefreshRequired) {
					if (this.onPhysicalMemoryUpdateEvent != null) {
						this.onPhysicalMemoryUpdateEvent.raise(fullRefreshRequired);
					}
				}
			}
		}
	}

	@Override
	public void handleRegisterRequestCompleteEvent(EventObject sender,
			EnumRegisterRequestType requestType) 
	{
	}

	@Override
	public void handleRegisterRequestCompleteEvent(EventObject sender,
			RegisterUpdateArgs args) {
	}

	/****************************************************************************
	 * DISPOSE
	 ****************************************************************************/
	public boolean isDisposed() {
		return isDisposed;
	}

	/**
	 * Runs once, guarded by isDisposed. It unsubscribes from the task item and the MMU handler's
	 * register events, disposes the MMU handler before the factories it was built with, then
	 * disposes and nulls each event object. The volatile flag is written last, so another thread
	 * sees true only after teardown. Methods that dereference mmuHdlr must not be called
	 * afterwards.
	 */
	public void dispose() 
	{		
		if (!this.isDisposed) {
			this.dspTaskItem.onMemoryUpdateEvent.removeListener(this);
			this.dspTaskItem.onTargetRunningEvent.removeListener(this);
			this.dspTaskItem.onTargetHaltedEvent.removeListener(this);
			this.dspTaskItem.onTargetConnected.removeListener(this);
			this.dspTaskItem.onTargetDisconnected.removeListener(this);
			// The register listeners added in init() are removed here.
			if (this.mmuHdlr != null) {
				if (this.mmuHdlr.onMmuInfoReadyEvent != null) {
					this.mmuHdlr.onMmuInfoReadyEvent.removeListener(this);
				}
				if (this.mmuHdlr.getRegHdlrMmuEnableConfig() != null
						&&
					this.mmuHdlr.getRegHdlrMmuEnableConfig().onRegisterValueChangedEvent != null) 
				{
					this.mmuHdlr.getRegHdlrMmuEnableConfig()
								.onRegisterValueChangedEvent.removeListener(this);
				}
				if (this.mmuHdlr.getRegHdlrReadOnlyAccess() != null
						&&
					this.mmuHdlr.getRegHdlrReadOnlyAccess().onRegisterValueChangedEvent != null) 
				{
					this.mmuHdlr.getRegHdlrReadOnlyAccess()
						.onRegisterValueChangedEvent.removeListener(this);
				}
				if (this.mmuHdlr.getRegHdlrSystemReadAccess() != null
						&&
					this.mmuHdlr.getRegHdlrSystemReadAccess().onRegisterValueChangedEvent != null) 
				{
					this.mmuHdlr.getRegHdlrSystemReadAccess()
						.onRegisterValueChangedEvent.removeListener(this);
				}
				if (this.mmuHdlr.getRegHdlrDomainAccessPermissions() != null
						&&
					this.mmuHdlr.getRegHdlrDomainAccessPermissions().onRegisterValueChangedEvent != null) 
				{
					this.mmuHdlr.getRegHdlrDomainAccessPermissions()
						.onRegisterValueChangedEvent.removeListener(this);
				}
				if (this.mmuHdlr.getRegHdlrMmuVersionConfig() != null
						&&
					this.mmuHdlr.getRegHdlrMmuVersionConfig().onRegisterValueChangedEvent != null) 
				{
					this.mmuHdlr.getRegHdlrMmuVersionConfig()
						.onRegisterValueChangedEvent.removeListener(this);
				}
				// The MMU handler is disposed only if it has not already disposed itself.
				if (this.mmuHdlr.isDisposed() == false) {
					this.mmuHdlr.dispose();
				}
				this.mmuHdlr = null;
			}
			// Each owned factory and event object follows the same pattern: dispose it if it is
			// present and not yet disposed, then drop the reference.
			if (this.pteDisplayHdlrFactory != null) {
				if (this.pteDisplayHdlrFactory.isDisposed() == false) {
					this.pteDisplayHdlrFactory.dispose();
				}
			}
			this.pteDisplayHdlrFactory = null;
			if (this.pageTableEntryHdlrFactory != null) {
				if (this.pageTableEntryHdlrFactory.isDisposed() == false) {
					this.pageTableEntryHdlrFactory.dispose();
				}
			}
			this.pageTableEntryHdlrFactory = null;
			if (this.pageTableHdlrFactory != null) {
				if (this.pageTableHdlrFactory.isDisposed() == false) {
					this.pageTableHdlrFactory.dispose();
				}
			}
			this.pageTableHdlrFactory = null;
			if (this.adrsRegionFactory != null) {
				if (this.adrsRegionFactory.isDisposed() == false) {
					this.adrsRegionFactory.dispose();
				}
			}
			this.adrsRegionFactory = null;
			if (this.onMmuEnableValueChangedEvent != null) {
				if (this.onMmuEnableValueChangedEvent.isDisposed() == false) {
					this.onMmuEnableValueChangedEvent.dispose();
				}
			}
			this.onMmuEnableValueChangedEvent = null;
			if (this.onMmuReadOnlyAccessFlagChangedEvent != null) {
				if (this.onMmuReadOnlyAccessFlagChangedEvent.isDisposed() == false) {
					this.onMmuReadOnlyAccessFlagChangedEvent.dispose();
				}
			}
			this.onMmuReadOnlyAccessFlagChangedEvent = null;
			if (this.onMmuSystemReadAccessFlagChangedEvent != null) {
				if (this.onMmuSystemReadAccessFlagChangedEvent.isDisposed() == false) {
					this.onMmuSystemReadAccessFlagChangedEvent.dispose();
				}
			}
			this.onMmuSystemReadAccessFlagChangedEvent = null;
			if (onMmuTTBRChangedEvent != null) {
				if (onMmuTTBRChangedEvent.isDisposed() == false) {
					onMmuTTBRChangedEvent.dispose();
				}
			}
			onMmuTTBRChangedEvent = null;
			if (this.onMmuConfigurationChangedEvent != null) {
				if (this.onMmuConfigurationChangedEvent.isDisposed() == false) {
					this.onMmuConfigurationChangedEvent.dispose();
				}
			}
			this.onMmuConfigurationChangedEvent = null;
			if (this.onPhysicalMemoryUpdateEvent != null) {
				if (this.onPhysicalMemoryUpdateEvent.isDisposed() == false) {
					this.onPhysicalMemoryUpdateEvent.dispose();
				}
			}
			this.onPhysicalMemoryUpdateEvent = null;
			if (this.onMmuInfoReadyToDisplayEvent != null) {
				if (this.onMmuInfoReadyToDisplayEvent.isDisposed() == false) {
					this.onMmuInfoReadyToDisplayEvent.dispose();
				}
			}
			this.onMmuInfoReadyToDisplayEvent = null;
			if (this.onRefreshRequiredEvent != null) {
				if (this.onRefreshRequiredEvent.isDisposed() == false) {
					this.onRefreshRequiredEvent.dispose();
				}
			}
			this.onRefreshRequiredEvent = null;
			if (this.onStatusRefreshRequiredEvent != null) {
				if (this.onStatusRefreshRequiredEvent.isDisposed() == false) {
					this.onStatusRefreshRequiredEvent.dispose();
				}
			}
			this.onStatusRefreshRequiredEvent = null;
			this.isDisposed = true;
		}
	}

}
