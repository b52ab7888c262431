package com.ti.ccstudio.debug;

import com.ti.ccstudio.core.BaseCCSPlugin;
import com.ti.ccstudio.debug.internal.ICCSDebugUIDelegate;
import com.ti.ccstudio.debug.launch.CCSLaunch;

import java.io.PrintStream;
import java.text.MessageFormat;
import java.util.Calendar;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.RejectedExecutionException;

import org.eclipse.cdt.dsf.concurrent.DataRequestMonitor;
import org.eclipse.cdt.dsf.concurrent.Query;
import org.eclipse.cdt.dsf.concurrent.RequestMonitor;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.osgi.framework.BundleContext;

/**
 * Main debugger plug-in class.
 * 
 */
public class CCSDebugPlugin extends BaseCCSPlugin {
	/**
	 * The Bundle id of this plugin.
	 */
	public static final String PLUGIN_ID = "com.ti.ccstudio.debug"; //$NON-NLS-1$

	/**
	 * Unique identifier for the CCS Debug model (value
	 * <code>com.ti.ccstudio.debug.debugModel</code>).
	 */
	public static final String ID_CCS_DEBUG_MODEL = PLUGIN_ID
			+ ".debugModel"; //$NON-NLS-1$

	//
	// Status Codes
	//
    public static final int STATUS_ID_ERROR_LAUNCHING = 20001;
    /**
     * Status codes sit in one consecutive range starting at 20001; a new code should take an
     * unused value so statuses stay distinguishable.
     */
    public static final int STATUS_ID_ERROR_TARGET_CONNECT = 20002;
    public static final int STATUS_ID_ERROR_LOAD_PROGRAM = 20003;
    public static final int STATUS_ID_ERROR_ACQUIRE_LICENSE = 20004;
    
    //
    // The singleton plug-in. References to this should be avoided.
    //
    private static CCSDebugPlugin fgPlugin;

    /**
     * Enables debug trace output, set from the plug-in's debug options.
     */
    public static boolean DEBUG = false;

    /**
     * use for performance trace message; Be carefull, this debug message is a lot. 
     */
    public static boolean PERFORMANCE_TRACE = false;
    
    /**
     * detail debug component filter
     */
    public static boolean[] debugComponent = new boolean[IDebugFilter.values().length]; 
    
    /**
     * Tracks DSF sessions.
     */
    private CCSDsfSessions ccsDsfSEssions;

    /**
     * The delegate to which some UI operations are delegated because those
     * operations are specific to the platform being used.
     */
    private ICCSDebugUIDelegate uiDelegate;

    @Override
    protected void singletonInit() {
        // Set when the base class initializes the singleton; the static helpers below dereference
        // it through getDefault().
        fgPlugin = this;
    }

    @Override
    protected void singletonDispose() {
        // After dispose, getDefault() returns null, and createStatus and log then throw
        // NullPointerException.
        fgPlugin = null;
    }

    
    @Override
    protected void doStart(BundleContext context) throws Exception {
        // Trace flags are read once at start; changing debug options later has no effect until the
        // bundle restarts.
        DEBUG = "true".equals(Platform.getDebugOption(PLUGIN_ID + "/debug")); //$NON-NLS-1$ //$NON-NLS-2$        
        PERFORMANCE_TRACE = "true".equals(Platform.getDebugOption(PLUGIN_ID + "/debug/performance_trace"));
        // debugComponent is indexed by IDebugFilter ordinal, so each option key is the lowercase
        // enum name, for example "com.ti.ccstudio.debug/debug/runcontrol" for RUNCONTROL.
        for (int i = 0; i < debugComponent.length; i++) {
        	String name = IDebugFilter.values()[i].toString().toLowerCase();
            debugComponent[i] = "true".equals(Platform.getDebugOption(PLUGIN_ID + "/debug/" + name)); //$NON-NLS-1$ //$NON-NLS-2$
        }
        // Track DsfSessions.
        ccsDsfSEssions = CCSDsfSessions.instance();
    }

