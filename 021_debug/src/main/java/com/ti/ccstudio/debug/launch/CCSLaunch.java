/*
 * Runs one debug launch on its own DSF executor and session, and builds the CPU wrappers from the
 * target configuration file. initializeServices runs a services init sequence, and its completion
 * hands the started services to doShutdown. terminate dispatches deconfigure and terminate events
 * on the executor, and DsfEventHandler turns the terminate event into shutdownServices. Static
 * members hold process-wide state shared by every launch: the launch-in-progress flag with its
 * notifier and listeners, the most recently started session, and a pending debug-server counter.
 */
package com.ti.ccstudio.debug.launch;

import com.ti.ccstudio.debug.CCSDebugMessages;
import com.ti.ccstudio.debug.CCSDebugPlugin;
import com.ti.ccstudio.debug.IDebugFilter;
import com.ti.ccstudio.debug.service.ApplicationService;
import com.ti.ccstudio.debug.service.contexts.ApplicationDMContext;
import com.ti.ccstudio.debug.service.contexts.ThreadDMContext;
import com.ti.ccstudio.debug.service.events.AppTerminatedEvent;
import com.ti.ccstudio.debug.service.events.DSAppDeconfiguredEvent;
import com.ti.ccstudio.debug.sourcelookup.CCSDsfSourceLookupDirector;
import com.ti.debug.engine.IApplication;

import java.util.ArrayList;
import java.util.HashSet;

import org.eclipse.cdt.debug.core.model.provisional.IRecurringDebugContext;
import org.eclipse.cdt.dsf.concurrent.ConfinedToDsfExecutor;
import org.eclipse.cdt.dsf.concurrent.DefaultDsfExecutor;
import org.eclipse.cdt.dsf.concurrent.DsfExecutor;
import org.eclipse.cdt.dsf.concurrent.DsfRunnable;
import org.eclipse.cdt.dsf.concurrent.ImmediateExecutor;
import org.eclipse.cdt.dsf.concurrent.RequestMonitor;
import org.eclipse.cdt.dsf.debug.model.DsfLaunch;
import org.eclipse.cdt.dsf.debug.model.DsfMemoryBlockRetrieval;
import org.eclipse.cdt.dsf.service.DsfServiceEventHandler;
import org.eclipse.cdt.dsf.service.DsfServicesTracker;
import org.eclipse.cdt.dsf.service.DsfSession;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.debug.core.DebugEvent;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.model.IMemoryBlockRetrieval;
import org.eclipse.debug.core.model.ISourceLocator;
import org.eclipse.debug.core.model.ITerminate;

public class CCSLaunch extends DsfLaunch implements  ITerminate {
	/**
	 * Process-wide flag: blockLaunching sets it, allowLaunching clears it, and getCanLaunch
	 * returns its negation.
	 */
	private static boolean lanuchInProgress = false;
	/**
	 * allowLaunching notifies this monitor, and waitUntilLaunchTermainted waits on it with a 100
	 * ms timeout so it keeps re-polling.
	 */
	public static Object canLaunchNotifier = new Object();
	private final DefaultDsfExecutor fExecutor;
	private final DsfSession fSession;
	/**
	 * isInitialized needs both flags. This one is set when the init sequence completes, or at once
	 * if shutdown came first; the debugger flag is set by setInitialzedDebugger.
	 */
	private boolean fInitializedServeces = false;
	private boolean fInitialzedDebugger = false;
	/**
	 * Set by shutdownServices and never cleared, so later shutdown calls and terminate runnables
	 * do nothing.
	 */
	private boolean fShutDown = false;
	private ApplicationDMContext applicationDMContext = null;

	/**
	 * Non-null only while the init sequence runs; shutdownServices cancels it if it is still
	 * pending.
	 */
	private @ConfinedToDsfExecutor("getSession().getExector()")
	ServicesInitSequence fInitSequence = null;
	/**
	 * Services started by the init sequence, handed to the shutdown sequence and cleared
	 * afterwards.
	 */
	private ArrayList<Class<?>> toShutdown = null;

	private String targetConfigFile;
	
	//this is going to hold the context of the cpus that this launch is suppose to handle
	private CPUWrapper[] cpuWrappers;
	
    //whether multicpus should be synchronized
    private boolean cpusSynched;
    
