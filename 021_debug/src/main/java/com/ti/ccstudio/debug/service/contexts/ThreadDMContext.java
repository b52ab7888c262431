package com.ti.ccstudio.debug.service.contexts;

import com.ti.ccstudio.debug.CCSDebugPlugin;
import com.ti.ccstudio.debug.IDebugFilter;
import com.ti.ccstudio.debug.internal.MRUProgramsList;
import com.ti.ccstudio.debug.internal.SyncRequestTracker;
import com.ti.ccstudio.debug.internal.memory.CCSMemoryBlockRetrieval;
import com.ti.ccstudio.debug.launch.CPUWrapper;
import com.ti.ccstudio.debug.service.IDSBackendService;
import com.ti.ccstudio.debug.service.data.MemoryPagesDMData;
import com.ti.debug.engine.IDspTask;
import com.ti.debug.engine.IDspUser;
import com.ti.debug.engine.IProcessorInfo;
import com.ti.debug.engine.ISymbolInfoList;
import com.ti.debug.engine.ITargetConnection;
import com.ti.debug.engine.events.types.IBooleanEventListener;
import com.ti.debug.engine.events.types.IStringEventListener;
import com.ti.xpcom.XPCOMException;

import java.math.BigInteger;

import org.eclipse.cdt.debug.core.model.provisional.IRecurringDebugContext;
import org.eclipse.cdt.dsf.concurrent.DataRequestMonitor;
import org.eclipse.cdt.dsf.concurrent.RequestMonitor;
import org.eclipse.cdt.dsf.concurrent.ThreadSafe;
import org.eclipse.cdt.dsf.datamodel.DMContexts;
import org.eclipse.cdt.dsf.debug.model.DsfMemoryBlockRetrieval;
import org.eclipse.cdt.dsf.debug.service.IBreakpoints;
import org.eclipse.cdt.dsf.debug.service.IDisassembly;
import org.eclipse.cdt.dsf.debug.service.IMemory;
import org.eclipse.cdt.dsf.debug.service.IModules;
import org.eclipse.cdt.dsf.debug.service.IRunControl;
import org.eclipse.cdt.dsf.debug.service.ISourceLookup;
import org.eclipse.cdt.dsf.service.DsfSession;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.model.IMemoryBlockRetrieval;

/**
 * DSF execution context object for a single thread. Parent of several other
 * context types.
 * 
 */
