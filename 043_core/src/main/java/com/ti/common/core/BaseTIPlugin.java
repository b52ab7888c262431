package com.ti.common.core;

import com.ti.common.core.internal.CommonCoreTracing;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URL;
import java.text.MessageFormat;
import java.util.Properties;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.osgi.internal.framework.BundleContextImpl;
import org.eclipse.osgi.service.datalocation.Location;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

/**
 * Base class of the All TI CCS plugins.
 */
public abstract class BaseTIPlugin extends Plugin {
    
    /**
     * System property holding the debug server folder.
     */
    private static final String DEBUG_SERVER_FOLDER = "ccs.debugServerDir"; 
    
    /**
     * Instance scope preferences of this plug-in
     */
    private IEclipsePreferences preferences;
    
    /**
     * Cache for the configuration location 
     */
    private IPath configLocation;

    /**
     * Constructor. Overriding need to double check thread safety issues!
     */
    protected BaseTIPlugin() {
        // Startup tracing begins in the constructor and is closed only by the finally block in
        // start(), so each instance is expected to be started once after construction.
        CommonCoreTracing.enterPluginStartup(this);
    }
    
    /**
     * Start the plug-in, initialize its members and than call {@link #internalStart(BundleContext)} and 
     * {@link #doStart(BundleContext)}. All members of this class can be used
     * when the doStart(BundleContext) method runs.
     * 
     * @param context A bundle context instance.
     */
    @Override
    final public void start(final BundleContext context) throws Exception {
        // The framework plug-in start runs first, so getBundle() and getLog() work inside
        // singletonInit, internalStart and doStart.
        super.start(context);
        try {
            // The singleton is set before the subclass hooks run, so code reached from
            // internalStart or doStart can already use it.
            singletonInit();
            internalStart(context);
            doStart(context);
        } finally {
            // Tracing ends even when an init hook throws, so a failed start leaves no open startup
            // entry.
            CommonCoreTracing.exitPluginStartup(this);
        }
    }

    /**
     * Stop the plug-in.
     * 
     * @param context A bundle context instance.
     */
    @Override
    final public void stop(final BundleContext context) throws Exception {
        // The framework stop runs before doStop, so doStop must not count on state that the base
        // stop tears down.
        super.stop(context);
        try {
            doStop(context);
        } finally {
            // The singleton is released and preferences are flushed even when doStop throws. A
            // flush failure propagates out of stop after the singleton is already gone.
            singletonDispose();
            if (preferences != null) {
                preferences.flush();
                // Clearing the field makes a later getPreferences call fetch a fresh node.
                preferences = null;
            }
        }
    }

    /**
     * The plug-in can override this to do additional initializations. It will be called
     * by {@link #start(BundleContext)}. Overriding need to double check thread safety issues!
     * 
     * @param context A bundle context instance.
     */
    protected void internalStart(final BundleContext context) throws Exception {}

    /**
     * The plug-in can implement this to add initialization code. It is called by
     * {@link #start(BundleContext)} after {@link #internalStart(BundleContext)}.
     * 
     * @param context A bundle context instance.
     */
    protected void doStart(final BundleContext context) throws Exception {}

    /**
     * The plug-in can implement this to add disposing code. It is called by
     * {@link #stop(BundleContext)}.
     * 
     * @param context A bundle context instance.
     */
    protected void doStop(final BundleContext context) throws Exception {}

    /**
     * Initialize the singleton variable
     */
    abstract protected void singletonInit();
    
    /**
     * Dispose the singleton variable
     */
    abstract protected void singletonDispose();
    