	private static Exception mrlsException = null;

	public CCSLaunch(ILaunchConfiguration launchConfiguration, String mode,
			ISourceLocator locator) {
		super(launchConfiguration, mode, locator);
		final CCSLaunchConfig ccsLaunchConfig = new CCSLaunchConfig(
				launchConfiguration);

		this.targetConfigFile = ccsLaunchConfig.getTargetConfigFile();

		final DefaultDsfExecutor dsfExecutor = new DefaultDsfExecutor(
				"com.ti.ccstudio.debug.debugModel");
		// Starts the executor thread before any task is submitted.
		dsfExecutor.prestartCoreThread();
		fExecutor = dsfExecutor;
		fSession = DsfSession.startSession(fExecutor, "com.ti.ccstudio.debug.debugModel");
		// Remembered so endRecentlyCreatedDsfSession can end it if the launch does not go ahead.
		sMRUCCSSession = fSession;

		//process all cpu contexts for this launch
		boolean add_whole_project = true; 
        cpuWrappers = CPUWrapper.newCPUWrappers(ccsLaunchConfig.getTargetConfigFile(), add_whole_project);

        cpusSynched = ccsLaunchConfig.getCPUsSynched(); 
		
	}

	public DsfSession getSession() {
		return fSession;
	}

	/**
	 * Synchronized because the flags are written on the executor thread and read from other
	 * threads.
	 */
	public synchronized boolean isInitialized() {

		if (fInitializedServeces && fInitialzedDebugger)
			return true;
		else
			return false;

	}

	public synchronized boolean isShutDown() {
		return fShutDown;

	}

	/**
	 * True only between full initialization and shutdown.
	 */
	public boolean canTerminate() {
		if (isInitialized() && !isShutDown())
			return true;

		return false;
	}

	public boolean isTerminated() {
		return isShutDown();
	}

	/**
	 * Polls every 100 ms and ignores interrupts, so it returns only once getCanLaunch is true.
	 */
	private void waitUntilLaunchTermainted() {
		while (getCanLaunch() == false) {

			try {
				synchronized (canLaunchNotifier) {
					canLaunchNotifier.wait(100);
				}
			} catch (InterruptedException e) {

			}
		}
	}

	public void terminate() throws DebugException {
		CCSDebugPlugin.debug("CCSLaunch.terminate(E)", IDebugFilter.APPLICATION);
		final DsfSession session = getSession();
		if (session != null) {
			final DsfExecutor executor = session.getExecutor();
			if (executor != null) {
				// The runnable runs on the session executor. The AppTerminatedEvent reaches
				// DsfEventHandler, which starts shutdownServices.
				executor.execute(new DsfRunnable() {
					public void run() {
						if (isShutDown())
							return;

						DsfServicesTracker dsfServicesTracker = new DsfServicesTracker(
								CCSDebugPlugin.getBundleContext(), session.getId());

						ApplicationService appService = dsfServicesTracker
								.getService(ApplicationService.class);

						if (appService != null) {
							session.dispatchEvent(new DSAppDeconfiguredEvent(
									appService.getApplcationDMContext()), null);
							session.dispatchEvent(new AppTerminatedEvent(
									appService.getApplcationDMContext()),
									null);
						}

						// Releases the service references the tracker acquired.
						dsfServicesTracker.dispose();
					}
				});
			}
		}

		// Returns at once if no launch is in progress; otherwise blocks until allowLaunching
		// clears the process-wide flag.
		waitUntilLaunchTermainted(); // terminate should not return unless termination tasks finished
	}