    @Override
    protected void doStop(BundleContext context) throws Exception {
        // Launch services are shut down before the bundle stops so DSF sessions do not outlive the
        // plug-in.
        shutdownActiveLaunches();
    }

    
    /**
     * Returns the singleton instance of this plug-in, or <code>null</code>
     * if the plug-in is not started.
     * 
     * @return The plugin singleton.
     */
    public static CCSDebugPlugin getDefault() {
	    return fgPlugin;
    }

    
    /**
     * Returns the plugin bundle context, or
     * <code>null</code> if this plugin's bundle is not live.
     * 
     * @return The bundle context.
     */
    public static BundleContext getBundleContext() {
        // Guards calls made before start or after stop.
        if (fgPlugin == null) {
            return null;
        }
        return fgPlugin.getBundle().getBundleContext();
    }

    
    /**
     * Shuts down the services of all active CCS launches.
     */
    public void shutdownActiveLaunches() 
    {
        // Only CCS launches that are not already shut down are handled; other launch types are
        // left alone.
        for (final ILaunch launch : DebugPlugin.getDefault().getLaunchManager().getLaunches()) {
            if (launch instanceof CCSLaunch && !((CCSLaunch)launch).isShutDown()) {
                final CCSLaunch ccsLaunch = (CCSLaunch)launch;
                Query<Object> launchShutdownQuery = new Query<Object>() {
                    @Override
                    protected void execute(DataRequestMonitor<Object> rm) {
                        ccsLaunch.shutdownServices(rm);
                    }
                };
                try {
                    // The shutdown has to run on the session's DSF executor, because DSF services
                    // are only touched from that thread.
                    ccsLaunch.getSession().getExecutor().execute(launchShutdownQuery);
                } catch (RejectedExecutionException e) {
                    // A rejected task means the executor has already been shut down; this returns
                    // and skips every remaining launch, not just this one.
                    return; // Session terminated.
                }
                try {
                    // Blocks the calling thread until the executor finishes the shutdown, so
                    // launches are stopped one after another.
                    launchShutdownQuery.get();
                } catch (InterruptedException e) {
                    // InterruptedException usually carries no cause, so this logs a null
                    // throwable, and the interrupt flag is not restored.
                    log("InterruptedException while shutting down CCS debugger launch " + ccsLaunch, e.getCause()); //$NON-NLS-1$
                } catch (ExecutionException e) {
                    log("Exception while shutting down CCS debugger launch " + ccsLaunch, e.getCause()); //$NON-NLS-1$
                }
            }
        }
    }

    
    /**
     * Convenience method to create an error status.
     * 
     * @param severity
     *        - one of IStatus.OK, IStatus.INFO, IStatus.WARNING, IStatus.ERROR
     *        or IStatus.CANCEL.
     * @param code
     *        - the status code.
     * @param task
     *        - the user-level task associated with the error.
     * @param t
     *        - error that caused this problem (optional)
     * @return CoreException - wraps an IStatus.
     */
    public static CoreException createCoreException(int severity, int code, String task, Throwable t) {
        // An existing CoreException is returned unchanged, keeping its original status instead of
        // wrapping it a second time.
        if (t instanceof CoreException)
            return (CoreException)t;
        // The task is substituted into the internal error pattern as argument {0}.
        String msg = MessageFormat.format(CCSDebugMessages.DebugPlugin_internalError, new String[] { task });
        return new CoreException(createStatus(severity, code, msg, t));        
    }

    /**
     * Convenience method to create an error status.
     * 
     * @param severity
     *        - one of IStatus.OK, IStatus.INFO, IStatus.WARNING, IStatus.ERROR
     *        or IStatus.CANCEL.
     * @param code
     *        - the status code.
     * @param msg
     *        - specific error message describing the exception condition.
     * @return CoreException - wraps an IStatus
     */
    public static CoreException createCoreException(int severity, int code, String msg) {
        return new CoreException(createStatus(severity, code, msg, null));        
    }
    

    /**
     * Finds the first status in the given status tree that belongs to this
     * plug-in.
     * 
     * @param status
     * @return the CCS status, or <code>null</code> if none is found.
     */
    public static IStatus findCCSStatus(IStatus status) {
        if (status == null)
            return null;
        // Matching is by plug-in id, depth first: the root is checked before its children, and
        // children are checked in array order.
        if (status.getPlugin().equals(PLUGIN_ID)) {
            return status;
        } else {
            IStatus[] children = status.getChildren();
            for (IStatus child : children) {
                IStatus childStatus = findCCSStatus(child);
                if (childStatus != null)
                    return childStatus;                
            }
        }
        return null;
    }

    
    /**
     * Convenience method to create an error status.
     * 
     * @param severity
     *        - one of IStatus.OK, IStatus.INFO, IStatus.WARNING, IStatus.ERROR
     *        or IStatus.CANCEL.
     * @param code
     *        - the status code.
     * @param message
     *        - specific error message describing the exception condition.
     * @param t
     *        - error that caused this problem (optional)
     * @return IStatus
     */
    public static IStatus createStatus(int severity, int code, String message, Throwable t) {
        // Depends on the singleton, so this throws when the plug-in is not started.
        return getDefault().doCreateStatus(severity, code, message, t);
    }

    
    public static void log(IStatus status) {
        getDefault().doLog(status);
    }

    
    public static void log(Throwable t) {
        getDefault().doLog(t);
    }

    public static void log(String msg, Throwable t) {
        getDefault().doLog(msg, t);
    }