    /**
     * Returns a preference object that is used for accessing the <b>preference store</b> of this
     * plug-in. The preference object is the instance scope node named after the symbolic name of
     * the bundle. It is flushed when the plug-in stops.
     * 
     * @see IEclipsePreferences#flush()
     * @see IEclipsePreferences#sync()
     * @return a preference object
     */
    public synchronized IEclipsePreferences getPreferences() {
        // The node is fetched lazily on first use and cached until stop clears it.
        if (preferences == null) {
            // This only logs and does not block. The node is still created when the call comes
            // from inside a bundle start.
            assertNotInScopeOfPluginStartMethod("Preferences accessed in the scope of Plugin.start()!"); //$NON-NLS-1$
            preferences = InstanceScope.INSTANCE.getNode(getBundle().getSymbolicName());
        }
        return preferences;
    }
    
    /**
     * Returns <code>true</code> if it
     * is called <b>not</b> in the scope of {@link Plugin#start(BundleContext)} method of any
     * {@link Plugin}.
     * 
     * @param logMessage This will be logged also to the Error Log if it is called in the scope of 
     *            {@link Plugin#start(BundleContext)} method of any plugin. If the message is 
     *            <code>null</code> the log will not perform.
     * @return <code>true</code> or <code>false</code>
     */
    public static boolean assertNotInScopeOfPluginStartMethod(final String logMessage) {
        // The exception is never thrown. It only captures the current stack and is attached to the
        // log entry to show the call path.
        final Exception context = new Exception();
        for (StackTraceElement caller : context.getStackTrace()) {
            // A start frame of the framework's BundleContextImpl means some bundle is still
            // running its start. Matching depends on that internal class name staying the same.
            if (caller.getMethodName().equals("start") && //$NON-NLS-1$
                    caller.getClassName().equals(BundleContextImpl.class.getName())) {
                if (logMessage != null) {
                    com.ti.common.core.internal.CommonCorePlugin.log(logMessage, context);
                }
                return false;
            }
        }
        return true;
    }
    
    /**
     * The status carries the bundle symbolic name as its plug-in id, so entries can be traced to
     * the plug-in that logged them.
     */
    protected IStatus doCreateStatus(final int severity, final int code, final String msg, final Throwable t) {
        return new Status(severity, getBundle().getSymbolicName(), code, msg, t);
    }
    
    /**
     * Logs the given status.
     * 
     * @param status A status to be logged into the error log.
     */
    protected void doLog(final IStatus status) {
        getLog().log(status);
    }
    
    /**
     * Initialize the log status based on the given throwable.
     * 
     * @param t A thrown exception 
     */
    protected void doLog(final Throwable t) {
        // A CoreException already carries a status, so it is logged as is instead of being wrapped
        // again.
        if (t instanceof CoreException) {
            doLog(((CoreException)t).getStatus());
        } else {
            doLog(null, t);
        }
    }
    
    /**
     * Log message with 4 severity to the platform's error log.
     * 
     * @param message Message to log
     * @param t Throwable to log as an exception
     */
    protected void doLog(final String message, final Throwable t) {
        String msg;
        if (message != null) {
            msg = message;
        } else {
            // The doubled quotes are MessageFormat escaping and print single quotes around the
            // bundle name.
            msg = MessageFormat.format("An internal error was logged by ''{0}''.", getBundle().getSymbolicName()); //$NON-NLS-1$
        }
        doLog(doCreateStatus(IStatus.ERROR, 0, msg, t));
    }
    
    /**
     * Get the configuration location. This can be used to put plugin specific configuration files.
     * 
     * @return A location that is used for the plugins configuration files
     */
    public synchronized IPath getConfigurationLocation() {
        // The path is computed once per instance. After that the directory is not checked again,
        // even if it is later deleted.
        if (configLocation == null) {
            configLocation = getConfigurationLocation(getBundle());
        }
        return configLocation;
    }

    /**
     * Returns the configuration location as a {@link IPath}.
     * 
     * @param bundle A OSGI bundle.
     * @return A filesystem path to the configuration folder of the caller plugin (bundle).
     */
    public static IPath getConfigurationLocation(final Bundle bundle) {
        // This takes the path part of the configuration URL. It assumes a file URL, and
        // percent-encoded characters are not decoded.
        IPath configLocation = Path.fromOSString(Platform.getConfigurationLocation().getURL().getPath());
        configLocation = configLocation.append(bundle.getSymbolicName());
        final File configDir = configLocation.toFile();
        if (!configDir.exists()) {
            // The mkdirs result is ignored, so the returned path may not exist when creation
            // fails.
            configDir.mkdirs();
        }
        return configLocation;
    }