	@ConfinedToDsfExecutor("getSession().getExecutor()")
	public void initializeServices(final RequestMonitor rm,
			IProgressMonitor monitor) {
		assert fExecutor.isInExecutorThread();

		synchronized (this) {
			// If shutdown was requested before initialization, the sequence is never started and
			// the services count as initialized.
			if (fShutDown) {
				fInitializedServeces = true; // into clean state (DS not
												// instantiated)
				return;
			}
		}
		// Registered before the sequence starts, so an AppTerminatedEvent during init still
		// triggers shutdown.
		fSession.addServiceEventListener(dsfEventHandler, null);

		// Start the service initialization sequence.
		fInitSequence = new ServicesInitSequence(fSession, this, monitor,
				new RequestMonitor(ImmediateExecutor.getInstance(), rm) {
					@Override
					protected void handleCompleted() {
						boolean doShutdown = false;
						synchronized (this) {
							fInitializedServeces = true;
							toShutdown = (fInitSequence != null) ? fInitSequence.toShutdown
									: null;
							fInitSequence = null;
							// If shutdown was requested while init ran, rm is completed by
							// doShutdown instead of directly.
							if (fShutDown) {
								doShutdown = true;
							}
						}
						if (doShutdown) {
							doShutdown(rm);
						} else {
							// Only an ERROR status is copied to rm; warnings are dropped.
							if (getStatus().getSeverity() == IStatus.ERROR) {
								rm.setStatus(getStatus());
							}
							rm.done();
						}

						fireChanged();
					}
				});

		getSession().getExecutor().execute(fInitSequence);
		
	}

	@ConfinedToDsfExecutor("getSession().getExecutor()")
	public void shutdownServices(final RequestMonitor rm) {
		boolean doShutdown = false;
		synchronized (this) {
			// Init still running: cancel it, and the completion handler sees fShutDown and runs
			// doShutdown. Initialized and not yet shut down: shut down now. Otherwise just
			// complete rm. fShutDown is set in every case.
			if (!fInitializedServeces && fInitSequence != null) {
				fInitSequence.cancel(false);
			} else {
				doShutdown = !fShutDown && fInitializedServeces;
			}
			fShutDown = true;
		}

		if (doShutdown) {
			doShutdown(rm);
		} else {
			rm.done();
		}
	}

	@ConfinedToDsfExecutor("getSession().getExecutor()")
	private void doShutdown(final RequestMonitor rm) {
		ServicesShutdownSequence shutdownSequence = new ServicesShutdownSequence(
				fSession, toShutdown, new RequestMonitor(fExecutor, rm) {
					@Override
					protected void handleCompleted() {
						// Removing the listener stops further AppTerminatedEvent handling for this
						// launch.
						fSession.removeServiceEventListener(dsfEventHandler);
						if (!isSuccess()) {
							CCSDebugPlugin.log(new IStatus[] { getStatus() },
									CCSDebugMessages.LaunchDelegate_error_serverShutdown);
						}
						//defensive, just in case multiple calls to terminate cause an issue
						CCSLaunch.endSessionSafe(fSession);

						//save memory views on a per threade basis
						if (CCSLaunch.this.applicationDMContext != null){
							// For each thread that adapts to DsfMemoryBlockRetrieval, its memory
							// blocks are saved and a TERMINATE event is fired for that retrieval.
							ThreadDMContext[] list = applicationDMContext.getThreads();
							if (list != null){
								for (ThreadDMContext tdmc : list){
									DsfMemoryBlockRetrieval dsfMemeoryBlockRetrieval =(DsfMemoryBlockRetrieval)tdmc.getAdapter(DsfMemoryBlockRetrieval.class);
									if (dsfMemeoryBlockRetrieval != null){
										dsfMemeoryBlockRetrieval.saveMemoryBlocks();
										DebugPlugin.getDefault().fireDebugEventSet(new DebugEvent[]{
											    new DebugEvent(dsfMemeoryBlockRetrieval, DebugEvent.TERMINATE)});
									}
								}
							}
						}
						
						// Fired after the session has ended and the memory blocks have been saved.
						fireTerminate();
						
						if (toShutdown != null){
							toShutdown.clear();
						}
						toShutdown = null;
						
						// Passes the shutdown sequence's status on to the caller.
						rm.setStatus(getStatus());
						rm.done();
					}
				});
		fExecutor.execute(shutdownSequence);
	}

	/**
	 * Registered with the session in initializeServices; the annotated method receives
	 * AppTerminatedEvent dispatches.
	 */
	public class DsfEventHandler {
		@DsfServiceEventHandler
		public void eventDispatched(AppTerminatedEvent event) {

			// Uses a parent-less monitor, so nothing is notified when shutdown completes.
			CCSLaunch.this.shutdownServices(new RequestMonitor(
					ImmediateExecutor.getInstance(), null));

		}

	}

