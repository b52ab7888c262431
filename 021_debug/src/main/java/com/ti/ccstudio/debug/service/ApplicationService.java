/*
 * Builds and manages the debug session's top-level data model. On first request it configures the
 * debug engine with the launch's target configuration file and collects every board's debuggable
 * and non-debuggable tasks. It wraps each task in a ThreadDMContext under the ApplicationDMContext
 * or a group container, then runs a DynamicSequence of per-task connect, breakpoint, restore, load
 * and completion steps. ThreadContextCache holds the resulting thread array, so every thread and
 * container query waits on that one initialization. Later calls hide, show and regroup threads and
 * keep the application context's visible-thread count current. Shutdown disposes the contexts,
 * runs an optional terminate script and deconfigures the engine before the service unregisters.
 */
package com.ti.ccstudio.debug.service;

import com.ti.ccstudio.core.target.config.ConfigElementType;
import com.ti.ccstudio.debug.CCSDebugMessages;
import com.ti.ccstudio.debug.CCSDebugPlugin;
import com.ti.ccstudio.debug.IDebugFilter;
import com.ti.ccstudio.debug.dsf.extensions.concurrent.DataCache;
import com.ti.ccstudio.debug.internal.ICCSDebugUIDelegate;
import com.ti.ccstudio.debug.internal.PerformanceTraceProbe;
import com.ti.ccstudio.debug.launch.CCSLaunch;
import com.ti.ccstudio.debug.launch.CCSLaunchConfig;
import com.ti.ccstudio.debug.launch.CCSLaunchConfigWorkingCopy;
import com.ti.ccstudio.debug.launch.CPUWrapper;
import com.ti.ccstudio.debug.launch.GroupInfo;
import com.ti.ccstudio.debug.launch.LaunchValidationException;
import com.ti.ccstudio.debug.launch.LaunchValidationException.AttributeError;
import com.ti.ccstudio.debug.launch.init.steps.BreakpointTrackingStep;
import com.ti.ccstudio.debug.launch.init.steps.DynamicSequence;
import com.ti.ccstudio.debug.launch.init.steps.DynamicStepInitData;
import com.ti.ccstudio.debug.launch.init.steps.LaunchScriptStep;
import com.ti.ccstudio.debug.launch.init.steps.LicenseAcquireStep;
import com.ti.ccstudio.debug.launch.init.steps.MakeGroupsSyncStep;
import com.ti.ccstudio.debug.launch.init.steps.RestoreDebugStateStep;
import com.ti.ccstudio.debug.launch.init.steps.TargetConnectStep;
import com.ti.ccstudio.debug.launch.init.steps.ThreadInitCompletedStep;
import com.ti.ccstudio.debug.server.DebugEngineFactory;
import com.ti.ccstudio.debug.service.contexts.ApplicationDMContext;
import com.ti.ccstudio.debug.service.contexts.ContainerXDMContext;
import com.ti.ccstudio.debug.service.contexts.IVurtualDMContainer;
import com.ti.ccstudio.debug.service.contexts.ThreadDMContext;
import com.ti.ccstudio.debug.service.events.AppStartedEvent;
import com.ti.ccstudio.debug.service.events.ContainerContentChangedEvent;
import com.ti.ccstudio.debug.service.events.DSAppConfiguredEvent;
import com.ti.ccstudio.debug.service.events.DSTaskDisplayedEvent;
import com.ti.ccstudio.debug.service.events.DSTaskHiddenEvent;
import com.ti.ccstudio.debug.service.events.ExecutionContextStartedEvent;
import com.ti.ccstudio.debug.service.events.ExecutionContextTerminatedEvent;
import com.ti.ccstudio.debug.service.events.ThreadStartedEvent;
import com.ti.ccstudio.debug.service.events.ThreadTerminatedEvent;
import com.ti.debug.engine.IApplication;
import com.ti.debug.engine.IApplication.InitializationException;
import com.ti.debug.engine.ICancelable;
import com.ti.debug.engine.IDspBoard;
import com.ti.debug.engine.IDspBoards;
import com.ti.debug.engine.IDspTask;
import com.ti.debug.engine.IDspTasks;
import com.ti.debug.engine.events.types.IObjectEventListener;
import com.ti.debug.engine.events.types.ISimpleEventListener;
import com.ti.xpcom.XPCOMException;

import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;

import javax.script.Bindings;
import javax.script.ScriptContext;
import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;

import org.eclipse.cdt.dsf.concurrent.DataRequestMonitor;
import org.eclipse.cdt.dsf.concurrent.DsfExecutor;
import org.eclipse.cdt.dsf.concurrent.RequestMonitor;
import org.eclipse.cdt.dsf.concurrent.Sequence;
import org.eclipse.cdt.dsf.datamodel.DMContexts;
import org.eclipse.cdt.dsf.datamodel.IDMContext;
import org.eclipse.cdt.dsf.service.AbstractDsfService;
import org.eclipse.cdt.dsf.service.DsfSession;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.osgi.framework.BundleContext;

/**
 * The top of the DSF debug service hierarchy. Capable of configuring the debug
 * server to implement debugger.
 * 
 * Use StartupSequence to initialize child services
 */
public class ApplicationService extends AbstractDsfService {
    
    /**
     * Launch served by this service; it supplies the target configuration file, the CPU wrappers
     * and the launch configuration used during initialization and group edits.
     */
    CCSLaunch           launch;
    /**
     * Timeout handed to the progress dialog that wraps deconfiguration during shutdown; it is
     * public and not final, so other code may change it before shutdown.
     */
    public static int   SHUTDOWN_TIME_OUT = 2000;
    /**
     * Set only when the configure callback reports success. Shutdown uses it to choose between
     * deconfiguring the engine first and shutting down at once, and clears it if deconfiguration
     * throws.
     */
    private boolean     shouldCallDeconfigure = false;    
    private ApplicationDMContext appContext;
    /**
     * All thread contexts in parent-first order, filled in the configure callback. The array stays
     * null until then, so every method that loops over it depends on initialization having run.
     */
    private ThreadDMContext threadContext[];
    /**
     * Created by initialize2, and getCpuBeingDebugged waits on it, so initialize2 rather than
     * plain initialize must be called before any thread query.
     */
    private ThreadContextCache      threadContextCache;
    private IApplication            app;
    /**
     * Current Bridge3M; setBridge retires the previous one before storing the next.
     */
    private Bridge3M                bridge;
    private IVurtualDMContainer     parent;
    private IVurtualDMContainer     parent2;
    /**
     * Container for non-debuggable tasks, created only when at least one board reports such tasks;
     * moveToGroup never removes it, even when it becomes empty.
     */
    private ContainerXDMContext     nonDebugGroup;
    
