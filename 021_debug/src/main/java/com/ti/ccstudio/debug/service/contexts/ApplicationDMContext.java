/*
 * Represents one debugged application and connects the engine's IApplication to the DSF session.
 * The constructor subscribes to the application's console and dialog events, creates the progress
 * context and source lookup listener, loads saved debugger properties for each CPU, and registers
 * for the group-sorting preference. Console text and dialogs are turned into session events
 * through dispatchEvent. dispose undoes those registrations and writes the current group layout
 * back into the launch configuration. initThreadNames must run before threads are added to any
 * container, because the container class orders threads by the list it fills.
 */
package com.ti.ccstudio.debug.service.contexts;

import com.ti.ccstudio.core.target.config.TargetConfigurationManager;
import com.ti.ccstudio.debug.CCSDebugPlugin;
import com.ti.ccstudio.debug.IDebugFilter;
import com.ti.ccstudio.debug.internal.PerformanceTraceProbe;
import com.ti.ccstudio.debug.launch.CCSLaunch;
import com.ti.ccstudio.debug.launch.CCSLaunchConfig;
import com.ti.ccstudio.debug.launch.CCSLaunchConfigWorkingCopy;
import com.ti.ccstudio.debug.launch.CPUWrapper;
import com.ti.ccstudio.debug.launch.GroupInfo;
import com.ti.ccstudio.debug.server.PropertiesEngineFactory;
import com.ti.ccstudio.debug.service.IDSBackendService;
import com.ti.ccstudio.debug.service.events.ConsoleOutputEvent;
import com.ti.ccstudio.debug.service.events.ContainerContentChangedEvent;
import com.ti.ccstudio.debug.service.events.MessageDialogEvent;
import com.ti.ccstudio.system.setup.SystemSetupReader;
import com.ti.debug.engine.IApplication;
import com.ti.debug.engine.IDspTask;
import com.ti.debug.engine.dialogs.IBaseDialog;
import com.ti.debug.engine.events.types.IObjectEventListener;
import com.ti.debug.engine.events.types.IStringEventListener;
import com.ti.debug.properties.IDebugProperties;
import com.ti.debug.properties.IDebugPropertiesManager;
import com.ti.xpcom.XPCOMException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.cdt.dsf.service.DsfSession;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;

/**
 * A data model context that represents an application.
 */