	/**
	 * Receives changes of the static launch-in-progress flag, plus application created and
	 * about-to-be-deconfigured notices.
	 */
	public interface ILaunchInProgressListener {

		void onChanged(boolean isInProgress);
		void onAppCreated(IApplication app);
		void onAppAboutToBeDeconfigured(IApplication app);

	}

	/**
	 * The same instance is both added and removed as the service event listener, so it must stay
	 * one reference.
	 */
	DsfEventHandler dsfEventHandler = new DsfEventHandler();
    
	@SuppressWarnings("rawtypes")
	@Override
	public Object getAdapter(Class adapter) {

		// Loads the adapter's contributing plugin so super.getAdapter can find its factory.
		Platform.getAdapterManager().loadAdapter(this, adapter.getName());
		Object a = super.getAdapter(adapter);
        // Memory retrieval falls back to the only visible thread when super finds none.
        // IRecurringDebugContext always comes from that thread when one exists.
        if (a == null && (  adapter == IMemoryBlockRetrieval.class || adapter == DsfMemoryBlockRetrieval.class  ) ){
        	if (applicationDMContext != null){
        		ThreadDMContext tdmc = this.applicationDMContext.getTheOnlyVisibleThread();
        		if (tdmc != null){
        			a = tdmc.getMemoryBlockRetrieval();
        		}
        	}
        } else if (adapter == IRecurringDebugContext.class) {
        	if (applicationDMContext != null){
        		ThreadDMContext tdmc = this.applicationDMContext.getTheOnlyVisibleThread();
        		if (tdmc != null){
        			a = tdmc.getAdapter(adapter);
        		}
        	}
        }
		
		return a;
	}

	public String getTargetConfigFile() {
		return targetConfigFile;
	}

	public CCSDsfSourceLookupDirector getSourceLocator() {
		// The cast requires the locator given to the constructor to be a
		// CCSDsfSourceLookupDirector.
		return (CCSDsfSourceLookupDirector) super.getSourceLocator();
	}

	public ApplicationDMContext getApplicationDMContext() {
		return applicationDMContext;
	}

	public void setApplicationDMContext(ApplicationDMContext context) {
		this.applicationDMContext = context;

	}

	public void failToInitialze() {

		try {
			// terminate may block until launching is allowed again; a DebugException is only
			// printed.
			this.terminate();
			fireChanged();
		} catch (DebugException e) {
			e.printStackTrace();
		}

	}

	@Override
	public void launchRemoved(ILaunch launch) {
		if (this.equals(launch)) {
			// Removing this launch stops its executor.
			fExecutor.shutdown();
		}
		super.launchRemoved(launch);
		// A removed launch that is not terminated and whose class name lacks "Pending" clears the
		// flag and ends the most recent session.
		if (!launch.isTerminated() && !launch.getClass().toString().contains("Pending")) {
			allowLaunching(true);
		}

	}
	
	static public synchronized boolean getCanLaunch() {
		return !CCSLaunch.lanuchInProgress;
	}
	
	/**
	 * Clears the flag but keeps the most recently created session.
	 */
	static public synchronized void allowLaunching() {
		CCSLaunch.allowLaunching(false);
	}
	
	static public synchronized void endRecentlyCreatedDsfSession() {
		endSessionSafe(sMRUCCSSession);
	}

	/**
	 * Reallow launching of applications and wake up anyone waiting for it.
	 * 
	 * @param removeRecentlyCreatedDsfSession if true then also end the most recently used dsf session.
	 */
	static public synchronized void allowLaunching(boolean removeRecentlyCreatedDsfSession) {
		if(removeRecentlyCreatedDsfSession) endRecentlyCreatedDsfSession();
		lanuchInProgress = false;
		synchronized (CCSLaunch.canLaunchNotifier) {
			// notify wakes one waiter; any others see the cleared flag on their next 100 ms poll.
			CCSLaunch.canLaunchNotifier.notify(); // triggers global launch connection wait
		}
	}
	
	/**
	 * Cleared by endSessionSafe when the session it ends is this one.
	 */
	static private DsfSession sMRUCCSSession = null;