    /**
     * Cache whose first wait triggers initDebugger on the service executor, using the progress
     * monitor given to initialize2, so the engine is configured once and every later waiter
     * receives the same thread array.
     */
    class ThreadContextCache extends DataCache<ThreadDMContext[]> {
        IProgressMonitor progressmonitor;
        
        public ThreadContextCache(IProgressMonitor pm){
            super(ApplicationService.this.getExecutor());
            progressmonitor = pm;
        }
        
        @Override
        protected void retrieve(DataRequestMonitor<ThreadDMContext[]> rm) {
            initDebugger(rm, progressmonitor);
        }
    }
    
    /**
     * Only stores the launch; no engine work happens until the thread cache is first read.
     */
    public ApplicationService(DsfSession session, CCSLaunch launch) {
        super(session);
        this.launch = launch;
    }
    
    /**
     * Returns null until initDebugger has created the application context.
     */
    public ApplicationDMContext getApplcationDMContext(){
        return appContext;
    }
    
    protected BundleContext getBundleContext() {
        return CCSDebugPlugin.getBundleContext();
    }
    
    /**
     * Entry point to use instead of initialize alone: it creates the thread cache with the monitor
     * that initDebugger later polls for cancellation, then runs the normal initialization.
     */
    public void initialize2(final RequestMonitor rm, IProgressMonitor pm){
        threadContextCache = new ThreadContextCache(pm);
        initialize(rm);
    }
    
    /**
     * Lets the base DSF service initialize first and registers this service only if that succeeds;
     * the system property below is set at once, whether or not the chained initialization has
     * finished yet.
     */
    @Override
    public void initialize(final RequestMonitor rm){
        // Must call this so that the service is fully initiated. 
        super.initialize(new RequestMonitor(getExecutor(), rm) {
            @Override
            protected void handleSuccess() {
                doInitialize(rm);
            }
        });
        
        System.setProperty("org.eclipse.cdt.dsf.gdb.ui.debuggerActive", "true");  //$NON-NLS-1$ //$NON-NLS-2$
    }
    
    /**
     * Registers the service in OSGi under this class name with empty properties so other services
     * can look it up, then completes the caller's monitor.
     */
    private void doInitialize(RequestMonitor rm){

        register(
            new String[] { ApplicationService.class.getName()},
            new Hashtable<String, String>());
        
        rm.done();
    }
    
    /**
     * Retires the previous bridge before storing the new one; passing null only retires the
     * current bridge, which the configure callback does once the engine answers.
     */
    void setBridge(Bridge3M b){
        if(bridge != null)
            bridge.retire();
        bridge = b;
    }
    
