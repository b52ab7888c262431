/*
 * Bundle activator for the debug server. It keeps a static shared instance, which the platform's
 * base class sets and clears, and its static status and log helpers forward to that instance. On
 * start it also runs a crash check. Outside development mode, a background job looks for a marker
 * file in the temporary directory. An existing marker is logged as an unexpected exit; a missing
 * one is created. Stopping deletes the marker, so it survives only a session that never reached
 * stop.
 */
package com.ti.ccstudio.debug.server;

import com.ti.ccstudio.core.BaseCCSPlugin;
import com.ti.utility.filesystem.DirectoryService;

import java.io.File;
import java.io.IOException;
import java.sql.Date;
import java.text.DateFormat;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.osgi.framework.BundleContext;

public class DebugServerPlugin extends BaseCCSPlugin {

    // The shared instance
    private static DebugServerPlugin plugin;

	public static final String PLUGIN_ID = "com.ti.ccstudio.debug.server";

	private File fCrashTrackerFile;

	private Job fCrashTrackerJob;
	
	public DebugServerPlugin() {
	}

	/**
	 * Returns the shared instance
	 */
	public static DebugServerPlugin getDefault() {
		return plugin;
	}

	/*
	 * @see com.ti.ccstudio.core.BaseCCSPlugin#singletonInit()
	 */
	protected void singletonInit() {
		plugin = this;
	}

	/*
	 * @see com.ti.ccstudio.core.BaseCCSPlugin#singletonDispose()
	 */
	protected void singletonDispose() {
		plugin = null;
	}

	/*
	 * @see com.ti.ccstudio.core.BaseCCSPlugin#doStart(org.osgi.framework.BundleContext)
	 */
	@Override
	protected void doStart(BundleContext context) throws Exception {
		super.doStart(context);
		// The base start runs first, so the shared instance and logging are ready before the job
		// can log.
		startCrashTracker();
	}

	/*
	 * @see com.ti.ccstudio.core.BaseCCSPlugin#doStop(org.osgi.framework.BundleContext)
	 */
	@Override
	protected void doStop(BundleContext context) throws Exception {
		// The finally block lets the base stop run even if cancelling the job or deleting the
		// marker throws.
		try {
			stopCrashTracker();
		} finally {
			super.doStop(context);
		}
	}

	///////////////////////////////////////////////////////////////////////////
	// Convenience API
	///////////////////////////////////////////////////////////////////////////

	/**
	 * Helper method to create a status object
	 */
	static public IStatus createStatus(int severity, int code, String msg, Throwable t) {
		// Every static helper dereferences getDefault, so calling one before singletonInit or
		// after singletonDispose throws NullPointerException.
		return getDefault().doCreateStatus(severity, code, msg, t);
	}

	/**
	 * Helper method to log a status
	 *
	 * @param status
	 */
	static public void log(IStatus status) {
		getDefault().doLog(status);
	}

	/**
	 * @see com.ti.ccstudio.core.BaseCCSPlugin.doLog(t)
	 */
	static public void log(Throwable t) {
		getDefault().doLog(t);
	}

	/**
	 * @see com.ti.ccstudio.core.BaseCCSPlugin.doLog(msg)
	 */
	static public void log(String message, Throwable t) {
		getDefault().doLog(message, t);
	}
	
    private void startCrashTracker() {
        // In development mode no job is created, so both tracker fields stay null and
        // stopCrashTracker does nothing.
        if (Platform.inDevelopmentMode())
            return; // not for development runtime
        
		fCrashTrackerJob = new Job("CrashTrackerJob") { //$NON-NLS-1$
            @Override
            protected IStatus run(IProgressMonitor monitor) {
                try {
                    // Get temp dir
                    String tmpDir = DirectoryService.instance().getTemporaryFileDir();
                    // The marker field is set only when the job actually runs; stopCrashTracker
                    // checks it for null because stop may come first.
                    fCrashTrackerFile = new Path(tmpDir).append(".CCSLock").toFile(); //$NON-NLS-1$
                    // A lock file left over from a previous session means that session did not exit cleanly
                    if (fCrashTrackerFile.exists()) {
                        // The marker's last-modified time is the moment it was created in the
                        // earlier session. It is formatted with the default locale's short
                        // date-and-time style.
                        Date date = new Date(fCrashTrackerFile.lastModified()); 
                        String dateStr = DateFormat.getInstance().format(date);
                        // The existing marker is left in place rather than recreated, so this
                        // session is tracked by the same file until stop deletes it.
                        log(createStatus(IStatus.ERROR, 214294189, "Unexpected CCS exit detected [" + dateStr + "]!!!", null)); //$NON-NLS-1$ //$NON-NLS-2$
                    } else {
                        fCrashTrackerFile.createNewFile();
                    }
                } catch (IOException e) {
                }
                // The job reports OK even when the marker could not be created.
                return Status.OK_STATUS;
            }
        };
        fCrashTrackerJob.schedule();
	}

	private void stopCrashTracker() {
        if (fCrashTrackerJob != null) {
        	fCrashTrackerJob.cancel();
        }
        if (fCrashTrackerFile != null) {
        	// Removing the marker on a normal stop is what lets the next start treat a leftover
        	// file as an unclean exit.
        	fCrashTrackerFile.delete();
        }
	}
	
}
