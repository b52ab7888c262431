package com.ti.ccstudio.system.setup.ui;

import com.ti.ccstudio.core.CCStudioPlugin;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.ui.IStartup;

/**
 * IStartup for System Setup UI
 */
public class SystemSetupUIStartup implements IStartup
{
    /**
     * Background system job that loads the hardware database cache once per startup and then
     * starts the periodic save job.
     */
    private class InitializationJob extends Job
    {

        private boolean hasRun;

        public InitializationJob()
        {
            super("Loading Target Configuration information");
            // LONG priority and system flag keep this out of the progress view and behind
            // interactive jobs, since the load can take a while.
            setPriority(Job.LONG);
            setSystem(true);
        }

        @Override
        protected IStatus run(IProgressMonitor monitor)
        {
            return doRun(monitor);
        }

        /**
         * Synchronized and guarded by a flag so that the cache is loaded only once,
         * even if more than one job gets queued.
         */
        public synchronized IStatus doRun(IProgressMonitor monitor)
        {
            // A second run would reload the cache and start another save loop; the flag and the
            // synchronized method stop both.
            if (hasRun)
            {
                return Status.OK_STATUS;
            }
            CCStudioPlugin ccstudioPlugin = CCStudioPlugin.getDefault();
            ccstudioPlugin.getSystemSetupWriter().loadHardwareDatabaseCache();
            // Periodically save the cache
            new StoreTargetConfigurationCacheJob().schedule();
            // Set only after the load returns; if the load throws, the flag stays false and a
            // later run can try again.
            hasRun = true;
            return Status.OK_STATUS;
        }
    }

    /**
     * Self-rescheduling job that writes the hardware database cache to disk every three minutes
     * for the life of the workbench.
     */
    private class StoreTargetConfigurationCacheJob extends Job
    {

        public StoreTargetConfigurationCacheJob()
        {
            super("Saving Target Configuration information");
            setPriority(Job.LONG);
            setSystem(true);
        }

        @Override
        protected IStatus run(IProgressMonitor monitor)
        {
            return doRun(monitor);
        }

        public synchronized IStatus doRun(IProgressMonitor monitor)
        {
            CCStudioPlugin ccstudioPlugin = CCStudioPlugin.getDefault();
            // The default plugin may be gone during shutdown; the save is skipped then but the job
            // still reschedules.
            if (ccstudioPlugin != null)
            {
                // Save the cache to disk on a regular basis
                ccstudioPlugin.getSystemSetupWriter().storeHardwareDatabaseCache();
            }
            // Reschedule this job to run again in the future
            schedule(180000); // Schedule for 3 min in the future
            return Status.OK_STATUS;
        }
    }

    /**
     * Called on a non-UI thread after the workbench starts; scheduling a job returns at once so
     * startup is not held up by the cache load.
     */
    public void earlyStartup()
    {
        // Load the hardware database cache in a background job
        new InitializationJob().schedule();
    }

}