    /**
     * Called through the cache. It does nothing if either monitor is already cancelled and fails
     * the request when the launch has no target configuration file. Otherwise it creates the
     * engine application and starts configuration asynchronously. The callback builds the thread
     * contexts and queues the startup sequence, and rm completes when that sequence ends. XPCOM
     * and initialization exceptions fail the request as initialization errors.
     */
    private void initDebugger(final DataRequestMonitor<ThreadDMContext[]> rm, IProgressMonitor pm){
       try{
        if(pm.isCanceled() || rm.isCanceled())
            return;
        
        // A missing target configuration file fails the launch before any engine application is
        // created.
        String configFile = launch.getTargetConfigFile();
        if(configFile == null){
            failLaunching(rm, new LaunchValidationException(LaunchValidationException.AttributeError.TARGET_CONFIG_FILE_NOT_SPECIFIED));
            return;
        }
        try{
            if(CCSDebugPlugin.DEBUG)
                CCSDebugPlugin.debug("createApplication()",
                        IDebugFilter.DEBUG_SERVER);
            app = DebugEngineFactory.getInstance().createApplication();
            // Listeners are told about the new application before anything else uses it.
            CCSLaunch.fireOnAppCreated(app);
                        
            String sessionId = getSession().getId();
            // The context id embeds the session id; session "3", for example, gives
            // "Application_3".
            appContext = new ApplicationDMContext(sessionId, "Application_" + sessionId, app, launch); //$NON-NLS-1$
            CCSLaunchConfig config = new CCSLaunchConfig(launch.getLaunchConfiguration());
            // do we need to create a nonDebugGroup
            Set<ConfigElementType> visibleTypes = config.getVisibleConfigElementTypes();
            // Non-debuggable cores are shown only if the launch configuration makes NON_DEBUG_CPU
            // or ROUTER element types visible. This decides only the non-debug group's visibility,
            // not whether the group is created.
            boolean showNonDebugCores = visibleTypes.contains(ConfigElementType.NON_DEBUG_CPU) || visibleTypes.contains(ConfigElementType.ROUTER);
            
            // Maps a task's full path to a group id, used below to place each thread.
            final GroupInfo     groupInfo = config.getGroupInfo();
            // Collects the non-debuggable tasks so the thread loop can route them into the
            // non-debug group.
            final HashSet<IDspTask> nonDebugDspTasks = new HashSet<IDspTask>();
    
            // Published to the launch before configuring starts.
            launch.setApplicationDMContext(appContext);
            
            // Timing probe that the configure callback closes.
            final PerformanceTraceProbe p1 = new PerformanceTraceProbe("app.configure()");
            
            // configure returns at once with a cancel handle; the listener runs later with null on
            // success, or with the initialization exception on failure.
            ICancelable cancelable = app.configure(configFile,
                new IObjectEventListener<IApplication.InitializationException>() {
                    @Override
                    public void onEvent(IApplication.InitializationException data) {
                        p1.complete();
                        CCSDebugPlugin.debug("configureCallback()" + data, //$NON-NLS-1$
                                IDebugFilter.DEBUG_SERVER);
                        // The engine has answered, so the bridge set up for this configure call is
                        // retired before the result is examined.
                        setBridge(null);
                        if(data != null){
                            failLaunching(rm, new LaunchValidationException(AttributeError.DEBUGGER_INITIALIZATION_ERROR, data));
                            return;
                        }

                        shouldCallDeconfigure = true; // app.configure() was called, deconfigure should be called on shutdown
                    
                        IDspBoards coDspBoards = null;
                        // Every board contributes its debug tasks first and then its non-debug
                        // tasks to one list; non-debug tasks also go into the set so the loop
                        // below can recognize them.
                        ArrayList<IDspTask> cpus = new ArrayList<IDspTask>();
                        coDspBoards = app.getDspBoards();
                        int nBoards = coDspBoards.getCount();
                        for (int i = 0; i < nBoards; i++) {
                            IDspBoard coDspBoard = coDspBoards.getItem(i);
                            IDspTasks coDspTasks = coDspBoard.getDspTasks();
                            int nTasks = coDspTasks.getCount();
                            for (int j = 0; j < nTasks; j++) {
                                IDspTask coDspTask = coDspTasks.getItem(j);
                                cpus.add(coDspTask);
                            }
                            // add non debug tasks
                            IDspTasks coNonDebugDspTasks = coDspBoard.getNonDebugTasks();
                            int nTasks1 = coNonDebugDspTasks.getCount();
                            for (int j = 0; j < nTasks1; j++) {
                                IDspTask coDspTask = coNonDebugDspTasks.getItem(j);
                                cpus.add(coDspTask);
                                nonDebugDspTasks.add(coDspTask);
                            }
                        }
                        
                        // sort the cpus so the parents are first 
                        ArrayList<IDspTask> sortedCpus = sortCPUsByParent(cpus);
                        // From here on every index refers to the sorted order, so threadContext[i]
                        // always matches sortedCpus.get(i).
                        appContext.initThreadNames(sortedCpus);
                        // Sized for all tasks, debug and non-debug alike; updateAppThreadCache
                        // later replaces the count with the number of visible threads.
                        threadContext = new ThreadDMContext[sortedCpus.size()];
                        appContext.setThreadContextCount(sortedCpus.size());
                        
                        if(nonDebugDspTasks.size() > 0 )
                        {
                            // Created only when non-debug tasks exist. Its threads still join it
                            // when it is hidden.
                            nonDebugGroup = new ContainerXDMContext(getSessionId(), "Non Debuggable Devices", appContext, appContext);
                            nonDebugGroup.setAutomaticallyCreated(true);
                            
                            // Visibility is only ever turned off here; otherwise the container
                            // keeps its own default.
                            if(!showNonDebugCores) {
                                nonDebugGroup.setVisible(showNonDebugCores);
                            }
                            
                            appContext.addContainer(nonDebugGroup);
                        }
                                              
                        final PerformanceTraceProbe pDS = new PerformanceTraceProbe("DynamicSequence");
                        // Sequence of all startup steps. On success its monitor completes rm with
                        // the thread array and then dispatches AppStartedEvent followed by
                        // DSAppConfiguredEvent.
                        DynamicSequence startupSequence = new DynamicSequence(getSession().getExecutor(), new RequestMonitor(getSession().getExecutor(), rm){
                          @Override
                            protected void handleSuccess() {
                                pDS.complete();
                                // rm receives the field's array itself, so later visibility
                                // changes to its elements are seen by holders of the result.
                                rm.setData(threadContext);
                                
                                PerformanceTraceProbe p1 = new PerformanceTraceProbe("app.dispatchEvent(AppStartedEvent and DSAppConfiguredEvent)");
                                getSession().dispatchEvent(new AppStartedEvent(appContext), null);
                                getSession().dispatchEvent(new DSAppConfiguredEvent(appContext), null);
                                p1.complete();
                            
                                rm.done();
                            }
                          @Override
                            protected void handleFailure() {
                                pDS.complete("failed");
                                // The failure status is searched for a plugin status. Codes 20002,
                                // 20003 and 20004 become connection, load and licence failures,
                                // and the last two carry the status message. A failure with no
                                // plugin status becomes an initialization error without detail.
                                IStatus ccsStatus = CCSDebugPlugin.findCCSStatus(getStatus());
                                if(ccsStatus != null){
                                    if(ccsStatus.getCode() == 20002){
                                        failLaunching(rm, new LaunchValidationException(AttributeError.DEBUGGER_TARGET_CONNECTION_FAILED));
                                    }
                                    if(ccsStatus.getCode() == 20003){
                                        failLaunching(rm, new LaunchValidationException(AttributeError.DEBUGGER_TARGET_LOAD_FAILED, ccsStatus.getMessage()));
                                    }
                                    if(ccsStatus.getCode() == 20004){
                                        failLaunching(rm, new LaunchValidationException(AttributeError.DEBUGGER_MISSING_LICENCE, ccsStatus.getMessage()));
                                    }
                                }else {
                                    failLaunching(rm, new LaunchValidationException(AttributeError.DEBUGGER_INITIALIZATION_ERROR_NO_INFO));
                                }
                            }
                        });
                        
                        // Init data without a thread, shared by the script, group-sync and licence
                        // steps.
                        DynamicStepInitData scriptInitData = new DynamicStepInitData(appContext, null, config, getSession(), getServicesTracker(), pm);
                        LaunchScriptStep launchScript = new LaunchScriptStep(scriptInitData);
                        // The launch script step is added first, so it runs before any target
                        // connect.
                        startupSequence.add(launchScript);
                        
                        // For each task in parent-first order, a container is chosen: the
                        // application by default, the non-debug group for non-debug tasks, or a
                        // configured group. A configured group wins and is created on first use
                        // with its display name and autoload flag.
                        for(int i = 0; i < sortedCpus.size(); i++){
                            IVurtualDMContainer parent = appContext;
                            // defaultParent is where ungroup later returns the thread; a
                            // configured group changes parent but leaves defaultParent alone.
                            IVurtualDMContainer defaultParent = appContext;
                            
                            if (ApplicationService.this.parent != null) {
                            	if (sortedCpus.size() == 6) {
                            		if (i < 2) {
                            			parent = ApplicationService.this.parent;
                            		} else if (i < 4) {
                            			// do nothing
                            		} else {
                            			parent = parent2;
                            		}
                            	} else {
                            		parent = ApplicationService.this.parent;
                            	}
                            }
                            IDspTask dspTask = sortedCpus.get(i);
                            if(nonDebugGroup != null && nonDebugDspTasks.contains(dspTask)){
                                parent = nonDebugGroup;
                                defaultParent = nonDebugGroup;
                            }
                            String fullTaskName = dspTask.getFullPathName();
                            // Group lookup by the task's full path; a group id overrides even the
                            // non-debug group.
                            String groupId = groupInfo.getGroup(fullTaskName);
                            if(groupId != null){
                                parent = appContext.getContainer(groupId);
                                if(parent == null){
                                    // Created once per group id; later tasks with the same id find
                                    // it through getContainer.
                                    ContainerXDMContext newContainer = new ContainerXDMContext(getSessionId(), groupId, appContext, appContext);
                                    String diffDisplayName = groupInfo.getDiffDisplayName(groupId);
                                    if(diffDisplayName != null){
                                        newContainer.setDisplayName(diffDisplayName);
                                    }
                                    if(groupInfo.isAutoload(groupId)){
                                        newContainer.setAutoload(true);
                                    }
                                    appContext.addContainer(newContainer);
                                    parent = newContainer;
                                }
                            }
                               
                            // The physical parent already has a context because sortCPUsByParent
                            // put every parent before its children. A child at index 3 whose
                            // parent sits at index 1 finds it in the scan below, and a task whose
                            // wrapper has no parent keeps null.
                            ThreadDMContext phisicalParent = null;
                            CPUWrapper cpuWrapperParent = CPUWrapper.find(fullTaskName, getLaunch().getCPUWrappers()).getParent();
                            if(cpuWrapperParent != null)
                            {
                                // try to find path in i indexes 0..i-1
                                for(int j=0;j<i;j++){
                                    if(threadContext[j].getId().equals(cpuWrapperParent.getFullPath())){
                                        phisicalParent = threadContext[j];
                                        break;
                                    }
                                }
                            }
                             
                            // The new context is stored in the array and also registered with its
                            // chosen container.
                            threadContext[i] = new ThreadDMContext(getSessionId(), appContext, parent, dspTask, phisicalParent);
                            threadContext[i].setDefaultParent(defaultParent);
                            parent.addThread(threadContext[i]);
                            
                            // Each thread adds five steps in fixed order: connect, breakpoint
                            // tracking, restore debug state, load program and completion. Two
                            // tasks therefore add ten steps after the script step.
                            DynamicStepInitData initData = new DynamicStepInitData(appContext, threadContext[i], config, getSession(), getServicesTracker(), pm);
                            startupSequence.add(new TargetConnectStep(initData));
                            startupSequence.add(new BreakpointTrackingStep(initData));
                            startupSequence.add(new RestoreDebugStateStep(initData));
                            startupSequence.add(new com.ti.ccstudio.debug.launch.init.steps.LoadProgramStep(initData));
                            startupSequence.add(new ThreadInitCompletedStep(initData));
                        }
                       
                        // Queued after every thread's steps: groups are synced from groupInfo, and
                        // the licence is acquired last.
                        startupSequence.add(new MakeGroupsSyncStep(scriptInitData, groupInfo));
                       
                        LicenseAcquireStep licenseStep = new LicenseAcquireStep(scriptInitData);
                        startupSequence.add(licenseStep);

                        // Replaces the total count set above with the visible count before the
                        // sequence runs.
                        updateAppThreadCache();
                        // The sequence is submitted to the session executor, and the callback
                        // returns without waiting for it.
                        getSession().getExecutor().execute(startupSequence);
                    }
                }
            );
            
            // Stores a Bridge3M built from the progress monitor, the engine's cancel handle and
            // rm; the configure callback later retires it through setBridge(null).
            setBridge(new Bridge3M("Debug Engine Configure", pm, cancelable, rm));
            CCSDebugPlugin.debug("configure()", IDebugFilter.DEBUG_SERVER);
           
        }catch(XPCOMException e){
            // Both engine-side exception types fail the launch as initialization errors and carry
            // the original exception.
            failLaunching(rm, new LaunchValidationException(AttributeError.DEBUGGER_INITIALIZATION_ERROR, e));
        }catch(InitializationException e){
            failLaunching(rm, new LaunchValidationException(AttributeError.DEBUGGER_INITIALIZATION_ERROR, e));
        }catch(Exception e){
            e.printStackTrace();
        }catch(Throwable t){
            t.printStackTrace();
        }
       }finally{
           CCSDebugPlugin.debug("ApplicationService.initDebugger()", IDebugFilter.APPLICATION);
       }
    }
    