public class ApplicationDMContext extends BaseCCSContainerDMContext implements IDSBackendService.IDSApplicationContext
, IEclipsePreferences.IPreferenceChangeListener
{

    /* Contexts associated with this application*/
    public final IApplication app;
    /**
     * Used directly in the constructor, so a null launch fails there.
     */
    public final CCSLaunch launch;
    /**
     * Setting this through setThreadContextCount also resets visibleThreadContextCount to the same
     * value.
     */
    private int threadContextCount = 0;
    private int visibleThreadContextCount = 0;

    private IObjectEventListener<IBaseDialog> onDialogListener;
    private IStringEventListener onErrorListener;
    private IStringEventListener onFatalListener;
    private IStringEventListener onInfoListener;
    private IStringEventListener onWarningListener;

    private ProgressDMContext progressDMContext;
    private ThreadDMContext theOnlyVisibleThread;
    private ArrayList<String> threadNames;
    private SourceLookupChangeListener sourceLookupChangeListener;
    private boolean fSortContainersByName = false;

    /**
     * Registration happens inside the constructor, so engine events can arrive before the rest of
     * the setup below has finished.
     */
    public ApplicationDMContext(String sessionId, String id, IApplication app, CCSLaunch launch) {
        super(sessionId, id);
        assert app != null;
        this.app = app;
        this.launch = launch;
        addConsoleListeners();
        addDialogListener();
        progressDMContext = new ProgressDMContext(sessionId, this);
        sourceLookupChangeListener = new SourceLookupChangeListener(launch.getLaunchConfiguration());
        PerformanceTraceProbe p1 = new PerformanceTraceProbe("ApplicationDMContext.initDebuggerProperties()");
        initDebuggerProperties();
        p1.complete();

        // The initial sort mode comes from the stored preference and is false when the key is
        // absent.
        IEclipsePreferences preference = getPreference();
        if(  preference  != null){
        	preference.addPreferenceChangeListener( this);
        	fSortContainersByName = preference.getBoolean( "PREF_SORT_GROUPS_BY_NAME", false);
        }
    }

    ProgressDMContext getProgressDMContext()
    {
        return progressDMContext;
    }

    public ContainerDMContext createContainerDMContext(ThreadDMContext[] threadDMContexts) {
    	
        // A missing session means the application has terminated, so callers must handle a null
        // result.
        if( DsfSession.getSession( this.getSessionId()) == null){
        	return null;	// Application has terminated so do not return a group.
        }
       return new ContainerDMContext(getSessionId(), "createContainerDMContext", threadDMContexts);
    }

    private void addConsoleListeners() {
        CCSDebugPlugin.debug("subscribed to consoles", IDebugFilter.CONSOLE);
        // Error and fatal text is also written to the plugin log. Info and warning text goes only
        // to the console event.
        onErrorListener = new IStringEventListener() {
            public void onEvent(String data) {
                CCSDebugPlugin.logInfo("DS_ERROR: " + data);
                fireConsoleOutput(data, "error");
            }
        };

        onFatalListener = new IStringEventListener() {
            public void onEvent(String data) {
                CCSDebugPlugin.logInfo("DS_ERROR: " + data);
                fireConsoleOutput(data, "fatal");
            }
        };

        onInfoListener = new IStringEventListener() {
            public void onEvent(String data) {
                fireConsoleOutput(data, "info");
            }
        };

        onWarningListener = new IStringEventListener() {
            public void onEvent(String data) {
                fireConsoleOutput(data, "warnning");
            }
        };

        // The listeners are kept in fields so that dispose removes exactly these instances.
        app.onError().addIStringEventListener(onErrorListener);
        app.onFatal().addIStringEventListener(onFatalListener);
        app.onInfo().addIStringEventListener(onInfoListener);
        app.onWarning().addIStringEventListener(onWarningListener);
    }

    /**
     * For each CPU in the launch's target configuration, the matching properties are reset to
     * defaults and then overlaid with the settings saved in the launch. An empty or missing saved
     * string leaves the defaults in place. Any exception ends the loop and is ignored.
     */
    private void initDebuggerProperties() {
        try {
            CCSLaunchConfig config = new CCSLaunchConfig(launch.getLaunchConfiguration());

            ArrayList<SystemSetupReader.Cpu> cpus = TargetConfigurationManager.INSTANCE.getTargets(
                    config.getTargetConfigFile());


            IDebugPropertiesManager propMgr = PropertiesEngineFactory.createInstance();

            // With no properties engine there is nothing to initialize.
            if(propMgr == null)
                return;

            for (SystemSetupReader.Cpu cpu : cpus) {
                CPUWrapper cpuw = new CPUWrapper(cpu);
                String cpuName = cpuw.getFullPath();
                String isa = cpuw.getISA();
                Map<String, String> deviceProperties = TargetConfigurationManager.INSTANCE.getDeviceProperties(
                        config.getTargetConfigFile(), cpu);
                IDebugProperties props = propMgr.getDebugPropertiesWithAttribute(cpuName, isa, deviceProperties);
                String serializedTargetProperties = config.getDebuggerProperties(cpuw);

                // A CPU with no matching properties object is skipped.
                if (props != null) {
                    props.restoreDefault();
                    if (serializedTargetProperties != null && serializedTargetProperties.length() != 0) {
                        props.loadSettings(serializedTargetProperties);
                    }
                }
            }
        }

        catch (Exception e) { }
    }


    public void fireConsoleOutput(final String text, final String stream) {
        CCSDebugPlugin.debug("DS: " + stream + ":" + text, IDebugFilter.CONSOLE);
        // Goes through the base dispatchEvent, so output arriving after the session ends is
        // dropped.
        dispatchEvent(new ConsoleOutputEvent(this, stream, text), null);
    }

    private void addDialogListener() {
        onDialogListener = new IObjectEventListener<IBaseDialog>() {
            public void onEvent(IBaseDialog dlg) {
                // While the main thread waits in a DSF query, the dialog is only logged and no
                // event is sent. Otherwise an event is dispatched only when dlg.setDisplayed()
                // returns true.
                if (isMainThreadBlocked()) {
                    CCSDebugPlugin.log("DS Error Message is requested while the UI thread is blocked.");
                }
                else if (dlg.setDisplayed()) {
                    dispatchEvent(new MessageDialogEvent(ApplicationDMContext.this, dlg), null);
                }
            }
        };

        app.onMessageDialog().addIObjectEventListener(onDialogListener);
    }

    /**
     * Takes a stack snapshot of every live thread and looks for a thread named "main" that has a
     * DSF Query.get frame on its stack. That means the main thread is blocked waiting for a query
     * result. This runs on each dialog request.
     */
    private boolean isMainThreadBlocked() {
        Set<Map.Entry<Thread, StackTraceElement[]>> set = Thread.getAllStackTraces().entrySet();
        for (Map.Entry<Thread, StackTraceElement[]> entry : set) {

            Thread thread = entry.getKey();
            if ("main".equals(thread.getName())) {
                StackTraceElement[] trace = entry.getValue();
                for (StackTraceElement traceElement : trace) {
                    if ("org.eclipse.cdt.dsf.concurrent.Query".equals(traceElement.getClassName()) &&
                        "get".equals(traceElement.getMethodName())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Builds a GroupInfo from the current containers and writes it to a working copy only when it
     * differs from the stored one. This avoids a save when the layout is unchanged. CoreException
     * is ignored.
     */
    private void saveGroupInfo() {
        try {
            ILaunchConfiguration launchConfiguration = getLaunch().getLaunchConfiguration();
            if(launchConfiguration == null)
                return;

            CCSLaunchConfig ccsReadOnlyConfig = new CCSLaunchConfig(launchConfiguration);
            GroupInfo oldInfo = ccsReadOnlyConfig.getGroupInfo();
            GroupInfo newInfo = new GroupInfo(this);
            if (!oldInfo.equals(newInfo)) {
                ILaunchConfigurationWorkingCopy workingCopy = launchConfiguration.getWorkingCopy();
                CCSLaunchConfigWorkingCopy ccsConfig = new CCSLaunchConfigWorkingCopy(workingCopy);
                ccsConfig.setGroupInfo(newInfo);
                workingCopy.doSave();
            }
        }
        catch (CoreException e) {}
    }

    /**
     * Fields are nulled after release so a repeated call skips those steps. Group info is saved
     * before anything else is torn down, so GroupInfo still sees the containers.
     */
    public void dispose() {
    	
    	IEclipsePreferences preference = getPreference();
        if(  preference  != null){
        	preference.removePreferenceChangeListener( this);
        }
        // Sometimes dispose will get called more than once. 

        if( sourceLookupChangeListener != null){
        	sourceLookupChangeListener.dispose();
        }
        sourceLookupChangeListener = null;
    	
        saveGroupInfo();

        CCSDebugPlugin.debug("unsubscribed to consoles", IDebugFilter.CONSOLE);

        if (progressDMContext != null) {
            progressDMContext.dispose();
            progressDMContext = null;
        }

        app.onError().removeIStringEventListener(onErrorListener);
        app.onFatal().removeIStringEventListener(onFatalListener);
        app.onInfo().removeIStringEventListener(onInfoListener);
        app.onWarning().removeIStringEventListener(onWarningListener);

        if (onDialogListener != null) {
            app.onMessageDialog().removeIObjectEventListener(onDialogListener);
            onDialogListener = null;
        }

        theOnlyVisibleThread = null;
    }

    /**
     * Record the number of thread context associated with this application.
     * @param count
     */
    public void setThreadContextCount(int count) {
        // The visible count is reset to the total here. Call setVisibleThreadContextCount
        // afterwards to make it smaller.
        threadContextCount = count;
        setVisibleThreadContextCount(count);
    }

    public int getThreadContextCount() {
        return threadContextCount;
    }

    public void setVisibleThreadContextCount(int count) {
        visibleThreadContextCount = count;
    }

    public int getVisibleThreadContextCount() {
        return visibleThreadContextCount;
    }

    public CCSLaunch getLaunch() {
        return launch;
    }

    public ThreadDMContext getTheOnlyVisibleThread() {
        return theOnlyVisibleThread;
    }

    public void setTheOnlyVisibleThread(ThreadDMContext thread) {
        theOnlyVisibleThread = thread;
    }

    /**
     * Finds the wrapper by linear search on full path. If nothing matches, it returns null, and
     * the assert fails when assertions are enabled.
     */
    public CPUWrapper getCPUWrapper(String threadId) {
        for (CPUWrapper cpuWrapper : getLaunch().getCPUWrappers()) {
            if (cpuWrapper.getFullPath().equals(threadId))
                return cpuWrapper;
        }
        assert(false);
        return null;
    }

    /**
     * Replaces any earlier list. If an XPCOMException occurs partway, the list keeps only the
     * names read before the failure. The list order sets thread order in addThread.
     */
    public void initThreadNames(List<IDspTask> dspTasks) {
        threadNames = new ArrayList<String>();
        try {
            for(IDspTask dspTask : dspTasks) {
                threadNames.add(dspTask.getFullPathName());
            }
        }
        catch (XPCOMException e) {}
    }

    /**
     * Returns the live list, not a copy. It is null until initThreadNames has run.
     */
    public List<String> getThreadNames() {
        return threadNames;
    }

    public SourceLookupChangeListener getSourceLookupChangeListener() {
        return sourceLookupChangeListener;
    }
    
    
    public IApplication getApplication() {
      return app;
    }
    
    
    /**
     * Overrides the id-only sort with a preference-controlled one. Both modes use plain string
     * order, so ids "g2" and "g10" sort as "g10", "g2".
     */
    public void sortContainers(){
    	
        Collections.sort(containers, new Comparator<ContainerXDMContext>() {
            public int compare(ContainerXDMContext o1, ContainerXDMContext o2) {
            	
            	// Sort by display name or by id, depending on the user preference
            	if (fSortContainersByName)
            		return o1.getDisplayName().compareTo(o2.getDisplayName());
            	else
            		return  o1.getId().compareTo(o2.getId() );
            }
        });

    }

	@Override
	public void preferenceChange( IEclipsePreferences.PreferenceChangeEvent event) {
      // Only the sort-by-name key matters. Any value other than the string "true", including null
      // when the key is removed, selects sorting by id.
      if( !"PREF_SORT_GROUPS_BY_NAME".equals( event.getKey()))
    	  return;

      fSortContainersByName = "true".equals( event.getNewValue());
      sortContainers();
  		
    	// Notify the session that the group list changed.
    	DsfSession session = DsfSession.getSession( this.getSessionId());
    	if( session != null)
    		session.dispatchEvent(new ContainerContentChangedEvent(this) , null);	
	}
	
	
    /**
     * The same instance-scope node is used in the constructor and in dispose, so the listener
     * added there is the one removed.
     */
    private IEclipsePreferences getPreference(){
        
        return InstanceScope.INSTANCE.getNode( "com.ti.ccstudio.debug.ui");
    }

}