    /**
     * Determines the debug server folder and stores it in the <code>ccs.debugServerDir</code>
     * system property.
     * <p>
     * If the system property is already set to a non blank value, that value is returned.
     * Otherwise the <code>path</code> entry of the <code>/properties</code> file of the
     * <code>com.ti.ccstudio.base</code> bundle is used. If that is not available, the
     * <code>ccs_base/DebugServer</code> folder next to the install folder is used.
     * 
     * @return The debugging core path.
     * @throws RuntimeException Throws this if the debug server folder wasn't found.
     */
    public static String setDSEnvironmentVariable() {
        IPath debugServerDir = null;
        
        // Try retrieving the value via Property
        final String debugServerDirOverride = System.getProperty(DEBUG_SERVER_FOLDER);
        // A blank or whitespace-only property counts as unset. A non-blank value is returned
        // untrimmed and without checking that it exists.
        if (debugServerDirOverride != null && debugServerDirOverride.trim().length() != 0) {
            return debugServerDirOverride;
        }
        
        try {
            // Try retrieving the value from the properties file of the base bundle
            URL url = null;
            URL nativePluginUrl = null;
            Bundle bundle = Platform.getBundle("com.ti.ccstudio.base"); //$NON-NLS-1$
            if (bundle != null) {
                URL tmp = bundle.getEntry("/properties"); //$NON-NLS-1$
                if (tmp != null) {
                    tmp = FileLocator.resolve(tmp);
                    nativePluginUrl = tmp;
                }
            }
            // url stays null unless the base bundle ships a /properties entry.
            if (nativePluginUrl != null) {
                url = nativePluginUrl;
            }
            if (url != null) {
                final Properties defaultProps = new Properties();
                // The resolved URL is used as a local file path, so the entry must resolve to a
                // file on disk rather than inside a jar.
                final FileInputStream in = new FileInputStream(url.getPath());
                defaultProps.load(in);
                // The stream is not closed if load throws.
                in.close();
                final String PATH_KEY = "path"; //$NON-NLS-1$
                final String propString = defaultProps.getProperty(PATH_KEY);
                // An empty path value falls through to the install-folder lookup.
                if (propString != null && propString.length() > 0) {
                    debugServerDir = new Path(propString);
                }
            }
            // If still there is no such info, define it based on the install folder
            if (debugServerDir == null) {
                final Location location = Platform.getInstallLocation();
                final URL installURL = FileLocator.toFileURL(location.getURL());
                final String installPath = installURL.getPath();
                IPath path = new Path(installPath);
                // Dropping the last segment goes to the parent of the install folder. For example,
                // /opt/x/eclipse/ becomes /opt/x/ccs_base/DebugServer.
                path = path.removeLastSegments(1);
                // the debug server is expected next to the install folder
                path = path.append("ccs_base").append("DebugServer"); //$NON-NLS-1$ //$NON-NLS-2$
                final File file = path.toFile();
                // The fallback is used only if the folder exists. The properties-file value is not
                // checked this way.
                if (file.exists()) {
                    debugServerDir = path;
                }
            }
            if (debugServerDir != null) {
                final String ret = debugServerDir.toOSString();
                // The result is cached in the system property, so later calls return it at once
                // through the override branch.
                System.setProperty(DEBUG_SERVER_FOLDER, ret);
                return ret;
            } else {
                // RuntimeException is thrown instead of returning null, so callers do not need to
                // check the result.
                throw new RuntimeException(new Exception("Debug Server cannot be found in this install!")); //$NON-NLS-1$
            }
        } catch (final IOException ex) {
            // I/O failures are wrapped unchecked so the method signature declares no exceptions.
            throw new RuntimeException(ex);
        }
    }
}