	/**
	 * Reorders tasks so each comes after its CPUWrapper parent and otherwise keeps the input
	 * order. Full paths are computed once into a parallel list for string comparison. Input [child
	 * C, parent P] becomes [P, C]: visiting C first adds P recursively and then C, and the later
	 * visit to P is skipped as already added.
	 */
	private ArrayList<IDspTask> sortCPUsByParent(ArrayList<IDspTask> originalList){ 
        ArrayList<IDspTask> sortedList = new ArrayList<IDspTask>();
        
        ArrayList<String> originalFullPath = new ArrayList<String>();
        ArrayList<String> sortedFullPath = new ArrayList<String>();
        
        for(int i=0;i<originalList.size();i++){
            originalFullPath.add(originalList.get(i).getFullPathName());
        }
        
        // sort the list cpus 
        for(int i=0;i<originalList.size();i++){
            addToSortedList(i, originalList, originalFullPath, sortedList, sortedFullPath);
        }
        
        return sortedList;
    }

    /**
     * Copies the source thread's project setting onto each target thread in the launch
     * configuration and returns the source's program so the caller can load it. It returns null,
     * changing nothing, when wrappers, the source wrapper, the configuration or the source project
     * are missing, when CPUs are synched, or when any target's ISA differs. If saving throws, the
     * program is still returned.
     */
    private String copyProjectProperties(ThreadDMContext from, ThreadDMContext[] threads){
        CPUWrapper[] cpuWrappers = getLaunch().getCPUWrappers();
        if(cpuWrappers == null)
            return null;
        
        CPUWrapper wrapperFrom = CPUWrapper.find(from.getId(), cpuWrappers);
        if(wrapperFrom == null)
            return null;
        
        ILaunchConfiguration lc = getLaunch().getLaunchConfiguration();
        if(lc == null)
            return null;
        CCSLaunchConfig ccslc = new CCSLaunchConfig(lc);
        
        if(ccslc.getCPUsSynched())
            return null;
        
        final IProject project = ccslc.getProject(wrapperFrom); 
        if(project == null)
            return null;
        
        String program = ccslc.getProgram(wrapperFrom);

        // check ISA
        for(ThreadDMContext to: threads){
            CPUWrapper wrapperTo = CPUWrapper.find(to.getId(), cpuWrappers);
            // do not copy the project if the CPU type is different
            if(!wrapperTo.getISA().equals(wrapperFrom.getISA()))
                return null;
        }
        
        try{
            // Changes go into a working copy and are saved by a single doSave after every target
            // has been set.
            ILaunchConfigurationWorkingCopy wc = lc.getWorkingCopy();
            CCSLaunchConfigWorkingCopy ccswc = new CCSLaunchConfigWorkingCopy(wc);

            for(ThreadDMContext to: threads){
                CPUWrapper wrapperTo = CPUWrapper.find(to.getId(), cpuWrappers);
                ccswc.setProject(project, wrapperTo, null);
            }
            
            wc.doSave();
        } catch (CoreException e) {
        } catch (LaunchValidationException e) {
        }
            
        return program;
    }
    