	static private void endSessionSafe(DsfSession dsfSession){
		//safe exit for termination
		if (dsfSession == null) return;
		// A session that has already ended is skipped, so repeated terminate calls do not end it
		// twice.
		if (DsfSession.getSession(dsfSession.getId()) == null) return;
		
		if(sMRUCCSSession == dsfSession) sMRUCCSSession = null;
		
		DsfSession.endSession(dsfSession);
	}
	
	/**
	 * Returns true only when no launch was in progress. Listeners are told true on every call,
	 * even when the flag was already set.
	 */
	static  public synchronized boolean blockLaunching()
	{
		boolean isFirstInQueue = false;
		
		if(lanuchInProgress == false )
		{
			isFirstInQueue  = true;
		}
		
		lanuchInProgress = true;
		
		for(ILaunchInProgressListener l : CCSLaunch.lipListeners)
		{
			l.onChanged(CCSLaunch.lanuchInProgress);
		}		
		
		return isFirstInQueue;
	}
	
	/**
	 * A HashSet, so registering the same listener twice has no effect.
	 */
	private static HashSet<ILaunchInProgressListener> lipListeners = new HashSet<CCSLaunch.ILaunchInProgressListener>();
	
	static public void  addLaunchInProgressChangeListener(ILaunchInProgressListener l)
	{
		lipListeners.add(l);
	}

	static public void removeLaunchInProgressChangeListener(ILaunchInProgressListener l)
	{
		lipListeners.remove(l);
	}
	
	public void setInitialzedDebugger() {
		CCSDebugPlugin.debug("CCSLaunch.setInitialzedDebugger()",IDebugFilter.DEBUG_SERVER);
		fInitialzedDebugger = true;
		// Each initialized debugger decrements the pending count started by DSPendingInc.
		DSPendingDec();
	}

	static synchronized public void DSPendingInc() {
		DSPending ++;
	}

	static synchronized public void DSPendingDec() {
		// Stops at zero, so extra decrements cannot make the count negative.
		if(DSPending > 0) DSPending--;
	}

	static synchronized public boolean hasDSPending() {
		if(DSPending != 0)
			return true;
		return false;
	}

	static private int DSPending = 0;

	public CPUWrapper[] getCPUWrappers(){
		return cpuWrappers;
	}
	
	/**
	 * Unsynchronized CPUs compare ids directly. Synchronized CPUs match when a wrapper's full path
	 * equals threadId and its ISA equals configId; with configId "X" and a wrapper whose path
	 * equals threadId and ISA is "X", the result is true.
	 */
	public boolean matchesCPUorISAName(String configId, String  threadId){
		if(!cpusSynched){
			return configId.equals(threadId);
		}
		for( CPUWrapper cpuWrapper :  this.getCPUWrappers()){
			if( threadId.equals(cpuWrapper.getFullPath()))
				{
				if ( cpuWrapper.getISA().equals(configId)){
					return true;
				}
			}
		}
		return false;		
	}		

	/**
	 * Get the name of this debug session based on the launch configuration
	 * @return the name or <Unknown> if there is no launch configuration
	 */
	public String getName(){
		ILaunchConfiguration config = this.getLaunchConfiguration();
		if (config != null){
			return config.getName();
		}
		return "<Unknown>";
	}
	
	static public CCSLaunch getActiveCCSLaunch(){
		// Returns the first non-terminated CCSLaunch in the launch manager's order, or null if
		// there is none.
		for (ILaunch l : DebugPlugin.getDefault().getLaunchManager().getLaunches()){
			if (l instanceof CCSLaunch && !l.isTerminated()){
				return (CCSLaunch)l;
			}
		}
		return null;
	}
	
	static public void setMRLaunchScriptException(Exception e){
		// Static, so it holds one exception shared by all launches until it is overwritten.
		mrlsException = e;
	}
	
	static public Exception getMRLaunchScriptException(){
		return mrlsException ;
	}
	
	static public void fireOnAppCreated(IApplication a )
	{
		// Calls each registered listener in HashSet iteration order.
		for(ILaunchInProgressListener l : CCSLaunch.lipListeners)
		{
			l.onAppCreated(a);
		}		
		
		
	}

	static public void fireOnAppAboutToBeDestoyed(IApplication a )
	{
		for(ILaunchInProgressListener l : CCSLaunch.lipListeners)
		{
			l.onAppAboutToBeDeconfigured(a);
		}		
		
		
	}
	
}