    public static void log(IStatus[] status, String message) {
        // Groups the statuses under one OK-coded MultiStatus; its overall severity comes from the
        // worst child.
        log(new MultiStatus(PLUGIN_ID, IStatus.OK, status, message, null));        
    }

    @SuppressWarnings("nls")
    public static void log(String message) {
        // Null or empty messages are silently dropped instead of logging a blank error.
        if (message != null && message.length() > 0)
            log(createStatus(IStatus.ERROR, 0, message, null));
    }
    

    @SuppressWarnings("nls")
    public static void logInfo(String message) {
        if (message != null && message.length() > 0)
            log(createStatus(IStatus.INFO, 0, message, null));
    }

    
    /**
     * Fail the given request monitor with unspecified error.
     */
    public static void failRequest(RequestMonitor rm, int code) {
        failRequest(rm, code, (String)null, (Throwable)null);
    }

    
    /**
     * Fail the given request monitor with specified message.
     */
    public static void failRequest(RequestMonitor rm, int code, String message) {
        failRequest(rm, code, message, null);
    }

    
    /**
     * Fail the given request monitor with specified message.
     */
    public static void failRequest(RequestMonitor rm, int code, String message, Throwable t) {
        // The status is set before done(), because done() hands the status to the monitor's
        // completion handling.
        rm.setStatus(createStatus(IStatus.ERROR, code, message, t));
        rm.done();
    }

    
    /**
     * Fail the given request monitor with specified exception. Thrown exception does
     * not have to be <code>CoreException</code>
     */
    public static void failRequest(RequestMonitor rm, int code, Exception e) {
        // The exception message may be null; the exception itself is still attached as the cause.
        rm.setStatus(createStatus(IStatus.ERROR, code, e.getMessage(), e));
        rm.done();
    }
    
    
    /**
     * Print the given debug message if debugging and the given filter are on.
     * 
     * @param debugString
     * @param filterType
     * @param error print as error 
     */
    private static void printMessage(String debugString, IDebugFilter filterType, boolean error) {
    	// Output requires both the global DEBUG flag and the component flag for the filter.
    	if (DEBUG) {
    		// The prefix is the wall-clock time in milliseconds, for example "(1700000000000)
    		// msg", and an error becomes "RUNCONTROL: E: (…) msg".
    		debugString = "(" + Calendar.getInstance().getTimeInMillis() + ") " + debugString;
        	PrintStream stream = System.out;
        	if (error) {
        		debugString = "E: " + debugString;
        	}
        	// The ordinal indexes debugComponent, whose length is taken from
        	// IDebugFilter.values(), so adding an enum constant keeps the two in step.
        	int index = filterType.ordinal();
        	if (debugComponent[index]) {
        		stream.println(filterType.toString() + ": " + debugString);
        	}
        }
    }

    /**
     * Print the given debug message if the debug filter is on.
     * 
     * @param message      - debug message to be printed.
     * @param filterType   - filter type.
     */
    public static void debug(String message, IDebugFilter filterType) {
        printMessage(message, filterType, false);
    }

    
    /**
     * @param t - exception whose message is printed.
     */
    public static void debug(Throwable t, IDebugFilter filterType) {
        // Only the message is printed, with no stack trace; a null message prints as "null".
        debug(t.getMessage(), filterType);
    }
    
    
    /**
     * @param t - exception whose message is printed as an error.
     */
    public static void error(Throwable t, IDebugFilter filterType) {
        error(t.getMessage(), filterType);
    }

    
    /**
     * @param error
     * @param filterType
     */
    public static void error(String error, IDebugFilter filterType) {
        printMessage(error, filterType, true);
    }

    
    /**
     * @return the platform-specific debugger UI delegate, created from the
     * first contribution to the uiDelegate extension point. The caller of this
     * API must check that the returned delegate is non-null.
     */
    public ICCSDebugUIDelegate getDebugUIDelegate() {
        // The lazy creation is not synchronized, so concurrent first calls could each create a
        // delegate.
        if (uiDelegate == null) {
            IExtensionPoint ep = Platform.getExtensionRegistry()
                    .getExtensionPoint("com.ti.ccstudio.debug.uiDelegate"); //$NON-NLS-1$
            // Only the first extension and its first configuration element are used; any other
            // contributions are ignored.
            IExtension[] es = ep.getExtensions();
            if (es.length > 0) {
                IExtension e = es[0];
                IConfigurationElement[] ces = e.getConfigurationElements();
                if (ces.length > 0) {
                    IConfigurationElement delegateElement = ces[0];
                    try {
                        uiDelegate = (ICCSDebugUIDelegate) delegateElement
                                .createExecutableExtension("class"); //$NON-NLS-1$
                    } catch (CoreException cx) {
                        // A failed instantiation leaves uiDelegate null, so the next call tries
                        // again.
                        log(cx);
                    }
                }
            }
        }
        return uiDelegate;
    }
    
}