    /**
     * Clears the project setting of each given thread in the launch configuration, unless wrappers
     * or the configuration are missing or CPUs are synched; ungroup calls it for threads leaving
     * autoload groups.
     */
    private void removeProjectProperties(ThreadDMContext[] threads){
        CPUWrapper[] cpuWrappers = getLaunch().getCPUWrappers();
        ILaunchConfiguration lc = getLaunch().getLaunchConfiguration();
        if(cpuWrappers == null || lc == null)
            return;
        
        CCSLaunchConfig ccslc = new CCSLaunchConfig(lc);
        if(ccslc.getCPUsSynched())
            return;
        
        try{
            ILaunchConfigurationWorkingCopy wc = lc.getWorkingCopy();
            CCSLaunchConfigWorkingCopy ccswc = new CCSLaunchConfigWorkingCopy(wc);

            for(ThreadDMContext thread: threads){
                CPUWrapper wrapperTo = CPUWrapper.find(thread.getId(), cpuWrappers);
                ccswc.unsetProject(wrapperTo);
            }
            
            wc.doSave();
        } catch (CoreException e) {
        } catch (LaunchValidationException e) {
        }
    }
    
    /**
     * Depth-first insert that adds a task's parent chain before the task itself. A task already in
     * sortedFullPath is skipped, so duplicates and repeat visits add nothing. A task with no
     * CPUWrapper is left out of the result.
     */
    private void addToSortedList(int index, ArrayList<IDspTask> originalList, ArrayList<String> originalFullPath,
            ArrayList<IDspTask> sortedList, ArrayList<String> sortedFullPath){
        String fullPath = originalFullPath.get(index);
        
        if(sortedFullPath.contains(fullPath)){
            return; // already added
        }
        
        CPUWrapper wrapper = CPUWrapper.find(fullPath, getLaunch().getCPUWrappers() );
        if(wrapper == null)
            return; // bug -> should not happen
        
        CPUWrapper parent = wrapper.getParent();
        if(parent != null){
            String parentFullPath = parent.getFullPath();
            if(!sortedFullPath.contains(parentFullPath)){
                // parent is not yet processed, find it and add to sorted list
                int parentIndex = originalFullPath.indexOf(parentFullPath);
                addToSortedList(parentIndex, originalList, originalFullPath, sortedList, sortedFullPath);
            }
        }
        
        // parent is present in the sorted list (or has no parent) , add the thread to the list
        sortedList.add(originalList.get(index));
        // Both lists are appended together, so sortedFullPath stays a parallel index of sortedList
        // for the contains checks.
        sortedFullPath.add(originalFullPath.get(index));
    }

	/**
	 * Hides only contexts that are currently visible and announces each one with a terminated
	 * event and a hidden event, so an already hidden thread produces no events. The visible count
	 * is refreshed once at the end.
	 */
	public void hideThreadDMContexts(Set<ThreadDMContext> threadDMContexts){
		for(ThreadDMContext threadDMContext: threadDMContexts){
		    if(threadDMContext.isVisible()){
    			threadDMContext.setVisible(false);
    		    // dispatch removed event
                getSession().dispatchEvent(
                    new ThreadTerminatedEvent(threadDMContext), null);
                getSession().dispatchEvent(
                    new DSTaskHiddenEvent(threadDMContext), null);
		    }
		}
		updateAppThreadCache();
	}

    /**
     * Shows every hidden thread and announces it with started and displayed events. Before a
     * non-debuggable thread is shown, the non-debug group is made visible if it was hidden. The
     * visible count is refreshed once at the end.
     */
    public void showAllThreadDMContexts() {
        for (ThreadDMContext threadDMContext : threadContext) {
            if (!threadDMContext.isVisible()) {
                if (!threadDMContext.getCPUWrapper().isDebuggalbe() && nonDebugGroup != null){
                    if(!nonDebugGroup.isVisible()){
                    	nonDebugGroup.setVisible(true);
                    }
                }
                threadDMContext.setVisible(true);
                // dispatch added event
                getSession().dispatchEvent(
                    new ThreadStartedEvent(threadDMContext), null);
                getSession().dispatchEvent(
                    new DSTaskDisplayedEvent(threadDMContext), null);
            }
        }
        updateAppThreadCache();
    }
    