public class ThreadDMContext extends BaseExecutionNodeDMContext 
								implements IRunControl.IExecutionDMContext, 
										   IDisassembly.IDisassemblyDMContext,
										   IMemory.IMemoryDMContext,
										   IRecurringDebugContext,
										   IModules.ISymbolDMContext,
										   IBreakpoints.IBreakpointsTargetDMContext,
										   ISourceLookup.ISourceLookupDMContext,
										   IDSBackendService.IDSTaskContext{
	

	// Task represented by this thread
	private final IDspTask task;	
	private final IDspUser user;

	private final String displayName;
	private final CPUWrapper cpuWrapper;
	private final Boolean capableExecutionControl; 

	private MemoryPagesDMData memoryPages;
	private boolean refreshMemoryData = true;
	Object memoryPagesLock = new Object();

	private MemoryDMContext memoryDMContext;
	Object memoryDMContextLock = new Object();
	
	private DsfMemoryBlockRetrieval memoryBlockTrieval = null;
	
	// The context data for symbol management
	private ModulesDMContext modulesDMContext;
	Object modulesDMContextLock = new Object();	

	private DisassemblyDMContext disassemblyDMContext;
	Object disassemblyDMContextLock = new Object();

	private StackDMContext stackDMContext;
	Object stackDMContextLock = new Object();
	
	private ICCSExecutionDMContext executionDMContext;
	Object executionDMContextLock = new Object();

	@ThreadSafe
	private BreakpointManagerDMContext  bpManagerCtx = null;
	private Object bpManagerCtxLock = new Object();
	
	@ThreadSafe
	private SourceLookupDMContext sourceLookupDMCtx = null;
	private Object sourceLookupCtxLock = new Object();
	
	@ThreadSafe
	private PropertiesDMContext propertiesDMCtx = null;
	private Object propertiesCtxLock = new Object();
	
	// An accessor to the raw target I/O services.
	TargetIO targetIO = null;

	// Flag that indicates whether the profile clock is visible
	private boolean profileClockVisible = false;
	
	// Task representing the same physical processor on which threads are running in OS mode.
	private ThreadDMContext phisicalParent; 
	/**
	 * Boxed flag that dispose() and isDisposed() lock on. The assignment to true in dispose()
	 * replaces the object, so callers entering afterwards lock a different instance than earlier
	 * ones.
	 */
	private Boolean disposed = false; 
	
	
	@ThreadSafe	private OSDebuggingDMContext osDebuggingDMContext;
	Object osDebuggingDMContextLock = new Object();
	
	// Virtual container for this thread
	private IVurtualDMContainer defaultParent;
	
	/**
	 * Construct DSF context object for a debug task.
	 * 
	 * @param sessionId
	 *            DSF session identifier.
	 * @param appDMContext
	 *            Application context parent of this task.
	 * @param initialGroupDMContext initial container to attach to
	 * @param dspTask
	 *            Underlying debug engine interface of the task.
	 * @param phisicalParent Task representing the same processor as this task. 
	 */
	public ThreadDMContext(String sessionId, 
			ApplicationDMContext appDMContext, 
			IVurtualDMContainer initialGroupDMContext, 
			IDspTask dspTask, ThreadDMContext phisicalParent) {	
		
		// The task's full path name becomes the context id. It is also the display name and the
		// key used to look up the CPU wrapper.
		super(sessionId, dspTask.getFullPathName(), appDMContext, initialGroupDMContext);
		
		task = dspTask;
		user = dspTask.createDspUser();
		
		displayName = getId();
		// Decided once at construction. It fixes which execution context type
		// getExecutionDMContext() creates for the life of this object.
		capableExecutionControl = user.capableExecutionControl();
		
		cpuWrapper = appDMContext.getCPUWrapper(getId());
		
		this.phisicalParent = phisicalParent;

		// initialize child objects
		getExecutionDMContext();
		getModulesDMContext();
		initTargetIO();
		getBreakpointManagerDMContext();
	}
	
	/**
	 * @return a disposed state of the object 
	 */
	public boolean isDisposed(){
		synchronized(disposed) {
			return disposed;
		}
	}
	
	/**
	 * Disposes the object
	 */
	@ThreadSafe
	public void dispose(){
		// Children are released in this order, each under its own lock where one exists. Nulling
		// the fields means a later getter call will recreate a fresh child rather than return a
		// disposed one.
		synchronized(disposed) {
			if (targetIO != null) {
				targetIO.dispose();
				targetIO = null;
			}
			
			synchronized(bpManagerCtxLock){
				if(bpManagerCtx != null){
					bpManagerCtx.dispose();
					bpManagerCtx = null;
				}
			}
			
			synchronized(modulesDMContextLock){
				if (modulesDMContext != null) {
					modulesDMContext.dispose();
					modulesDMContext = null;
				}
			}
			
			synchronized(disassemblyDMContextLock){
				if (disassemblyDMContext != null) {
					disassemblyDMContext.dispose();
					disassemblyDMContext = null;
				}
			}
			
			// Released without taking memoryDMContextLock.
			if(memoryDMContext!= null){
				memoryDMContext.dispose();
				memoryDMContext = null;
			}
			
			disposed = true;
		}
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.cdt.dsf.datamodel.AbstractDMContext#getAdapter(java.lang.Class)
	 */
	@Override
	@SuppressWarnings("unchecked")
	public Object getAdapter(@SuppressWarnings("rawtypes") Class adapterType) {
		// The memory block retrieval is created on the first request for it.
		if (adapterType == IMemoryBlockRetrieval.class || adapterType == DsfMemoryBlockRetrieval.class){
			return getMemoryBlockRetrieval();
		}
		else if (adapterType == IRecurringDebugContext.class){
			return this;
		}
		else {
			return super.getAdapter(adapterType);
		}
	}
	
	
	/**
	 * Returns the display name for this context.
	 */
	@Override
	@ThreadSafe
	public String getDisplayName() {
		return displayName;
	}	
	
	/**
	 * Returns the underline technology specific object representing the task.
	 */
	@Override
	public IDspTask getTask() {
		return task;
	}	

	/**
	 * Returns the underline technology specific object for the task.
	 */
	@ThreadSafe
	public IDspUser getUser() {
		return user;
	}	

	/** 
	 * Returns the memory pages and memory page names object for the
	 * task represented by this object.
	 */
	@ThreadSafe
	public MemoryPagesDMData getMemoryPagesDMData() {
		synchronized(memoryPagesLock) {
			
			try{
				// A connection status other than CONNECTED or WAITING_TO_CONNECT marks the cached
				// pages stale. The next call made while connected then drops them and rebuilds
				// them from the user, so page data is fetched once per connection.
				ITargetConnection.ConnectionStatus connStatus = getTask().getTargetConnection().getConnectionStatus2();
				boolean bConnectState = (connStatus == ITargetConnection.ConnectionStatus.CONNECTED || connStatus == ITargetConnection.ConnectionStatus.WAITING_TO_CONNECT);
				if(! bConnectState) refreshMemoryData = true;
				if(bConnectState && refreshMemoryData){
					refreshMemoryData = false;
					memoryPages = null;
				}
			}
			catch (XPCOMException e) { return memoryPages;}
			
			
			// Built lazily under memoryPagesLock, so concurrent callers share one instance per
			// connection.
			if (memoryPages == null) {
				memoryPages = new MemoryPagesDMData(getUser());
			}
			return memoryPages;
		}
	}
	
	/**
	 * Returns the name of the memory page.
	 * @param memoryPage the memory page you want to know the name of.
	 */
	public String getMemoryPageName(int memoryPage) {
		MemoryPagesDMData memoryData = getMemoryPagesDMData();
		if (memoryData != null) {
			return memoryData.getMemoryPageName(memoryPage);
		} else {
			return "";
		}
	}

	/**
	 * Returns the index of the memory page.
	 * @param memPageName the memory page you want to know the index of.
	 */
	public int getMemoryPageIndex(String memPageName) {
		// An empty or null page name maps to index 0 without consulting the memory page data.
		if (memPageName == null || memPageName.length() == 0) {
			return 0;
		}
		else {
			MemoryPagesDMData memoryData = getMemoryPagesDMData();
			if (memoryData != null) {
				return memoryData.getMemoryPageIndex(memPageName);
			} else {
				return 0;
			}
		}
	}
	
	/**
	 * Returns the memory page names.
	 */
	public String[] getMemorySpaces() {
		MemoryPagesDMData memoryData = getMemoryPagesDMData();
		if (memoryData != null) {
			String[] names = memoryData.getMemoryPageNames();
			// Callers always get a non-null array; a missing or empty name list becomes a
			// zero-length array.
			if (names != null && names.length != 0) {
				return names;
			}
			else {
				return new String[0];
			}
		} else {
			return new String[0];
		}
	}

	/**
	 * Return a reference to the memory context.  
	 */
	@ThreadSafe
	public MemoryDMContext getMemoryDMContext() {
		synchronized(memoryDMContextLock) {
			if (memoryDMContext == null) {
				memoryDMContext = new MemoryDMContext(this);
			}
			return memoryDMContext;
		}			
	}
	
	public DsfMemoryBlockRetrieval getMemoryBlockRetrieval(){
		try{
			// Created on first request only when an ancestor application context with a launch and
			// a live DSF session exist. Otherwise null is returned and creation is retried on the
			// next call. This path takes no lock.
			if(memoryBlockTrieval == null ){
				ApplicationDMContext appCtx = DMContexts.getAncestorOfType(this, ApplicationDMContext.class);
				if(appCtx != null && appCtx.launch != null){
					DsfSession session = DsfSession.getSession(this.getSessionId());
					if(session != null){
						memoryBlockTrieval = new CCSMemoryBlockRetrieval("com.ti.ccstudio.debug.debugModel", appCtx.launch.getLaunchConfiguration(), session);				
					}
				}
			}
		}catch (DebugException e) {
			// On failure to create, the field is still null unless an earlier call succeeded, so
			// null is returned.
			return memoryBlockTrieval;			
		}

		
		return memoryBlockTrieval;
	}

	
	/**
	 * Return a reference to the modules context.
	 */
	@ThreadSafe
	public ModulesDMContext getModulesDMContext(){
		synchronized(modulesDMContextLock){
			if(modulesDMContext == null){
				modulesDMContext = new ModulesDMContext(this);
			}
			return modulesDMContext;
		}
	}
	
	/**
	 * @return returns a Disassembly context. 
	 */
	@ThreadSafe
	public DisassemblyDMContext getDisassemblyDMContext(){
		synchronized (disassemblyDMContextLock) {
			if(disassemblyDMContext == null){
				disassemblyDMContext = new DisassemblyDMContext(this);
			}
			return disassemblyDMContext;			
		}
	}
	
	/**
	 * @return returns a stack context.
	 */
	@ThreadSafe
	public StackDMContext getStackDMContext(){
		synchronized (stackDMContextLock) {
			if(stackDMContext == null){
				stackDMContext = new StackDMContext(this);
			}
			return stackDMContext;			
		}		
	}

	/**
	 * @return returns an execution context.
	 */
	@ThreadSafe
	public ICCSExecutionDMContext getExecutionDMContext(){
		synchronized (executionDMContextLock) {
			if (executionDMContext == null) {
				// A task without execution control gets a context of a different type, so
				// getFullExecutionDMContext() returns null for it.
				if(capableExecutionControl){
					executionDMContext = new FullExecutionDMContext(this);
				}
				else{
					executionDMContext = new NonDebugExecutionDMContext(this);
				}
			}
			
			return executionDMContext;
		}
	}

	/**
	 * @return returns a full execution context, or null if the task has no execution control.
	 */
	@ThreadSafe
	public ICCSFullExecutionDMContext getFullExecutionDMContext(){
		ICCSExecutionDMContext ctx = getExecutionDMContext();

		// Null here means the task was constructed without execution control capability.
		if (ctx instanceof ICCSFullExecutionDMContext) {
			return (ICCSFullExecutionDMContext)ctx;
		}
		else {
			return null;
		}
	}
	
	protected void initTargetIO() {
		// can be overwritten in a master context
		targetIO = new TargetIO(this);
	}
	
	@ThreadSafe
	public BreakpointManagerDMContext getBreakpointManagerDMContext(){
		synchronized(bpManagerCtxLock){
			if(bpManagerCtx == null){
				bpManagerCtx = new BreakpointManagerDMContext(this);
			}
			return bpManagerCtx;
		}
	}
	
	@ThreadSafe
	public SourceLookupDMContext getSourceLookupDMContext() {
		synchronized (sourceLookupCtxLock) {
			if (sourceLookupDMCtx == null) {
				sourceLookupDMCtx = new SourceLookupDMContext(this);
			}
			return sourceLookupDMCtx;
		}
	}
	
	@ThreadSafe
	public PropertiesDMContext getPropertiesDMContext() {
		synchronized (propertiesCtxLock) {
			if (propertiesDMCtx == null) {
				propertiesDMCtx = new PropertiesDMContext(this);
			}
			return propertiesDMCtx;
		}
	}
	
	
	////////////////////////////////////////////////////////////////
	// IModules/ISymbols
	////////////////////////////////////////////////////////////////
	
	/**
	 * Loads a program file on this task.
	 * 
	 * @param program file name to load.
	 * @param rm asynchronous call result.
	 */
	public void loadProgram(final String program, final RequestMonitor rm) {
		CCSDebugPlugin.debug( "DS: load program: " + getId() + ":" + program, IDebugFilter.MODULES);
		// The file is recorded as most recently used before the load is requested, so it is
		// recorded even if the request later fails.
		MRUProgramsList.instance().addTop( new MRUProgramsList.SerializedData(program) );
		try {
			task.getSymbolManager().requestFileLoad(program, new IStringEventListener() {
				public void onEvent(String errorMessage) {					
					// Every completion decrements the load-program counter of the sync tracker,
					// whatever the outcome.
					SyncRequestTracker.getTracker().dec(SyncRequestTracker.RTYPE.loadProgram);
					CCSDebugPlugin.debug( "DS: on program loaded :" + errorMessage, IDebugFilter.MODULES);
					onStringRequestCompleted(errorMessage, rm, 20003);
				}
			});
		} catch (XPCOMException e) {
			CCSDebugPlugin.failRequest(rm, 20003, e);
		}		
	}
	
	/**
	 * Loads a symbol file on this task.
	 * 
	 * @param symbol file name to load.
	 * @param rm asynchronous call result.
	 */
	public void loadSymbol(final String symbol, final long codeOffset, final long dataOffset, final RequestMonitor rm) {
		CCSDebugPlugin.debug( "DS: load symbol: " + getId() + ":" + symbol + ",codeOffest=" + codeOffset + ",dataOffset=" + dataOffset, IDebugFilter.MODULES);
		MRUProgramsList.instance().addTop( new MRUProgramsList.SerializedData(symbol, true, false, codeOffset, dataOffset) );
		try {
			// Zero offsets choose the plain load request. Any non-zero code or data offset uses
			// the offset-aware variant.
			if ((codeOffset == 0) && (dataOffset == 0)) {
				task.getSymbolManager().requestSymbolLoad(symbol,  new IStringEventListener() {
					public void onEvent(String errorMessage) {					
						SyncRequestTracker.getTracker().dec(SyncRequestTracker.RTYPE.loadProgram);
						CCSDebugPlugin.debug("DS: on symbol loaded :" + errorMessage, IDebugFilter.MODULES);
						onStringRequestCompleted(errorMessage, rm, 20003);
					}
				});
			} else {
				task.getSymbolManager().requestSymbolLoadWithOffset(symbol, codeOffset, dataOffset, new IStringEventListener() {
					public void onEvent(String errorMessage) {
						SyncRequestTracker.getTracker().dec(SyncRequestTracker.RTYPE.loadProgram);
						CCSDebugPlugin.debug("DS: on symbol loaded :" + errorMessage, IDebugFilter.MODULES);
						onStringRequestCompleted(errorMessage, rm, 20003);						
					}
				});
			}
		} catch (XPCOMException e) {
			CCSDebugPlugin.failRequest(rm, 20003, e);
		}
	}
	
	/**
	 * Adds a symbol file on this task.
	 * 
	 * @param symbol file name to add.
	 * @param rm asynchronous call result.
	 */
	public void addSymbol(final String symbol, final long codeOffset, final long dataOffset, final RequestMonitor rm) {
		CCSDebugPlugin.debug( "DS: add symbol: " +
		                       getId() + ":" +
		                       symbol + ",codeOffest=" +
		                       codeOffset + ",dataOffset=" + dataOffset, IDebugFilter.MODULES);

		// Recorded as a symbol entry marked as added. reloadProgramOrSymbols() uses this flag to
		// replay it through addSymbol().
		MRUProgramsList.instance().addTop( new MRUProgramsList.SerializedData(symbol, true, true, codeOffset, dataOffset) );
		try {
			// Same offset rule as in loadSymbol(): both zero selects the plain request.
			if ((codeOffset == 0) && (dataOffset == 0)) {
				task.getSymbolManager().requestSymbolAdd(symbol, new IStringEventListener() {
					public void onEvent(String errorMessage) {							
						SyncRequestTracker.getTracker().dec(SyncRequestTracker.RTYPE.loadProgram);
						CCSDebugPlugin.debug("DS: on symbol add :" + errorMessage, IDebugFilter.MODULES);
						onStringRequestCompleted(errorMessage, rm, 20003);
					}
				});
			} else {
				task.getSymbolManager().requestSymbolAddWithOffset(symbol, codeOffset, dataOffset,	new IStringEventListener() {
					public void onEvent(String errorMessage) {
						CCSDebugPlugin.debug("DS: on symbol add :" + errorMessage, IDebugFilter.MODULES);
						SyncRequestTracker.getTracker().dec(SyncRequestTracker.RTYPE.loadProgram);
						onStringRequestCompleted(errorMessage, rm, 20003);
					}
				});				
			}
		} catch (XPCOMException e) {
			CCSDebugPlugin.failRequest(rm, 20003, e);
		}
	}	
	
	/**
	 * Reloads MRU program.
	 * 
	 * @param rm asynchronous call result.
	 */
	public void reloadProgram(final RequestMonitor rm) {
		CCSDebugPlugin.debug("DS: reload program", IDebugFilter.MODULES);
		// With no most recently used program, the monitor completes successfully and nothing is
		// loaded.
		String program = getModulesDMContext().getMRUProgram();
		if (program != null) {
			loadProgram(program, rm);
		} else {
			rm.done();
		}
	}	
	
	/**
	 * Removes symbol file from this task.
	 * 
	 * @param symbol file name to remove.
	 * @param rm asynchronous call result.
	 */
	public void removeSymbols(final String symbol, final RequestMonitor rm) {
		CCSDebugPlugin.debug("DS: remove symbols", IDebugFilter.MODULES);
		try {
			getTask().getSymbolManager().requestSymbolRemove(symbol, new IStringEventListener() {
				public void onEvent(String errorMessage) {
					CCSDebugPlugin.debug("DS: on symbol removed:" + errorMessage, IDebugFilter.MODULES);
					SyncRequestTracker.getTracker().dec(SyncRequestTracker.RTYPE.removeSymbols);
					onStringRequestCompleted(errorMessage, rm, 20003);
				}
			});
		} catch (XPCOMException e) {
			// A synchronous failure is reported with code 10004, but a failed completion is
			// reported with 20003.
			CCSDebugPlugin.failRequest(rm, 10004, e);
		}		
	}
	
	/**
	 * Removes all symbol files from this task.
	 * 
	 * @param rm asynchronous call result.
	 */
	public void removeAllSymbols(final RequestMonitor rm) {
		CCSDebugPlugin.debug("DS: remove all symbols", IDebugFilter.MODULES);
		try {
			getTask().getSymbolManager().requestSymbolUnload(new IStringEventListener() {
				public void onEvent(String errorMessage) {
					CCSDebugPlugin.debug("DS: on all symbols revmoed:" + errorMessage, IDebugFilter.MODULES);
					SyncRequestTracker.getTracker().dec(SyncRequestTracker.RTYPE.removeAllSymbols);
					onStringRequestCompleted(errorMessage, rm, 20003);
				}
			});
		} catch (XPCOMException e) {
			CCSDebugPlugin.failRequest(rm, 10004, e);
		}
	}
	
	
	/**
	 * Verifies program on this task.
	 * 
	 * @param program file name to verify.
	 * @param rm asynchronous call result.
	 */
	public void verifyProgram(final String program, final RequestMonitor rm) {
		CCSDebugPlugin.debug( "DS: verify program: " + getId() + ":" + program, IDebugFilter.MODULES);
		// Verification also moves the program to the top of the most recently used list.
		MRUProgramsList.instance().addTop( new MRUProgramsList.SerializedData(program) );
		try {
			task.getSymbolManager().requestProgramVerify(program, new IStringEventListener() {
				public void onEvent(String errorMessage) {					
					SyncRequestTracker.getTracker().dec(SyncRequestTracker.RTYPE.loadProgram);
					CCSDebugPlugin.debug("DS: on verify program :" + errorMessage, IDebugFilter.MODULES);
					onStringRequestCompleted(errorMessage, rm, 20003);
				}
			});
		} catch (XPCOMException e) {
			CCSDebugPlugin.failRequest(rm, 20003, e);
		}
	}
	
	
	/**
	 * Reloads MRU symbol.
	 * 
	 * @param rm asynchronous call result.
	 */	
	public void reloadSymbol(RequestMonitor rm) {
		// not implemented
		rm.done();
	}
	
	/**
	 * Reloads MRU program or symbol.
	 * 
	 * @param filePath file name to load.
	 * @param rm asynchronous call result.
	 */	
	public void reloadProgramOrSymbols(String filePath, RequestMonitor rm) {
		CCSDebugPlugin.debug("DS: reloadProgramOrSymbols", IDebugFilter.MODULES);
		// Entries recorded as symbols are replayed as additions with their stored offsets; all
		// others are loaded as programs. A path with no entry completes without work.
		MRUProgramsList.SerializedData pdata = MRUProgramsList.instance().get(filePath);
		if( pdata != null ){
			if( pdata.isSymbol() ){
				addSymbol(filePath, pdata.getCodeOffset(), pdata.getDataOffset(), rm);
			} 
			else {
				loadProgram(filePath, rm);
			}
		} 
		else {		
			rm.done();
		}
	}
	
	/**
	 * Returns symbol package that contains symbol information for the task.
	 */
	public ISymbolInfoList getSymbols(BigInteger startAddr, 
			BigInteger endAddr,
			int memPage ) {
		try {
			// Addresses are narrowed with intValue(), so bits above the low 32 are dropped. For
			// example, 0x1_0000_0010 becomes 0x10.
			return getTask().getSymbolManager().getSymbolPackage().lookupSymbols(startAddr.intValue(), endAddr.intValue(), memPage);
		} catch (XPCOMException e) {
			return null;
		}
	}

	
	/**
	 * Returns whether a task can be connected to a target.
	 * Results is forwarded to a data request monitor as a boolean object. 
	 */
	public void canConnect(DataRequestMonitor<Boolean> rm) {
		// Enable to connect only if debug server supports disconnect
		// and debug servers are not connecting or disconnecting.
		rm.setData(getTask().getTargetConnection().disconnectCapable()
				&& !getExecutionDMContext().isDisconnecting()
				&& !getExecutionDMContext().isConnecting());
		// Completes synchronously; the result is only the capability and state check, with no
		// target access.
		rm.done();
	}	
	
	/**
	 * Connects a task to the processor.
	 */
	public void connect(final RequestMonitor rm) {
		// Targets that cannot disconnect are treated as always connected, and the monitor
		// completes with success.
		if(!getTask().getTargetConnection().disconnectCapable()){
			rm.done();
			return;
		}
		if(CCSDebugPlugin.DEBUG) CCSDebugPlugin.debug("DS: targetConnect " + displayName, IDebugFilter.DEBUG_SERVER);
		
		getTask().getTargetConnection().targetConnect(new IBooleanEventListener() {
			public void onEvent(boolean succeeded) {
				// The engine reports only a boolean. The message passed here is not forwarded by
				// onBooleanRequestCompleted.
				onBooleanRequestCompleted(succeeded, rm, 20002, 
						"Failed to connect to target " + getId());
			}
		});
	}	
	
	/**
	 * Runs an execution pointer to main.
	 */	
	public void runToMain(final RequestMonitor rm){
		try {
			getUser().goMain(new IStringEventListener() {
				public void onEvent(String errorMessage) {
					CCSDebugPlugin.debug("DS: ongoMain ", IDebugFilter.RUNCONTROL);
					onStringRequestCompleted(errorMessage, rm, 10004);				
				}
			});
		} catch (XPCOMException e) {
			CCSDebugPlugin.failRequest(rm, 10004, e);
		}
	}
	

	/**
	 * Restores debug state of a task.
	 */
	public void restoreDebugState(final RequestMonitor rm){
		try{
			// The monitor is completed even if restoring throws. The exception still propagates to
			// the caller after done().
			getTask().getTargetConnection().restoreDebugState();
		}
		finally{
			rm.done();
		}
	}
	
	/**
	 * Allows to load a program on a task.
	 */
	public boolean canLoadProgram() {
		try {
			return getTask().getSymbolManager().isProgramLoadAllowed();	
		} catch (XPCOMException e) {
			return false;
		}
	}
	
	/**
	 * Allows to reload a program on a task.
	 */
	public boolean canReloadProgram() {
		try {
			boolean enabled = canLoadProgram();
			if(enabled){
				// Reload also needs a remembered program, not just load permission.
				enabled = getModulesDMContext().getMRUProgram() != null;				
			}
			return enabled;
		} catch (XPCOMException e) {
			return false;
		}
	}
	
	public boolean canReloadSymbol() {
		// Not supported yet.
		return false;
	}
	
	/**
	 * Returns whether all loaded symbol files can be removed from a task.
	 */
	public boolean canRemoveAllSymbols() {
		return getModulesDMContext().getNumSymbolFiles() > 0;
	}

	/**
	 * Returns whether a program verification can be run on the task.
	 */
	public boolean canVerifyProgram() {
		try {
			return getTask().getSymbolManager().isProgramVerifyAllowed();
		} catch (XPCOMException e) {
			return false;
		}
	}
	
	/**
	 * Handles a string request completion.
	 * 
	 * @param errorMessage error message, null for success.
	 * @param rm asynchronous call result.
	 * @param failureCode status code for failure.
	 */
	private void onStringRequestCompleted(String errorMessage, RequestMonitor rm, int failureCode) {
		// Both null and empty messages count as success; any non-empty text fails the request with
		// the given code.
		if (errorMessage != null && errorMessage.length() > 0) {
			CCSDebugPlugin.failRequest(rm, failureCode, errorMessage);
		} else {
			rm.done();
		}
	}	

	/**
	 * Handles boolean request completion.
	 * 
	 * @param succeeded success indicator.
	 * @param rm asynchronous call result.
	 * @param failureCode status code for failure.
	 * @param errorMessage to include in the error.
	 */
    private void onBooleanRequestCompleted(boolean succeeded, RequestMonitor rm,  int failureCode, String errorMessage) { 
    	if (!succeeded) {
    		CCSDebugPlugin.failRequest(rm, failureCode);
    	} else {
    		rm.done();
    	}
    } 
    
    /*
	 * Return a reference to the CPUWrapper object of this task.
	 */
	public CPUWrapper getCPUWrapper() {
		return cpuWrapper;
	}	    
	
	/*
	 * Returns an address size in bits on a specific data page
	 */
	public int addrSizeInBits(short dataSpace) {
		try {
			return user.addrSizeInBits(dataSpace);
		} catch (Exception e) {
			// Any failure from the engine is reported as an address size of 0 bits.
			return 0;
		}
	}
	
	/**
	 * Returns whether capabilities of a task include execution control. 
	 */
	public boolean capableExecutionControl(){
		return capableExecutionControl.booleanValue();
	}

	/**
	 * Sets visibility of the profile clock to the predefined variable.
	 */
	public void setProfileClockVisible(boolean visible)
	{
		profileClockVisible = visible;
	}
	
	/**
	 * Returns Boolean value, which indicates if the profileClock is visible
	 * @return boolean value
	 */
	public boolean isProfileClockVisible()
	{
		return profileClockVisible;
	}
	
	/**
	 * Return the physical parent for this thread.
	 * @return null if the parent thread does not exists.
	 */
	public ThreadDMContext getPhisicalParent() {
		return phisicalParent;
	}
	
	@ThreadSafe
	public OSDebuggingDMContext getOSDebuggingContext() {
		synchronized (osDebuggingDMContextLock) {
			if (osDebuggingDMContext == null) {
				osDebuggingDMContext = new OSDebuggingDMContext(this);
			}
			return osDebuggingDMContext;
		}
	}
	
	/**
	 * Returns whether debug server runs as a emulator for a MSP430 device.
	 */
	public boolean isMsp430Emulator(){
		try {
			IProcessorInfo processor = getTask().getProcessorInfo();
			
			if(processor == null){
				return false;
			}
			
			int targetFamilyId = processor.getTargetFamilyID();
			int targetIdAsInt = processor.getTargetType();
	
			// A match requires both this family id and target type 0. Any other processor, a
			// missing processor info, or an engine error yields false.
			if (targetFamilyId != 0x01AE || targetIdAsInt != 0) {
				return false;
			}		
		} catch (XPCOMException e) {
			return false;
		}
		return true;
	}
	
	
	/**
	 * Returns whether interrupts are disabled while stepping for a MSP430 emulator device.
	 */
	public boolean isDisableInterruptsWhileStepping(){
		try { 
			PropertiesDMContext propertiesCtx = getPropertiesDMContext();
			
			// The MSP430 check gates all interrupt-stepping property access. A non-matching target
			// never reads or writes the property.
			if(propertiesCtx == null || !isMsp430Emulator()){
				return false;
			}
			
			// The property is read only when it is enabled; a disabled property reads as false.
			boolean isBoolPropertyEnabled = propertiesCtx.isBooleanPropertyEnable("DisableIntWhileSrcStepping");
			if(!isBoolPropertyEnabled){
				return false;
			}
			
			return propertiesCtx.getBooleanProperty("DisableIntWhileSrcStepping");
		} catch (XPCOMException e) {
			return false;
		}
	}
	
	/**
	 * Returns whether a boolean property for disabling interrupts while stepping is enabled.  
	 */
	public boolean isDisableInterruptsWhileSteppingEnabled(){
		try {
			PropertiesDMContext propertiesCtx = getPropertiesDMContext();
			
			if(propertiesCtx == null || !isMsp430Emulator()){
				return false;
			}
			
			return  propertiesCtx.isBooleanPropertyEnable("DisableIntWhileSrcStepping");
		} catch (XPCOMException e) {
			return false;
		}
	}
	
	/**
	 * Changes value of a boolean property for disabling interrupts while stepping to the opposite one.
	 */
	public void toggleDisableInterruptsWhileStepping(){
		try {
			PropertiesDMContext propertiesCtx = getPropertiesDMContext();
			
			if(propertiesCtx == null || !isMsp430Emulator()){
				return;
			}
			
			boolean isBoolPropertyEnabled = propertiesCtx.isBooleanPropertyEnable("DisableIntWhileSrcStepping");
			
			// A disabled property is left unchanged; engine errors are swallowed.
			if(isBoolPropertyEnabled){
				boolean bPropertyValue = propertiesCtx.getBooleanProperty("DisableIntWhileSrcStepping");
				propertiesCtx.setBooleanProperty("DisableIntWhileSrcStepping", !bPropertyValue);
			}
		} catch (XPCOMException e) {
			// Do nothing
		}
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.cdt.debug.core.model.provisional.IRecurringDebugContext#getContextID()
	 */
	public String getContextID() {
		return getDisplayName();
	}
	
	
	/**
	 * Returns the default virtual container of this thread.
	 */
	public IVurtualDMContainer getDefaultParent() {
		return defaultParent;
	}

	/**
	 * Sets the default virtual container of this thread.
	 */
	public void setDefaultParent(IVurtualDMContainer defParent) {
		defaultParent = defParent;
	}
	
	/**
	 * Returns a display name for a task wit out application.
	 */
	public String getShortDisplayName(){
		String ret = getDisplayName();
		int lastSlashIndex = ret.lastIndexOf('/');
		// The name is cut after the last slash only if text follows it. For example, "app/cpu0"
		// gives "cpu0", while "app/" and "cpu0" are returned unchanged.
		if(lastSlashIndex >= 0 && lastSlashIndex < ret.length() -1){
			ret = ret.substring(lastSlashIndex + 1);
		}
		return ret;
	}
}