    /**
     * Creates a container under the application and announces it. The name is used as given;
     * generateUniqueGroupName produces an unused "Group N" name.
     */
    public ContainerXDMContext newGroup(String name) {
    	ContainerXDMContext newGroup = new ContainerXDMContext(getSessionId(), name, appContext, appContext);
    	appContext.addContainer(newGroup);
    	
    	// dispatch added event
        getSession().dispatchEvent(
            new ExecutionContextStartedEvent(newGroup), null);
        
        return newGroup;
    }

	/**
	 * Detaches the container from the application and announces its termination.
	 */
	public void removeGroup(ContainerXDMContext groupDMContext){
		appContext.removeContainer(groupDMContext);
		
    	// dispatch removed event
        getSession().dispatchEvent(
            new ExecutionContextTerminatedEvent(groupDMContext), null);
	}
    
    /**
     * Acts only when the target is the application root. It returns true and takes the threads out
     * of their group when all come from the same ContainerXDMContext and at least one visible
     * thread remains behind. Moving 2 of a group's 3 visible threads proceeds; moving all 3
     * returns false. The set must be non-empty, because its first element is read.
     */
    private boolean updateDSSyncGroups(IVurtualDMContainer groupDMContext, Set<ThreadDMContext> threadDMContexts){
        if(groupDMContext == appContext){
            // all threads must come from the same group
            IVurtualDMContainer firstVirtualGroup = threadDMContexts.iterator().next().getGroup();
            if(!(firstVirtualGroup instanceof ContainerXDMContext))
                return false;
            ContainerXDMContext firstGroup =  (ContainerXDMContext) firstVirtualGroup;
            for(ThreadDMContext threadDMContext: threadDMContexts){
                if(threadDMContext.getGroup() != firstGroup)
                    return false;
            }
            // nothing to do if all visible threads of the group are moved out
            if(firstGroup.getVisibleThreads().length <= threadDMContexts.size())
                return false;
            
            // remove from the group
            firstGroup.removeThreads(threadDMContexts.toArray(new ThreadDMContext[0]));
            return true;
        }
        
        return false;
    }
    
	/**
	 * Moves each thread that is not already in the target: removes it from its current container,
	 * adds it to the target and updates its group link. Source groups left with no threads are
	 * removed, except the non-debug group. One content-changed event is sent, and only if
	 * something moved.
	 */
	public void moveToGroup(IVurtualDMContainer groupDMContext, Set<ThreadDMContext> threadDMContexts){
	    updateDSSyncGroups(groupDMContext, threadDMContexts);
	    
	    boolean changeOcurred = false;
	    Set<ContainerXDMContext> originalGroups = new HashSet<ContainerXDMContext>(); 
		for(ThreadDMContext threadDMContext: threadDMContexts){
		    IVurtualDMContainer parentContainer = threadDMContext.getGroup();
		    if(parentContainer != groupDMContext){
		        parentContainer.removeThread(threadDMContext);
	            groupDMContext.addThread(threadDMContext);
	            threadDMContext.setGroup(groupDMContext);
	            changeOcurred = true;
	            // Emptied groups are collected in a set, so a group emptied by several moved
	            // threads is removed once.
	            if(parentContainer.getThreads().length == 0 && parentContainer instanceof ContainerXDMContext){
	                ContainerXDMContext cont = (ContainerXDMContext) parentContainer;
	                originalGroups.add(cont);
	            }
		    }
		}
		for(ContainerXDMContext empty: originalGroups){
		    if(!empty.equals(nonDebugGroup))
		        removeGroup(empty);
		}
		if(changeOcurred)
			getSession().dispatchEvent(new ContainerContentChangedEvent(appContext), null);
	}
    
	/**
	 * Sequence with one step per thread; each step loads the same program into its thread, in
	 * array order, and the sequence's monitor reports the overall result.
	 */
	class LoadProgramSequence extends Sequence {
	    class LoadProgramStep extends Sequence.Step {
            ThreadDMContext thread;
	        
	        LoadProgramStep(ThreadDMContext thread)
	        {
	            this.thread = thread;
	        }
	        
            @Override
            public void execute(RequestMonitor rm) {
                // Uses the program field of the enclosing sequence, shared by every step.
                thread.loadProgram(program, rm);
            }
	    };
	    
	    String program;
	    ThreadDMContext[] threads;
	    
	    LoadProgramStep[] steps;
	    
	    public LoadProgramSequence(DsfExecutor executor, String program, ThreadDMContext[] threads, RequestMonitor rm){
            super(executor, rm);
            this.program = program;
            this.threads = threads;
            
            ArrayList<LoadProgramStep> c = new ArrayList<LoadProgramStep>();
            for(ThreadDMContext t: threads){
                c.add(new LoadProgramStep(t));
            }
            this.steps = c.toArray(new LoadProgramStep[0]);
        }

        @Override
        public Step[] getSteps() {
            return steps;
        }
	}
	
	/**
	 * Runs the load sequence on the session executor; rm reports the combined result.
	 */
	private void loadProgramTo(String program, ThreadDMContext[] threads, RequestMonitor rm){
	    LoadProgramSequence s = new LoadProgramSequence(getExecutor(), program, threads, rm);
	    getSession().getExecutor().execute(s);
	}

	/**
	 * Adds threads that all sit at the application root to a group; if any thread is already in a
	 * ContainerXDMContext, or the group refuses the threads, nothing changes. For an autoload
	 * group, the group's first thread supplies the project settings. When those are copied, the
	 * program is loaded into the threads before they move; otherwise they move at once.
	 */
	public void addToGroup(final ThreadDMContext[] threads, final ContainerXDMContext group){
	    
		for(ThreadDMContext child: threads){
			if(child.getGroup() instanceof ContainerXDMContext)
				return; // can only move out of application root
		}
		
	    if(!group.canAddThreads(threads))
	        return;
	    
	    group.addThreads(threads);
	    
	    ThreadDMContext copyLaunchPropsFrom;
	    copyLaunchPropsFrom = null;
	    if(group.isAutoload()){
	        ThreadDMContext threads2[] = group.getThreads();
	        if(threads2 != null && threads2.length > 0){
	            copyLaunchPropsFrom = threads2[0];
	        }
	    }
	    
	    String program = null;
	    if(copyLaunchPropsFrom != null){
	        program = copyProjectProperties(copyLaunchPropsFrom, threads);
	    }
	    if(program != null){
	        // On success the move is completed; on failure an error dialog shows the status
	        // message, and the threads stay where they were.
	        loadProgramTo(program, threads, new RequestMonitor(getExecutor(), null){
               protected void handleCompleted() {
                   if(isSuccess()) {
                       completeAddToGroup(threads, group);
                       
                   } else {
                       String error = getStatus().getMessage();
                       if(error != null)
                           CCSDebugPlugin.getDefault().getDebugUIDelegate().openError(CCSDebugMessages.LoadProgramHandler_error_dialog_title, error);
                   }
                   
                   super.handleCompleted();
               }
	        });
	    }else{
	        completeAddToGroup(threads, group);
	    }
	}
	/**
	 * Moves each thread from its current container into the group, then sends a single
	 * content-changed event.
	 */
	private void completeAddToGroup(final ThreadDMContext[] threads, final ContainerXDMContext group){
	    for(ThreadDMContext thread: threads){
	        IVurtualDMContainer parentContainer = thread.getGroup();
            parentContainer.removeThread(thread);
            group.addThread(thread);
            thread.setGroup(group);
        }
        getSession().dispatchEvent(new ContainerContentChangedEvent(appContext), null);
	}
	
    /**
     * Returns each thread to the default parent recorded when it was created. Threads are bucketed
     * per default parent, so moveToGroup runs once per target. Threads leaving autoload groups
     * first have their project setting cleared from the launch configuration.
     */
    public void ungroup(Set<ThreadDMContext> threadDMContexts) {
    	ArrayList<ThreadDMContext> toUnsetProject = new ArrayList<ThreadDMContext>();
        
        // add ungroup items to their default parents
        HashMap<IVurtualDMContainer, Set<ThreadDMContext>> defaultParents = new HashMap<IVurtualDMContainer, Set<ThreadDMContext>>();
        for(ThreadDMContext child: threadDMContexts){
        	if(child.getGroup() instanceof ContainerXDMContext && ((ContainerXDMContext) child.getGroup()).isAutoload())
        		toUnsetProject.add(child);
            IVurtualDMContainer defaultParent = child.getDefaultParent();
			Set<ThreadDMContext> childrentOfDefaultParent = defaultParents.get(defaultParent);
            if(childrentOfDefaultParent == null){
            	childrentOfDefaultParent = new HashSet<ThreadDMContext>();
            	defaultParents.put(defaultParent, childrentOfDefaultParent);
            }
            childrentOfDefaultParent.add(child);
        }
        if(toUnsetProject.size() > 0)
        	removeProjectProperties(toUnsetProject.toArray(new ThreadDMContext[0]));
        for(Map.Entry<IVurtualDMContainer, Set<ThreadDMContext>> mapEntry: defaultParents.entrySet()){
        	moveToGroup(mapEntry.getKey(), mapEntry.getValue());
        }
    }
	
	/**
	 * Disposes every thread context, announcing the visible ones as terminated and hidden, then
	 * disposes the application context. If configure succeeded and the engine is still configured,
	 * the terminate script and deConfigure run in a non-cancelable progress dialog, and doShutdown
	 * waits for the deconfigure callback. If the engine is no longer configured, doShutdown runs
	 * directly.
	 */
	@Override
	public void shutdown(final RequestMonitor rm) {
	    System.setProperty("org.eclipse.cdt.dsf.gdb.ui.debuggerActive", "false");  //$NON-NLS-1$ //$NON-NLS-2$
	    CCSDebugPlugin.debug("ApplicationService.shutdown(C)", IDebugFilter.APPLICATION);
		try {
			if(threadContext != null){
				for(ThreadDMContext ctx: threadContext){
					ctx.dispose();
                    if(ctx.isVisible()){
                        getSession().dispatchEvent(new ThreadTerminatedEvent(ctx), null);
                        getSession().dispatchEvent(
                            new DSTaskHiddenEvent(ctx), null);
                    }
				}
			}
			if(appContext != null)
				appContext.dispose();
			if(app != null && shouldCallDeconfigure){
				CCSDebugPlugin.debug("deconfigure()", IDebugFilter.DEBUG_SERVER);
				try{
                    if (!app.isConfigured()) {
                        doShutdown(rm);
                    } else {
                        CCSDebugPlugin.getDefault().getDebugUIDelegate().executeWithProgressDialog(
                            CCSDebugMessages.DebugPlugin_Terminating_Debug_Session_message, 
                            CCSDebugMessages.DebugPlugin_Terminating_Debug_Session_message_subtaks, 
                            SHUTDOWN_TIME_OUT,
                            false, // cancelable
                            new ICCSDebugUIDelegate.ISafeRunnableWithProgress() {
                                @Override
                                public void safeRun(IProgressMonitor monitor) throws Exception {
                                    executeEndScript(); // run the terminate script
                                    app.deConfigure(new ISimpleEventListener() {
                                        @Override
                                        public void onEvent() {
                                            CCSDebugPlugin.debug("deconfigureCallback()", IDebugFilter.DEBUG_SERVER);
                                            doShutdown(rm);
                                        }
                                    });
                                }
                            });
                    }
                } catch (Exception e) {
                    System.out.println("ApplicationService.shutdown()" + e);
                    // this will cause the shutdown to complete
                    shouldCallDeconfigure = false;
				}
			}
		} finally {
        	// Runs when deconfiguration was never needed or threw, since the flag is false in both
        	// cases; while it is still true, the callback or the branch above calls doShutdown
        	// instead.
        	if(!shouldCallDeconfigure){
        		doShutdown(rm);
        	}
            CCSDebugPlugin.debug("ApplicationService.shutdown(E)", IDebugFilter.APPLICATION);
        }
	}
	
	/**
	 * Final teardown: listeners are notified while the application is still referenced, then the
	 * reference is cleared, launching is allowed again, the service unregisters and the base
	 * shutdown completes rm.
	 */
	protected void doShutdown(RequestMonitor rm) {
        CCSLaunch.fireOnAppAboutToBeDestoyed(app);
		app = null;
		CCSLaunch.allowLaunching();
		unregister();
		super.shutdown(rm);
	}
	
	/**
	 * The first caller starts initDebugger through the cache; later callers receive the cached
	 * thread array.
	 */
	public void getCpuBeingDebugged(final DataRequestMonitor<ThreadDMContext[]> rm){
	    // update the thread context
	    threadContextCache.wait(rm);
	}
	
	/**
	 * Filters the full array down to visible contexts and keeps their order; with the middle
	 * thread of three hidden, the result has two elements.
	 */
	public void getVisibleThreads(final DataRequestMonitor<ThreadDMContext[]> rm){
	    getCpuBeingDebugged(new DataRequestMonitor<ThreadDMContext[]>(getExecutor(), rm){
         protected void handleSuccess() {
             ThreadDMContext[] allThreads = getData();
             ArrayList<ThreadDMContext> visibleThreads = new ArrayList<ThreadDMContext>();
             for(ThreadDMContext thread: allThreads){
                 if(thread.isVisible()){
                     visibleThreads.add(thread);
                 }
             }
             rm.setData(visibleThreads.toArray(new ThreadDMContext[0]));
             rm.done();
         };
        });
	}

    /**
     * Always the shared empty context array.
     */
    public IDMContext[] getParents() {
        return DMContexts.EMPTY_CONTEXTS_ARRAY;
    }

	public String getSessionId(){
		return getSession().getId();
	}
	public CCSLaunch getLaunch(){
		return launch;
	}
	
    /**
     * Stores the number of visible threads on the application context and, only when exactly one
     * thread is visible, that thread; three visible threads give a count of 3 and null.
     * threadContext must already be set, so this runs only after the configure callback.
     */
    private void updateAppThreadCache() {
        // count the visible threads
        int visibleCount = 0;
        ThreadDMContext onlyVisible = null;
        for (ThreadDMContext threadDMContext : threadContext) {
            if (threadDMContext.isVisible()) {
                ++visibleCount;
                onlyVisible = threadDMContext;
            }
        }
        appContext.setThreadContextCount(visibleCount);
        appContext.setTheOnlyVisibleThread(visibleCount == 1 ? onlyVisible : null);
    }
   
   
    /**
     * Every launch failure is reported with code 20001, the exception's message and the exception
     * itself.
     */
    public static void failLaunching(RequestMonitor rm, LaunchValidationException exception)
    {
        CCSDebugPlugin.failRequest(rm, 20001,  exception.getMessage(), exception);
    }  
    
    /**
     * Waits for initialization so containers are read only after the thread contexts exist; the
     * thread array itself is not used.
     */
    public void getVisibleContainers(final IVurtualDMContainer containerContext, final DataRequestMonitor<ContainerXDMContext[]> rm)
    {
        getCpuBeingDebugged(new DataRequestMonitor<ThreadDMContext[]>(getExecutor(), rm){
         protected void handleSuccess() {
                rm.setData(containerContext.getVisibleContainers());
                rm.done();
            };
        });
    }
    
    /**
     * Same wait as above, then returns the visible threads of the given container rather than of
     * the whole application.
     */
    public void getVisibleThreads(final IVurtualDMContainer containerContext, final DataRequestMonitor<ThreadDMContext[]> rm)
    {
        getCpuBeingDebugged(new DataRequestMonitor<ThreadDMContext[]>(getExecutor(), rm){
         protected void handleSuccess() {
                rm.setData(containerContext.getVisibleThreads());
                rm.done();
            };
        });
    }
    
    /**
     * Finds the highest number N among container ids of the form "Group N" and returns "Group
     * N+1". An id with the prefix but a non-numeric tail leaves the maximum unchanged. Ids "Group
     * 2", "Group 7" and "Group x" give "Group 8"; with no matching ids the result is "Group 1".
     */
    public String generateUniqueGroupName(){
        String prefix = "Group ";
        int statIndex = prefix.length();
        int max = 0;
        for(ContainerXDMContext container: appContext.getContainers()){
            String groupId = container.getId();
            if(groupId.startsWith(prefix)){
                String num = groupId.substring(statIndex);
                int currentNum = max;
                try {
                    currentNum = Integer.parseInt(num);
                } catch (NumberFormatException e) {}
                
                if(currentNum > max)
                    max = currentNum;
            }
        }
        return prefix + new Integer(max + 1).toString();
    }
    
	/**
	 * Runs the configuration's terminate script with the script engine registered as "JavaScript",
	 * binding each script variable as a string in engine scope. It returns without running
	 * anything if the application, launch, configuration or script path is missing, or if the file
	 * does not exist. Any error during evaluation is logged rather than thrown, so shutdown
	 * continues.
	 */
	private void executeEndScript(){
		if(app == null)
			return;
		
        CCSLaunch ccsLaunch = getLaunch();
        if(ccsLaunch == null)
            return;
        
        ILaunchConfiguration lc0 = ccsLaunch.getLaunchConfiguration();
        if( lc0 == null)
            return;
        
        CCSLaunchConfig lc = new CCSLaunchConfig(lc0);
       
        String script = lc.getTerminateScript();
        if(script == null)
            return;
        
        if(!(new File(script)).exists())
        	return;
        
        Map<String, String> scriptVars = lc.getScriptVars();
        
		try {
			ScriptEngineManager mgr = new ScriptEngineManager();
			ScriptEngine jsEngine = mgr.getEngineByName("JavaScript");
            Bindings bindings = jsEngine.createBindings();
            ScriptContext myContext = jsEngine.getContext();
            for(Map.Entry<String, String> entry : scriptVars.entrySet())
            {
            	bindings.put(entry.getKey(), entry.getValue());
            }
            // The bindings replace the engine scope of the engine's default context, so the script
            // sees exactly the configured variables there.
            myContext.setBindings(bindings, ScriptContext.ENGINE_SCOPE);
            FileReader fr = new FileReader(script);
            jsEngine.eval(fr, myContext);
		} catch (Throwable e) {
			CCSDebugPlugin.log(e);
		}
	}
}
